/*
 * Variant of IpDialListSettingAdapter whose rows show a stored number, with a name above it when
 * one is found. getView first asks FNManager for the number's location and, if that is empty, uses
 * the name of the contact that DbUtils matches to the number. It then shows one line or two
 * accordingly. The delete control removes the number and saves the list.
 */
package com.daldato.dxbb.ipdial;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.utils.DbUtils;

public class IpDialNumberSettingAdapter extends IpDialListSettingAdapter {

    public IpDialNumberSettingAdapter(Context context, String prefKey, String prefSubKey) {
        super(context, prefKey, prefSubKey);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates its own row layout rather than the base row, because this row holds
            // separate single-line and double-line text views.
            convertView = inflater.inflate(
                R.layout.ip_dial_number_setting_list_item,
                parent,
                false);
        }

        final String item = (String) getItem(position);
        String name = FNManager.getInstance(context)
                .getNumberLocation(item);
        if (TextUtils.isEmpty(name)) {
            long contactId = DbUtils.getContactIdByNumber(context, item);
            ContactModel c = DbUtils.getContact(context, contactId);
            if (c != null) {
                name = c.getName();
            }
        }

        // Visibility is set on every bind because a recycled row may have been in the other mode.
        updateLineVisibility(convertView, !TextUtils.isEmpty(name));
        if (TextUtils.isEmpty(name)) {
            TextView singleLine = (TextView) convertView.findViewById(R.id.single_line_text);
            singleLine.setText(item);
        } else {
            TextView textUp = (TextView) convertView.findViewById(R.id.double_line_text_up);
            textUp.setText(name);
            TextView textDown = (TextView) convertView.findViewById(R.id.double_line_text_down);
            textDown.setText(item);
        }

        convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeItem(item);
                saveItems();
            }
        });

        return convertView;
    }

    /**
     * After this call exactly one of the single-line and double-line views is visible.
     */
    private void updateLineVisibility(View view, boolean isDoubleLine) {
        View singleLine = view.findViewById(R.id.single_line_text);
        View doubleLine = view.findViewById(R.id.double_line_text);
        singleLine.setVisibility(isDoubleLine ? View.GONE : View.VISIBLE);
        doubleLine.setVisibility(isDoubleLine ? View.VISIBLE : View.GONE);
    }
}
