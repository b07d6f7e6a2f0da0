/*
 * Three-column, four-row T9 pad. initKeyData fills the parallel per-key arrays in row-major order,
 * with index 0 the top-left "1" key and index 11 the "#" key. applyHeight derives the key size
 * from the pad width and height, and updateLayout creates the 3 by 4 keys. createSeparators adds
 * two column lines and three row lines, and configureKeys adjusts the icons, offsets and text
 * sizes of single keys.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.baidu.android.PhoneTypeUtil;

/**
 * 中号九宫格
 */
public class T9MiddlePhonePad extends T9PhonePad {

	public T9MiddlePhonePad(Context context) {
		this(context, null);
	}

	public T9MiddlePhonePad(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public T9MiddlePhonePad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initKeyData() {
		keyLabels[0] = "1";
		keyLabels[1] = "2";
		keyLabels[2] = "3";
		keyLabels[3] = "4";
		keyLabels[4] = "5";
		keyLabels[5] = "6";
		keyLabels[6] = "7";
		keyLabels[7] = "8";
		keyLabels[8] = "9";
		keyLabels[9] = "*";
		keyLabels[10] = "0";
		keyLabels[11] = "#";

		keySubLabels[0] = "";
		keySubLabels[1] = "ABC";
		keySubLabels[2] = "DEF";
		keySubLabels[3] = "GHI";
		keySubLabels[4] = "JKL";
		keySubLabels[5] = "MNO";
		keySubLabels[6] = "PQRS";
		keySubLabels[7] = "TUV";
		keySubLabels[8] = "WXYZ";
		keySubLabels[9] = "";
		keySubLabels[10] = "+";
		keySubLabels[11] = "";

		// Digit keys 1 to 9 carry their digit, while *, 0 and # hold NO_VALUE, which T9Key treats
		// as a key without a one-touch dial code.
		keyDigits[0] = 1;
		keyDigits[1] = 2;
		keyDigits[2] = 3;
		keyDigits[3] = 4;
		keyDigits[4] = 5;
		keyDigits[5] = 6;
		keyDigits[6] = 7;
		keyDigits[7] = 8;
		keyDigits[8] = 9;
		keyDigits[9] = T9Key.NO_VALUE;
		keyDigits[10] = T9Key.NO_VALUE;
		keyDigits[11] = T9Key.NO_VALUE;

		keyIds[0] = KeyEvent.KEYCODE_1;
		keyIds[1] = KeyEvent.KEYCODE_2;
		keyIds[2] = KeyEvent.KEYCODE_3;
		keyIds[3] = KeyEvent.KEYCODE_4;
		keyIds[4] = KeyEvent.KEYCODE_5;
		keyIds[5] = KeyEvent.KEYCODE_6;
		keyIds[6] = KeyEvent.KEYCODE_7;
		keyIds[7] = KeyEvent.KEYCODE_8;
		keyIds[8] = KeyEvent.KEYCODE_9;
		keyIds[9] = KeyEvent.KEYCODE_STAR;
		keyIds[10] = KeyEvent.KEYCODE_0;
		keyIds[11] = KeyEvent.KEYCODE_POUND;

		// Values follow key order except on the bottom row, where * is 10, 0 is 0 and # is 11.
		keyTypes[0] = 1;
		keyTypes[1] = 2;
		keyTypes[2] = 3;
		keyTypes[3] = 4;
		keyTypes[4] = 5;
		keyTypes[5] = 6;
		keyTypes[6] = 7;
		keyTypes[7] = 8;
		keyTypes[8] = 9;
		keyTypes[9] = 10;
		keyTypes[10] = 0;
		keyTypes[11] = 11;
	}

	@Override
	protected void applyHeight(int h) {
		// The width is split into three columns and the height into four rows. For example,
		// padWidth 720 and h 960 give keys of 240 by 240, and integer division drops any
		// remainder.
		applySize(h, padWidth / 3, h / 4);
	}

	@Override
	protected void applyTheme(Context context) {
		applyColors(context, keys[0]);
	}

	/**
	 * Creates separators between the keys with the specified key height and key width
	 *
	 * @param h
	 * @param keyW
	 * @param keyH
	 * @param enableChangeType
	 */
	@Override
	protected void createSeparators(int h, int keyW, int keyH, boolean enableChangeType) {
		// Border flags: 16 for column lines, 8 for row lines when type change is enabled, otherwise 1
		T9PhonePadSeparator separator = new T9PhonePadSeparator();
		// With keyW 240, the column lines sit at x 240 and 480 and span the full height h. The row
		// lines below sit at y keyH, 2*keyH and 3*keyH and span padWidth.
		separator.setBounds(keyW, 0, keyW + columnDividerWidth, h);
		separator.setBorder(enableChangeType ? 16 : 1, bottomLineColor, columnDividerWidth);
		separators[0] = separator;

		separator = new T9PhonePadSeparator();
		separator.setBounds(keyW * 2, 0, keyW * 2 + columnDividerWidth, h);
		separator.setBorder(enableChangeType ? 16 : 1, bottomLineColor, columnDividerWidth);
		separators[1] = separator;

		separator = new T9PhonePadSeparator();
		separator.setBounds(0, keyH, padWidth, keyH + rowDividerWidth);
		separator.setBorder(enableChangeType ? 8 : 1, bottomLineColor, columnDividerWidth);
		separators[2] = separator;

		separator = new T9PhonePadSeparator();
		separator.setBounds(0, keyH * 2, padWidth, keyH * 2 + rowDividerWidth);
		separator.setBorder(enableChangeType ? 8 : 1, bottomLineColor, columnDividerWidth);
		separators[3] = separator;

		separator = new T9PhonePadSeparator();
		separator.setBounds(0, keyH * 3, padWidth, keyH * 3 + rowDividerWidth);
		separator.setBorder(enableChangeType ? 8 : 1, bottomLineColor, columnDividerWidth);
		separators[4] = separator;

	}

	@Override
	protected void updateLayout(int h, int keyW, int keyH) {
		createKeys(h, keyW, keyH, 3, 4);
		super.updateLayout(h, keyW, keyH);
	}

	@Override
	protected void configureKeys() {
		// Key 0 is the "1" key. T9Key draws the voicemail icons given here in place of its empty
		// sub-label, using the pressed or normal icon depending on selection.
		keys[0].setNormalDrawable(voiceMailNormalIcon);
		keys[0].setPressedDrawable(voiceMailPressedIcon);
		keys[0].setAltIndex(voiceMailMarginBottom);
		keys[0].setTextOffsetY(oneLargeTextLeftOffset);
		keys[0].setTextOffsetX(oneSmallTextLeftOffset);

		keys[4].setTextOffsetX(fiveSmallTextLeftOffset);
		keys[7].setTextOffsetX(eightSmallTextLeftOffset);

		// The star key's text size and index are changed only when PhoneTypeUtil.isMioneDevice()
		// is false.
		if (!PhoneTypeUtil.isMioneDevice()) {
			keys[9].setUpperTextSize(starLargeTextSize);
			keys[9].setIndex(starMarginTop);
		}

		// Key 10 is the "0" key, whose sub-label is "+", and that sub-label text gets its own
		// size.
		keys[10].setMainTextSize(plusSmallTextSize);
		keys[10].setAltIndex(plusMarginBottom);
		keys[10].setTextOffsetX(zeroSmallTextLeftOffset);
	}
}
