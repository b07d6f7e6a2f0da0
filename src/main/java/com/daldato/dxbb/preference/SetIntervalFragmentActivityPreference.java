/*
 * Settings row that opens SetIntervalFragmentActivity on a click. It passes the fragment class
 * name from mClassName and its own title so the activity can show that fragment under that title.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/**
 * 点击后在SetIntervalFragmentActivity中打开className指定的Fragment，并以title作为标题
 */
public class SetIntervalFragmentActivityPreference extends AbstractUpdatePreference {
    public static final String EXTRA_FRAGMENT_TITLE = "fragment_title";

    public SetIntervalFragmentActivityPreference(Context context) {
        this(context, null);
    }

    public SetIntervalFragmentActivityPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetIntervalFragmentActivityPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        Intent intent = new Intent(context, SetIntervalFragmentActivity.class);
        intent.putExtra(SetIntervalFragmentActivity.EXTRA_FRAGMENT, mClassName);
        Bundle bundle = new Bundle();
        // The title goes under EXTRA_FRAGMENT_TITLE inside the nested bundle.
        // SetIntervalFragmentActivity reads it from there, and the fragment receives the same
        // bundle as its arguments.
        bundle.putString(EXTRA_FRAGMENT_TITLE, mTitle + "");
        intent.putExtra(SetIntervalFragmentActivity.EXTRA_BUNDLE, bundle);
        context.startActivity(intent);
    }
}
