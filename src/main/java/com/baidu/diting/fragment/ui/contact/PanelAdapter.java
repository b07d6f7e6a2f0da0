/*
 * Shows a list of AbsPanelItem entries as icon-and-name rows. Each recycled row is inflated once
 * and its two child views are cached in a holder stored as the view's tag. The list is kept
 * exactly as passed in, so later changes to it show up after a refresh.
 */
package com.baidu.diting.fragment.ui.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.dxbb.R;

import java.util.List;

public class PanelAdapter extends BaseAdapter {
    private Context context;
    private List<AbsPanelItem> items;

    public PanelAdapter(Context context, List<AbsPanelItem> items) {
        this.context = context;
        this.items = items;
    }

    public Object getItem(int position) {
        return this.getPanelItem(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the list does not apply the layout parameters of the
            // row's XML root.
            convertView = View.inflate(this.context, R.layout.contact_expand_item_layout, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AbsPanelItem item = this.getPanelItem(position);
        if (item != null) {
            holder.iconView.setImageResource(item.getIconResId());
            holder.nameView.setText(item.getName());
        }
        return convertView;
    }

    /**
     * Returns null only when there is no list; any other position goes straight to List.get.
     */
    public AbsPanelItem getPanelItem(int position) {
        return this.items != null ? this.items.get(position) : null;
    }

    @Override
    public int getCount() {
        // The count is 0 when there is no list.
        return this.items != null ? this.items.size() : 0;
    }

    class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }

}
