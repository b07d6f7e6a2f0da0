/*
 * Shows short or long toasts, using the application instance from DuphoneApplication.getInstance()
 * as context; null or empty text shows nothing.
 */
package com.baidu.android;

import android.text.TextUtils;
import android.widget.Toast;

import com.daldato.dxbb.DuphoneApplication;

public class ToastUtil {

	public static void showToast(String str) {
		if(!TextUtils.isEmpty(str)) {
			Toast.makeText(DuphoneApplication.getInstance(), str,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The resource id is looked up first, so an unknown id throws Resources.NotFoundException
	 * before the empty check.
	 */
	public static void showToastResId(int strRedId) {
		String str = DuphoneApplication.getInstance().getResources()
				.getString(strRedId);
		if(!TextUtils.isEmpty(str)) {
			Toast.makeText(DuphoneApplication.getInstance(), str,
					Toast.LENGTH_SHORT).show();
		}
	}

	public static void showLongToast(String str) {
		if(!TextUtils.isEmpty(str)) {
			Toast.makeText(DuphoneApplication.getInstance(), str,
					Toast.LENGTH_LONG).show();
		}
	}

	public static void showLongToastResId(int strRedId) {
		String str = DuphoneApplication.getInstance().getResources()
				.getString(strRedId);
		if(!TextUtils.isEmpty(str)) {
			Toast.makeText(DuphoneApplication.getInstance(), str,
					Toast.LENGTH_LONG).show();
		}
	}
}
