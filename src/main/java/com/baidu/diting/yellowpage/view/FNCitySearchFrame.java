package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.event.SearchEvent;

/**
 * The search box of the city page: every change of its text is posted as a SearchEvent on the
 * yellow-page bus (SelectCityFragment shows the matching cities).
 */
public class FNCitySearchFrame extends FrameLayout implements TextWatcher, View.OnClickListener {
    private EditText searchText;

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
        findViewById(R.id.clear).setOnClickListener(this);
        searchText = (EditText) findViewById(R.id.search_text);
        searchText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear) {
            searchText.setText(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        EventBusFactory.yellowPageBus.post(SearchEvent.fromQuery(s.toString().trim()));
    }
}
