/*
 * Base for on-screen keyboards whose keys are child views: a subclass registers hard keys (view id
 * to keycode) and virtual keys (view id only) inside inflateLayout, and construction then attaches
 * listeners to each registered view. Clicks vibrate when that is enabled. A hard-key click posts a
 * PressKeyEvent with its keycode on EventBusFactory.keyboardBus and then calls onHardKeyClick,
 * while virtual keys reach only their subclass hooks. Touches on hard keys report press and
 * release through onHardKeyPress, and each Keyboard action logs and posts a matching event on the
 * same bus.
 */
package com.daldato.dxbb.view.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.event.KeyboardEvents;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.view.keyboard.event.ClearEvent;
import com.daldato.dxbb.view.keyboard.event.PasteEvent;
import com.daldato.dxbb.view.keyboard.event.PressKeyEvent;
import com.daldato.dxbb.view.keyboard.event.VibrateEvent;

import java.util.HashSet;

/**
 * A customizable keyboard. It handles layout inflating and binds event
 * listeners to key views. All a Keyboard needs to do is to implement the
 * {@link #inflateLayout(Context)} method and bind hard/virtual keys to
 * corresponding views by {@link #putHardKey(int, int)} and
 * {@link #addVirtualKey(int)}.
 * 
 */
public abstract class BaseKeyboard extends RelativeLayout implements
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
		Keyboard {
	static final String TAG = "dxbb.BaseKeyboard";
	// resId -> keycode
	@SuppressLint("UseSparseArrays")
	protected final SparseArray<Integer> hardKeys = new SparseArray<Integer>();
	// resId
	protected final HashSet<Integer> virtualKeys = new HashSet<Integer>();

	/**
	 * Starts false, so vibrate posts nothing until setVibrateEnabled(true) is called.
	 */
	private boolean vibrateEnabled;

	/**
	 * Every constructor ends here: initViews runs first, then initKeys inflates and binds. Keys
	 * must therefore be registered during inflateLayout, because one registered later gets no
	 * listeners.
	 */
	public BaseKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
		initKeys();
		setOnClickListener(this);
	}

	/**
	 * A repeated resId replaces its earlier keycode.
	 */
	protected final void putHardKey(int resId, int keycode) {
		hardKeys.put(resId, keycode);
	}

	protected final void addVirtualKey(int resId) {
		virtualKeys.add(resId);
	}

	private final boolean isHardKey(int resId) {
		return hardKeys.get(resId) != null;
	}

	private final boolean isVirtualKey(int resId) {
		return virtualKeys.contains(resId);
	}

	/**
	 * SparseArray keeps its keys sorted, so this array and getHardKeycodes line up by index:
	 * ids[i] maps to keycodes[i].
	 */
	final int[] getHardKeyResIds() {
		int[] ids = new int[hardKeys.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = hardKeys.keyAt(i);
		}
		return ids;
	}

	final int[] getHardKeycodes() {
		int[] keycodes = new int[hardKeys.size()];
		for (int i = 0; i < keycodes.length; i++) {
			keycodes[i] = hardKeys.valueAt(i);
		}
		return keycodes;
	}

	/**
	 * The order follows HashSet iteration, which is not tied to registration order.
	 */
	final int[] getVirtualKeyResIds() {
		int[] ids = new int[virtualKeys.size()];
		int index = 0;
		for (int id : virtualKeys) {
			ids[index] = id;
			index++;
		}
		return ids;
	}

	public BaseKeyboard(Context context) {
		this(context, null);
	}

	public BaseKeyboard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	protected final void initKeys() {
		inflateLayout(getContext());
		bindKeyListeners();
	}

	/**
	 * Each registered id must exist in the inflated layout, since the found view is used without a
	 * null check. Only hard keys get the touch listener, so only they report press state.
	 */
	private final void bindKeyListeners() {
		for (int i = 0; i < hardKeys.size(); i++) {
			View v = findViewById(hardKeys.keyAt(i));
			v.setOnClickListener(this);
			v.setOnLongClickListener(this);
			v.setOnTouchListener(this);
		}
		for (int id : virtualKeys) {
			View v = findViewById(id);
			v.setOnClickListener(this);
			v.setOnLongClickListener(this);
		}
	}

	public void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
	}

	@Override
	public void pressKey(int code) {
		DXbbLog.logDebug(TAG, "pressKey " + code);
        EventBusFactory.keyboardBus.post(PressKeyEvent.create(code));
	}

	@Override
	public void pressCall() {
		DXbbLog.logDebug(TAG, "press call");
        EventBusFactory.keyboardBus.post(KeyboardEvents.PressCallEvent.create());
	}

	@Override
	public void pressDualSimCall(boolean primary) {
		DXbbLog.logDebug(TAG, "press call primary " + primary);
        EventBusFactory.keyboardBus.post(KeyboardEvents.DualSimPressCallEvent.create(primary));
	}

	@Override
	public void paste() {
		DXbbLog.logDebug(TAG, "paste");
        EventBusFactory.keyboardBus.post(PasteEvent.create());
	}

	@Override
	public void clear() {
		DXbbLog.logDebug(TAG, "clear");
        EventBusFactory.keyboardBus.post(ClearEvent.create());
	}

	@Override
	public void toggleKeyType(boolean toggle) {
		DXbbLog.logDebug(TAG, "toggle " + toggle);
        EventBusFactory.keyboardBus.post(KeyboardEvents.KeyTypeToggleEvent.create(toggle));
	}

	@Override
	public void hideKeyboard(boolean animate) {
		DXbbLog.logDebug(TAG, "hide " + animate);
        // The animate flag is only logged; HideEvent is created without it.
        EventBusFactory.keyboardBus.post(KeyboardEvents.HideEvent.create());
	}

	protected final void vibrate() {
		DXbbLog.logDebug(TAG, "vibrate " + vibrateEnabled);
		if (vibrateEnabled) {
            EventBusFactory.keyboardBus.post(VibrateEvent.create());
		}
	}

	/**
	 * Posts the same event as a click on that key, but skips vibrate and onHardKeyClick.
	 */
	protected final void pressHardKey(int resId) {
		pressKey(hardKeys.get(resId));
	}

	/**
	 * resId must be a registered hard key; otherwise get returns null and unboxing it throws.
	 */
	protected final int getKeycode(int resId) {
		return hardKeys.get(resId);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		final int action = e.getAction();
		int id = v.getId();

		if (isHardKey(id)) {
			int keycode = hardKeys.get(id);
			// ACTION_DOWN marks the key pressed, and up, outside and cancel release it; other
			// actions, such as moves, are ignored.
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				onHardKeyPress(v, keycode, true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
				onHardKeyPress(v, keycode, false);
				break;
			}
		}
		// Returning false leaves the event to the view, so its click and long-click handling still
		// run.
		return false;
	}

	@Override
	public void onClick(View v) {
		DXbbLog.logDebug(TAG, "onClick");
		// This checks the keyboard's enabled state, not the key's; when the keyboard is disabled,
		// nothing vibrates or posts.
		if (isEnabled()) {
			vibrate();
			int id = v.getId();
			if (isHardKey(id)) {
				DXbbLog.logDebug(TAG, "isHardKey");
				pressKey(hardKeys.get(id));
				onHardKeyClick(id);
			} else if (isVirtualKey(id)) {
				onVirtualKeyClick(id);
			}
		}
	}

	/**
	 * True for hard and virtual keys; a consumed long click suppresses the following click, so no keycode
	 * is pressed for it.
	 */
	@Override
	public boolean onLongClick(View v) {
		DXbbLog.logDebug(TAG, "onLongClick");
		if (isEnabled()) {
			vibrate();
			boolean consumed = false;
			int id = v.getId();
			if (isHardKey(id)) {
				DXbbLog.logDebug(TAG, "isHardKey");
				onHardKeyLongClick(id);
				consumed = true;
			} else if (isVirtualKey(id)) {
				onVirtualKeyLongClick(id);
				consumed = true;
			}
			return consumed;
		}
		// When the keyboard is disabled, the long click is not consumed and nothing vibrates.
		return false;
	}

	protected abstract void inflateLayout(Context context);

	protected abstract void initViews();

	protected abstract void onHardKeyPress(View v, int keycode, boolean pressed);

	protected abstract void onHardKeyClick(int resId);

	protected abstract void onHardKeyLongClick(int resId);

	protected abstract void onVirtualKeyClick(int resId);

	protected abstract void onVirtualKeyLongClick(int resId);
}
