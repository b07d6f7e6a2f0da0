/*
 * A settings row that opens a page in PreferenceActivity, passing a URL from the XML attribute
 * together with the row title. The URL is read once in the constructor and sent under URL_KEY on
 * every click.
 */
package com.daldato.dxbb.preference;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.diting.activity.PreferenceActivity;
import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.R;

public class WebViewPreference extends FragmentPreference {
    public static final String URL_KEY = "url";
    protected String url;

    public WebViewPreference(Context context) {
        this(context, null);
    }

    public WebViewPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.webViewPreference);
        // TypedArray.getString returns null when the attribute is missing, so url and the value
        // put in the bundle can be null.
        url = a.getString(0);
        a.recycle();
    }

    @Override
    public void onClick(View view) {
        StatWrapper.event(getContext(), "id_more_smart_skills", "data", 1);
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        bundle.putString("actionbarTitle", "" + mTitle);
        // The cast requires the view to belong to an Activity context. The page class comes from
        // mClassName, and the title becomes "null" when mTitle is null.
        PreferenceActivity.start((Activity) view.getContext(), mClassName,
                bundle);
    }
}
