/*
 * Backs a single-choice dialog list in which each row is a whole layout instead of text. Every row
 * is a dialer_list_guide_item whose frame holds the layout for that position, and whose image view
 * shows a radio icon. The icon is checked when the position is in the set shared with the dialog.
 * Items and ids are just the positions.
 */
package com.daldato.dxbb.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldato.dxbb.R;

import java.util.HashSet;

public class DialogViewsAdapter extends BaseAdapter {
    private static final int CHECKED_ICON = R.drawable.icon_radiobutton_checked;
    private static final int UNCHECKED_ICON = R.drawable.icon_radiobutton_normal;

    private int[] layoutIds;
    private HashSet<Integer> checkedPositions;
    private LayoutInflater inflater;

    public DialogViewsAdapter(Context context, int[] ids, HashSet<Integer> selectedPositions) {
        layoutIds = ids;
        checkedPositions = selectedPositions;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One row per layout id.
        return layoutIds.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialer_list_guide_item, null);
        }
        // The outer row may be recycled, but the inner layout is inflated again on every call and
        // replaces the frame's contents. A reused row therefore never shows another position's
        // content.
        View contentView = inflater.inflate(layoutIds[position], null);
        FrameLayout frameLayout = (FrameLayout)convertView.findViewById(R.id.frame);
        frameLayout.removeAllViews();
        frameLayout.addView(contentView);
        ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);

        // With a null set the image view keeps whatever it already shows. Otherwise it shows the
        // checked or unchecked radio icon for this position.
        if (CHECKED_ICON != 0 && checkedPositions != null) {
            imageView.setImageResource((checkedPositions.contains(position) ? CHECKED_ICON
                    : UNCHECKED_ICON));
        }

        return convertView;
    }

}
