/*
 * Row in a city list that binds a City and shows its name. If FNCityManager can resolve the parent
 * number, it also shows the parent's name behind a divider. Tapping the row posts a
 * CitySelectEvent on Events.bus with the name currently shown in the city text.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.diting.event.Events;
import com.daldato.dxbb.findnumber.FNCityManager;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.event.CitySelectEvent;
import com.daldato.dxbb.findnumber.model.City;

public class FNCityListItemView extends RelativeLayout implements View.OnClickListener {
    private TextView city;
    private TextView parentCity;
    private View divider;

    public FNCityListItemView(Context context) {
        super(context);
    }

    public FNCityListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNCityListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up only here, after inflation, so bindCity needs an instance
        // inflated from XML.
        city = (TextView) findViewById(IdRes.city);
        parentCity = (TextView) findViewById(IdRes.parent_city);
        divider = findViewById(IdRes.divider);

        setOnClickListener(this);
    }

    public void bindCity(City city) {
        this.city.setText(city.getName());

        City parent = FNCityManager.getInstance(getContext()).findCityByNumber(city.getParentNumber());
        // With no parent found, the divider is removed from layout and the parent text is emptied,
        // so a recycled row drops its old parent.
        divider.setVisibility(parent == null ? GONE : VISIBLE);
        parentCity.setText(parent == null ? "" : parent.getName());
    }

    @Override
    public void onClick(View v) {
        String city = this.city.getText().toString();
        Events.bus.post(CitySelectEvent.create(city));
    }
}
