/*
 * Image preference that, when clicked, records the target activity in ActivityStarter and starts
 * that activity from its inherited class name.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.daldato.dxbb.common.util.ActivityStarter;

/**
 * Preference used to open another activity to handle.
 *
 */
public class ActivityImagePreference extends ImagePreference {

    public ActivityImagePreference(Context context) {
        super(context);
    }

    public ActivityImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ActivityImagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        // The class name is marked as started before any lookup is done.
        ActivityStarter.markStarted(activityClassName, true);

        final Context context = getContext();
        // The name is resolved with Class.forName; a ClassNotFoundException is caught and nothing
        // starts.
        try {
            context.startActivity(new Intent(context, Class.forName(activityClassName)));
        } catch (ClassNotFoundException e) {
        }
    }

}
