/*
 * Shows a public phone's name and number in a frame that inflates its own layout. A tap posts a
 * PhoneEvents with the phone's name and number.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.diting.event.EventCenter;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.event.PhoneEvents;
import com.daldato.dxbb.findnumber.model.PublicPhone;

public class FNPublicPhoneListItemContentView extends FrameLayout implements View.OnClickListener {

    private TextView nameView;
    private TextView numberView;

    private PublicPhone phone;

    public FNPublicPhoneListItemContentView(Context context) {
        this(context, null);
    }

    public FNPublicPhoneListItemContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so the content layout is always inflated and the name and
     * number views are found before the view is used.
     */
    public FNPublicPhoneListItemContentView(Context context, AttributeSet attrs,
                                            int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, LayoutRes.fn_public_phone_list_item_content, this);

        nameView = (TextView) findViewById(IdRes.name);
        numberView = (TextView) findViewById(IdRes.number);

        setOnClickListener(this);
    }

    /**
     * Posts only when a phone is held; with no phone the tap is ignored.
     */
    @Override
    public void onClick(View v) {
        if (phone != null) {
            EventCenter.BUS.post(PhoneEvents.create(phone.getName(), phone.getNumber()));
        }
    }
}
