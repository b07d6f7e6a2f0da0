/*
 * Maps an update type string to the singleton manager that performs that update.
 */
package com.daldato.dxbb.update;

import android.content.Context;

import com.daldato.dxbb.badge.LabelUpdateManager;
import com.daldato.dxbb.phonelocation.LocationUpdateManager;

/**
 * Update factory.
 */
public class UpdateFactory {
	public static final String TYPE_LABEL = "label";
	public static final String TYPE_LOCATION = "location";

	/**
	 * An unknown type throws IllegalArgumentException; a null type throws NullPointerException
	 * from the equals call.
	 */
	public static AbstractDXbbUpdate create(Context context, String type) {
		if (type.equals(TYPE_LABEL)) {
			return LabelUpdateManager.getInstance(context);
		} else if (type.equals(TYPE_LOCATION)) {
			return LocationUpdateManager.getInstance(context);
		} else {
			throw new IllegalArgumentException("invalidate args");
		}
	}
}
