/*
 * Lists public phones. onFinishInflate attaches a PhoneAdapter to the ListView and listens for row
 * taps, setPhones swaps the adapter's data, and a tapped row posts a PhoneEvents with that phone's
 * name and number.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.diting.event.EventCenter;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.event.PhoneEvents;
import com.daldato.dxbb.findnumber.model.PublicPhone;
import com.daldato.dxbb.findnumber.view.adapter.PhoneAdapter;

import java.util.List;

public class FNPublicPhoneView extends RelativeLayout implements AdapterView.OnItemClickListener {

    private ListView phoneList;
    private PhoneAdapter adapter;

    public FNPublicPhoneView(Context context) {
        super(context);
    }

    public FNPublicPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNPublicPhoneView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        phoneList = (ListView) findViewById(IdRes.phones_list);
        adapter = new PhoneAdapter(getContext());
        phoneList.setAdapter(adapter);

        // Row taps are handled by this view, not by the individual rows.
        phoneList.setOnItemClickListener(this);
    }

    /**
     * Requires onFinishInflate to have run, because the adapter is created there.
     */
    public void setPhones(List<PublicPhone> phones) {
        adapter.setData(phones);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the list position directly as the adapter index, so the row at position 3 posts the
        // adapter's fourth phone.
        PublicPhone phone = adapter.getPhone(position);
        EventCenter.BUS.post(PhoneEvents.create(phone.getName(), phone.getNumber()));
    }
}
