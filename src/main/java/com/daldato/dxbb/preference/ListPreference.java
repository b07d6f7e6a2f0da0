/*
 * Base list row that loads a label array, an int value array and a default string from the
 * listPreference attributes for subclasses to use.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.daldato.dxbb.R;

public class ListPreference extends AbstractPreference {
    protected CharSequence[] entries;

    protected int[] entryValues;

    protected String defaultValue;

    public ListPreference(Context context) {
        this(context, null);
    }

    public ListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.listPreference);
        // -1 is the not-set sentinel; when an attribute is absent, the matching array stays null,
        // and subclasses check for that before use.
        int entriesId = ta.getResourceId(0, -1);
        if (entriesId != -1) {
            entries = getResources().getStringArray(entriesId);
        }
        int valuesId = ta.getResourceId(1, -1);
        if (valuesId != -1) {
            entryValues = getResources().getIntArray(valuesId);
        }
        // Index 2 is read as a plain string; MultiChoiceListPreference shows it as its dialog
        // title.
        defaultValue = ta.getString(2);
        ta.recycle();
    }
}
