/*
 * Row view for one white or black list entry. After inflation it finds its text views and wires
 * the delete button. bind then shows either name plus number or the number alone, followed by a
 * remark. Tapping delete posts one of two delete events on the firewall bus, chosen by the bound
 * model's row id.
 */
package com.daldato.dxbb.firewall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.firewall.event.DeleteBlackLocationEvent;
import com.daldato.dxbb.firewall.event.DeleteBlackWhiteNumberEvent;
import com.daldato.dxbb.firewall.model.FirewallBlackWhiteListModel;
import com.daldato.phonelocation.PhoneNumberUtils;

public class FirewallBWListChildItemView extends RelativeLayout implements View.OnClickListener {

    private TextView nameView;
    private TextView numberView;
    private TextView strangerNumberView;
    private TextView remarkView;
    private ImageView deleteButton;
    private FirewallBlackWhiteListModel model;

    public FirewallBWListChildItemView(Context context) {
        super(context);
    }

    public FirewallBWListChildItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirewallBWListChildItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.name);
        numberView = (TextView) findViewById(R.id.number);
        strangerNumberView = (TextView) findViewById(R.id.stranger_number);
        remarkView = (TextView) findViewById(R.id.remark);
        deleteButton = (ImageView) findViewById(R.id.delete);
        // bind must run before any click, because onClick reads model, which stays null until bind
        // sets it.
        deleteButton.setOnClickListener(this);
    }

    public void bind(FirewallBlackWhiteListModel m, String name, boolean selected) {
        this.model = m;
        String number = m.getNumber();

        // With no contact name, one stranger-number line replaces the name and number pair; for
        // example, a null name shows only the number.
        if (TextUtils.isEmpty(name)) {
            nameView.setVisibility(GONE);
            numberView.setVisibility(GONE);
            strangerNumberView.setVisibility(VISIBLE);
            strangerNumberView.setText(number);
        } else {
            nameView.setVisibility(VISIBLE);
            numberView.setVisibility(VISIBLE);
            strangerNumberView.setVisibility(GONE);
            nameView.setText(name);
            numberView.setText(number);
        }

        String remark = m.getRemark();
        // A null or empty remark falls back to the number's location as returned by
        // PhoneNumberUtils.
        if (TextUtils.isEmpty(remark)) {
            remark = PhoneNumberUtils.getLocation(number);
        }
        remarkView.setText(remark);
    }

    @Override
    public void onClick(View v) {
        // Rows with a positive id are deleted by that id; any other row, such as one with id 0, is
        // identified by its number and list type.
        if (model.getRowId() > 0) {
            EventBusFactory.firewallBus.post(DeleteBlackWhiteNumberEvent.create(model.getRowId()));
        } else {
            EventBusFactory.firewallBus.post(DeleteBlackLocationEvent.create(model.getNumber(), model.getType()));
        }
    }
}
