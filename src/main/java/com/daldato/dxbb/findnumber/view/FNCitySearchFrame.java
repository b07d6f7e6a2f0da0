/*
 * Search box for cities: every edit to the text field posts a SearchEvent with the full current
 * query to EventBusFactory.yellowPageBus, and the clear button empties the field. Only
 * afterTextChanged does work; the other two TextWatcher callbacks are empty.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.event.SearchEvent;

public class FNCitySearchFrame extends FrameLayout implements TextWatcher, View.OnClickListener {
    private EditText searchText;

    private ImageButton clearButton;

    public FNCitySearchFrame(Context context) {
        super(context);
    }

    public FNCitySearchFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNCitySearchFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        clearButton = (ImageButton) findViewById(R.id.clear);
        clearButton.setOnClickListener(this);

        searchText = (EditText) findViewById(R.id.search_text);
        searchText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear) {
            // Clearing goes through setText, so it also fires afterTextChanged and posts a
            // SearchEvent with an empty query.
            searchText.setText(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires once per edit, so each typed character posts a separate event; typing three
        // characters posts queries of lengths one, two and three.
        EventBusFactory.yellowPageBus.post(SearchEvent.fromQuery(s.toString()));
    }
}
