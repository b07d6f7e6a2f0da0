/*
 * Draws dialog text rows from dialog_list_item. A row can have an optional left icon, and in radio
 * or checkbox mode a right-hand check icon. The check icon depends on a position set shared with
 * the dialog. getView reads that set every time, so the dialog only has to change it and call
 * notifyDataSetChanged to refresh the icons.
 */
package com.daldato.dxbb.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldato.dxbb.R;

import java.util.HashSet;

public class DialogArrayAdapter extends ArrayAdapter<CharSequence> {
    public static final int MODE_PLAIN = 0;
    public static final int MODE_RADIO = 1;
    public static final int MODE_CHECKBOX = 2;

    private LayoutInflater inflater;
    private int itemLayout;
    private int[] iconResIds;
    private int checkedIconRes;
    private int uncheckedIconRes;
    private HashSet<Integer> checkedPositions;

    public DialogArrayAdapter(Context context, int mode, CharSequence[] data, int[] icons,
            HashSet<Integer> selectedPositions) {
        super(context, R.layout.dialog_list_item, data);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemLayout = R.layout.dialog_list_item;
        iconResIds = icons;
        // The mode only picks the check drawables. Plain or unknown modes leave both as 0, and
        // getView treats 0 as no check icons.
        if (mode == MODE_RADIO) {
            checkedIconRes = R.drawable.icon_radiobutton_checked;
            uncheckedIconRes = R.drawable.icon_radiobutton_normal;
        } else if (mode == MODE_CHECKBOX) {
            checkedIconRes = R.drawable.icon_checkbox_checked;
            uncheckedIconRes = R.drawable.icon_checkbox_normal;
        } else {
            checkedIconRes = 0;
            uncheckedIconRes = 0;
        }
        checkedPositions = selectedPositions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, parent, false);
        }
        TextView text = (TextView)convertView.findViewById(R.id.text);
        text.setText(getItem(position));
        if (iconResIds != null) {
            // icons may be shorter than data. Rows past its end, or rows whose id is 0 or below,
            // get no left icon.
            if (iconResIds.length > position && iconResIds[position] > 0) {
                text.setCompoundDrawablesWithIntrinsicBounds(iconResIds[position], 0, 0, 0);
            }
        }
        // Rows whose position is in the set get checkedIconRes, and all other rows get
        // uncheckedIconRes, at the right side.
        if (checkedIconRes != 0 && checkedPositions != null) {
            text.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    (checkedPositions.contains(position) ? checkedIconRes : uncheckedIconRes),
                    0);
        }

        return convertView;
    }
}
