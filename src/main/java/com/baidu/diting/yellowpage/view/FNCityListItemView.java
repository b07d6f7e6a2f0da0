/*
 * List row that shows a city name next to the name of its parent city. onFinishInflate looks up
 * the child views, so bind and clicks only work after inflation. bind fills the row from a City
 * and resolves the parent through FNCityManager. A click posts an OnCitySelectedEvent with the
 * displayed city name to the yellow page bus.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.diting.yellowpage.commons.FNCityManager;
import com.baidu.diting.yellowpage.entity.City;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.event.OnCitySelectedEvent;

public class FNCityListItemView extends RelativeLayout implements View.OnClickListener {
    private TextView cityName;
    private TextView parentCityName;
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
        cityName = (TextView) findViewById(R.id.city);
        parentCityName = (TextView) findViewById(R.id.parent_city);
        divider = findViewById(R.id.divider);
        // The whole row is the click target, not just the name label.
        setOnClickListener(this);
    }

    public void bind(City city) {
        cityName.setText(city.getCityName());
        // The parent is looked up by its id. If nothing is found, the divider is hidden and the
        // parent label is set to empty.
        City parentCity = FNCityManager.getInstance(getContext()).findCityById(city.getParentId());
        divider.setVisibility(parentCity == null ? View.GONE : View.VISIBLE);
        parentCityName.setText((parentCity == null ? "" : parentCity.getCityName()));
    }

    @Override
    public void onClick(View v) {
        // Reads the displayed text rather than a stored City, so the event carries whatever name
        // bind last set.
        String name = cityName.getText().toString();
        EventBusFactory.yellowPageBus.post(OnCitySelectedEvent.fromCity(name));
    }
}
