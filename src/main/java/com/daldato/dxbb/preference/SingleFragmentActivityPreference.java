/*
 * Opens SingleFragmentActivity for the fragment class named by mClassName when the row is tapped,
 * passing the row title on for the action bar.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class SingleFragmentActivityPreference extends AbstractUpdatePreference {
    public SingleFragmentActivityPreference(Context context) {
        this(context, null);
    }

    public SingleFragmentActivityPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleFragmentActivityPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View view) {
        Context context = getContext();
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("fragment", mClassName);

        Bundle bundle = new Bundle();
        // String concatenation turns a null mTitle into the text "null". These extra keys must
        // match the ones SingleFragmentActivity reads, and since enable_actionbar is not set, the
        // action bar is shown.
        bundle.putString("actionbarTitle", "" + mTitle);
        intent.putExtra("bundle", bundle);

        context.startActivity(intent);
    }

}
