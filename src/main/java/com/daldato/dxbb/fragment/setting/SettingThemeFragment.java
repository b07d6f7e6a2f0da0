/*
 * Lets the user pick a keyboard background image and shows theme thumbnails. When the activity is
 * created, it shows cached thumbnail JSON from settings at once and, if the network is up, starts
 * a task to load fresh ones. An image result (request 0) goes on to a crop activity that writes to
 * the shared image URI. The crop result (request 1) then stores that path as the background. The
 * event listener is registered only between onResume and onPause.
 */
package com.daldato.dxbb.fragment.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.EventCenter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.common.log.Logger;
import com.daldato.dxbb.common.net.NetworkUtils;
import com.daldato.dxbb.dialog.DialogBuilder;
import com.daldato.dxbb.util.BackgroundImageUtils;
import com.daldato.dxbb.view.setting.SettingThemeView;
import com.daldato.dxcomponents.StatisticsReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingThemeFragment extends Fragment {

	/**
	 * Shared crop output location; the crop result handler reads its path back, so both steps must
	 * use this same URI.
	 */
	static final Uri imageUri = BackgroundImageUtils.getBackgroundImageUri();
	SettingThemeView themeView;
	/**
	 * Holds this fragment so event callbacks can reach it; it is registered in onResume and
	 * unregistered in onPause.
	 */
	private SettingThemeEventHandler themeListener = new SettingThemeEventHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.setting_theme_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up through the activity rather than this fragment's view, so the theme view must
		// already be in the activity's layout here.
		themeView = (SettingThemeView) getActivity()
				.findViewById(R.id.theme_setting_view);
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new LoadThemeThumbnailsTask(this).execute();
		}
		// Cached thumbnails appear at once; a malformed JSON string is only logged and leaves the
		// view as it was.
		try {
			String str = AppSettings.getThemeThumbnails();
			if (!TextUtils.isEmpty(str)) {
				themeView.setThumbnails(new JSONArray(str));
			}
		} catch (JSONException e) {
			Logger.error("ThemeSettingFragment", e.getMessage());
		}
	}

	final void showImageSourceDialog() {
		Resources res = getActivity().getResources();
		final String[] items = { res.getString(R.string.camera),
				res.getString(R.string.gallery) };
		new DialogBuilder(getActivity()).setTitle(R.string.choose_tips_hints)
				.setItems(items, new ImageSourceClickListener(this)).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			Intent i = new Intent("com.android.camera.action.CROP");
			i.setDataAndType(extractImageUri(data), "image/*");
			i.putExtra("crop", false);
			// 6:5 matches the 480x400 output size, since 480/400 = 1.2 = 6/5.
			i.putExtra("aspectX", 6);
			i.putExtra("aspectY", 5);
			i.putExtra("outputX", 480);
			i.putExtra("outputY", 400);
			i.putExtra("outputFormat", "JPEG");
			i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			i.putExtra("return-data", false);
			startActivityForResult(i, 1);
		}
		// Request 1 is the crop started above, whose output was written to imageUri.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			AppSettings.setBackgroundImagePath(imageUri.getPath());
			Toast.makeText(getActivity(), R.string.toast_keybaordbg_setting_success,
					Toast.LENGTH_SHORT).show();
			StatisticsReporter.getInstance(getActivity()).report(211);
		}
	}

	/**
	 * Tries the shared imageUri when there is no intent, otherwise the "uri" extra, otherwise the
	 * intent data; any exception is logged and yields null.
	 */
	private Uri extractImageUri(Intent data) {
		Uri value = null;
		try {
			if (data == null) {
				value = imageUri;
			} else {
				if (data.getExtras() != null) {
					value = (Uri) data.getExtras().get("uri");
				}
			}
			if (value == null) {
				value = data.getData();
			}
		} catch (Exception e) {
			Logger.error("ThemeSettingFragment", e.getMessage());
			value = null;
		}

		return value;
	}

	@Override
	public void onResume() {
		super.onResume();
		themeView.refresh();
		EventCenter.INSTANCE.register(themeListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventCenter.INSTANCE.unregister(themeListener);
	}

}
