/*
 * List row for an enterprise with call and view-map buttons. Each tap posts an event on Events.bus
 * carrying the enterprise field: CallEnterpriseEvent, ViewMapEvent, or EnterpriseClickEvent for a
 * tap elsewhere on the row.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.diting.event.Events;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.event.CallEnterpriseEvent;
import com.daldato.dxbb.findnumber.event.EnterpriseClickEvent;
import com.daldato.dxbb.findnumber.event.ViewMapEvent;
import com.daldato.dxbb.findnumber.model.EnterpriseInfo;

public class FNEnterpriseListItemView extends RelativeLayout implements View.OnClickListener {
    private EnterpriseInfo enterprise;

    private Button callButton;
    private Button viewMapButton;

    public FNEnterpriseListItemView(Context context) {
        super(context);
    }

    public FNEnterpriseListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNEnterpriseListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        callButton = (Button) findViewById(IdRes.call);
        callButton.setOnClickListener(this);

        viewMapButton = (Button) findViewById(IdRes.view_map);
        viewMapButton.setOnClickListener(this);
        // The row itself shares the listener with the two buttons, so onClick must route by view
        // id.
        setOnClickListener(this); // set item be clickable
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.call) {
            Events.bus.post(CallEnterpriseEvent.create(enterprise));
        } else if (v.getId() == IdRes.view_map) {
            Events.bus.post(ViewMapEvent.create(enterprise));
        } else {
            Events.bus.post(EnterpriseClickEvent.create(enterprise));
        }
    }
}
