/*
 * Plain ListView subclass whose three constructors pass straight through to ListView, so it can be
 * created in code or inflated from XML with optional attributes and style.
 */
package com.daldato.dxbb.ipdial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IpDialListSettingListView extends ListView {

    public IpDialListSettingListView(Context context) {
        super(context);
    }

    public IpDialListSettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IpDialListSettingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
