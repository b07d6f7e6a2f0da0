/*
 * Feeds a grid of firewall sub-modes. Each cell shows a name, an icon taken from the item's type,
 * and a marker that shows whether that mode is blocked. The blocked state is kept in
 * DFPreferenceManager under the item's number key, and falls back to the item's selected flag when
 * nothing is stored. Tapping a cell flips and saves that state and shows or hides the marker.
 * Recycled cells reuse a holder kept in the view tag.
 */
package com.daldato.dxbb.firewall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.storage.DFPreferenceManager;
import com.daldato.dxbb.R;
import com.daldato.dxbb.firewall.model.FirewallModeChild;

import java.util.List;

public class FirewallSubModeAdapter extends BaseAdapter {

    private List<FirewallModeChild> items;
    private Context context;
    /**
     * The holder is shared across getView calls and reassigned on each one, so it only ever refers
     * to the view currently being bound.
     */
    private GridHolder holder;

    public FirewallSubModeAdapter(Context context, List<FirewallModeChild> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list, or a null list, return null instead of throwing.
        return (items != null && position >= 0 && position < items.size()) ? items
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.firewall_sub_mode_layout, null);
            holder = new GridHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.sub_mode_lanjie_icon);
            holder.text = (TextView) convertView.findViewById(R.id.sub_mode_icon_text);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }

        // If the position is out of range, the view is returned without rebinding, so a recycled
        // view keeps its old content.
        if (items != null && (position >= 0 && position < items.size())) {

            FirewallModeChild child = items.get(position);

            holder.text.setText(child.name);
            // The item's type is used as a drawable resource id.
            Drawable d = context.getResources().getDrawable(child.type);
            // This copies the bounds of the text view's current top compound drawable, which is
            // index 1 in left, top, right, bottom order. The layout must therefore define a top
            // drawable.
            d.setBounds(holder.text.getCompoundDrawables()[1].getBounds());
            holder.text.setCompoundDrawables(null, d, null, null);

            // Falls back to the item's selected flag only when the number key has never been
            // stored.
            boolean blocked = DFPreferenceManager.getBoolean(child.number, child.selected);
            if (blocked) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            // A new listener is attached on each bind, capturing the current state and icon. A
            // recycled view therefore always toggles the item it now shows.
            convertView.setOnClickListener(new OnBlockItemClickListener(child.number, blocked,
                    holder.icon));
        }
        return convertView;
    }

    private class GridHolder {
        public ImageView icon;
        public TextView text;
    }

    private class OnBlockItemClickListener implements View.OnClickListener {

        private String number;
        private boolean blocked;
        private View icon;

        public OnBlockItemClickListener(String number, boolean blocked, View icon) {
            this.blocked = blocked;
            this.number = number;
            this.icon = icon;
        }

        @Override
        public void onClick(View v) {
            // The listener keeps its own copy of the flag, so repeated taps alternate. For
            // example, if the stored value is false, a tap saves true and shows the icon, and the
            // next tap saves false and hides it.
            blocked = !blocked;
            DFPreferenceManager.putBoolean(number, blocked);
            if (blocked) {
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
    }

}
