/*
 * Single-choice list preference for the IP dial condition that calls notifyDataSetChanged right
 * after the base class has saved a choice.
 */
package com.daldato.dxbb.ipdial;

import android.content.Context;
import android.util.AttributeSet;

import com.daldato.dxbb.preference.SingleChoiceListPreference;

public class IpDialConditionPreference extends SingleChoiceListPreference {

    public IpDialConditionPreference(Context context) {
        this(context, null);
    }

    public IpDialConditionPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IpDialConditionPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void saveChoice(int which) {
        super.saveChoice(which);

        // Runs after super.saveChoice, so anything reacting to the notification sees the new
        // value.
        notifyDataSetChanged();
    }
}
