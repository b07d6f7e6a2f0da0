/*
 * List adapter for the contact widget. It sorts items with ContactItemComparator2 and locates
 * section headers by resource id. It writes a ContactBean's name into the display-name view; any
 * other ContactItemInterface leaves that view's text as it was.
 */
package com.baidu.diting.contact;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.contact.widget.ContactItemInterface;
import com.baidu.contact.widget.ContactListAdapter;
import com.daldato.dxbb.R;

import java.util.Comparator;
import java.util.List;

/**
 * This adapter creates the list view and controls its behaviour to display the
 * contacts
 */
public class DitingContactAdapter extends ContactListAdapter {

    public DitingContactAdapter(Context context, int resourceId, List<ContactItemInterface> objects) {
        super(context, resourceId, objects);
    }

    @Override
    public Comparator getComparator() {
        // Creates a new comparator on each call; the comparator keeps no state beyond its
        // collator.
        return new ContactItemComparator2();
    }

    @Override
    public TextView getSectionTextView(View view) {
        return (TextView) view.findViewById(R.id.tv_section_text);
    }

    @Override
    public View getSectionView(View view) {
        return view.findViewById(R.id.rl_section_row);
    }

    /**
     * Allows to customize the information and the views to display the info
     */
    @Override
    public void bindItemView(View view, ContactItemInterface baseObject, int position) {
        // The name view is looked up inside the info row, so the item layout must nest
        // tv_display_name under rl_info_row.
        TextView infoRow= (TextView) view.findViewById(R.id.rl_info_row).findViewById(
                R.id.tv_display_name);
        if(baseObject instanceof ContactBean) {
            ContactBean contact = (ContactBean) baseObject;
            infoRow.setText(contact.getName());
        }
    }
}
