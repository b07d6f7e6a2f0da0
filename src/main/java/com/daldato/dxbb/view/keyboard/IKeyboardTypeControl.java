/*
 * Declares the KEY_ constants plus reset, refresh and a typed view lookup for keyboard
 * implementations.
 */
package com.daldato.dxbb.view.keyboard;

import android.view.View;

public interface IKeyboardTypeControl {
	int KEY_NONE = -1;
	int KEY_DEFAULT = 0;
	int KEY_PRIMARY = 1;

	void reset();

	void refresh();

	<T extends View> T findViewById(int resId);
}
