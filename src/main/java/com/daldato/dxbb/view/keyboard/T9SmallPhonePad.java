/*
 * Supplies the twelve keys as four columns by three rows, matching the row-major order createKeys
 * uses. Row one holds *, 1, 2, 3, row two holds 0, 4, 5, 6, and row three holds #, 7, 8, 9. Key
 * sizes come from the screen width and pad height, and three vertical and two horizontal divider
 * strips separate the keys. Single keys then get their own icons, text sizes and offsets.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.android.PhoneTypeUtil;
import com.baidu.android.theme.Themeable;

public class T9SmallPhonePad extends T9PhonePad implements Themeable {

	public T9SmallPhonePad(Context context) {
		this(context, null);
	}

	public T9SmallPhonePad(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public T9SmallPhonePad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Array positions are grid positions, index = row*4 + column, so keys[6] is "5" (row 1, column
	 * 2). keyDigits is -1 for *, 0 and #; keyTypes equals the digit for 0 to 9, with 10 for * and
	 * 11 for #.
	 */
	@Override
	protected void initKeyData() {
		keyLabels[0] = "*";
		keyLabels[1] = "1";
		keyLabels[2] = "2";
		keyLabels[3] = "3";
		keyLabels[4] = "0";
		keyLabels[5] = "4";
		keyLabels[6] = "5";
		keyLabels[7] = "6";
		keyLabels[8] = "#";
		keyLabels[9] = "7";
		keyLabels[10] = "8";
		keyLabels[11] = "9";

		keySubLabels[0] = "";
		keySubLabels[1] = "";
		keySubLabels[2] = "ABC";
		keySubLabels[3] = "DEF";
		keySubLabels[4] = "+";
		keySubLabels[5] = "GHI";
		keySubLabels[6] = "JKL";
		keySubLabels[7] = "MNO";
		keySubLabels[8] = "";
		keySubLabels[9] = "PQRS";
		keySubLabels[10] = "TUV";
		keySubLabels[11] = "WXYZ";

		keyDigits[0] = -1;
		keyDigits[1] = 1;
		keyDigits[2] = 2;
		keyDigits[3] = 3;
		keyDigits[4] = -1;
		keyDigits[5] = 4;
		keyDigits[6] = 5;
		keyDigits[7] = 6;
		keyDigits[8] = -1;
		keyDigits[9] = 7;
		keyDigits[10] = 8;
		keyDigits[11] = 9;

		// Android key codes
		keyIds[0] = 17;
		keyIds[1] = 8;
		keyIds[2] = 9;
		keyIds[3] = 10;
		keyIds[4] = 7;
		keyIds[5] = 11;
		keyIds[6] = 12;
		keyIds[7] = 13;
		keyIds[8] = 18;
		keyIds[9] = 14;
		keyIds[10] = 15;
		keyIds[11] = 16;

		keyTypes[0] = 10;
		keyTypes[1] = 1;
		keyTypes[2] = 2;
		keyTypes[3] = 3;
		keyTypes[4] = 0;
		keyTypes[5] = 4;
		keyTypes[6] = 5;
		keyTypes[7] = 6;
		keyTypes[8] = 11;
		keyTypes[9] = 7;
		keyTypes[10] = 8;
		keyTypes[11] = 9;

	}

	/**
	 * Key width is the full screen width over four, not padWidth: a 1080 px screen and a 600 px
	 * pad give 270 by 200 px keys.
	 */
	@Override
	protected void applyHeight(int padHeight) {
		// 4 columns, 3 rows
		applySize(padHeight, screenWidth / 4, padHeight / 3);
	}

	/**
	 * keys[1] is the "1" key.
	 */
	@Override
	protected void applyTheme(Context context) {
		applyColors(context, keys[1]);
	}

	/**
	 * Vertical strips start at one, two and three key widths and span the pad height. Horizontal
	 * strips start at one and two key heights and span the screen width. Each new separator has no
	 * border and fill color 0 until applyColors runs.
	 */
	@Override
	protected void createSeparators(int padHeight, int itemWidth,
	        int itemHeight, boolean enable) {

		// Col 1
		T9PhonePadSeparator sep = new T9PhonePadSeparator();
		sep.setBounds(itemWidth, 0, itemWidth + columnDividerWidth, padHeight);
		separators[0] = sep;

		// Col 2
		sep = new T9PhonePadSeparator();
		sep.setBounds(itemWidth * 2, 0, itemWidth * 2 + columnDividerWidth, padHeight);
		separators[1] = sep;

		// Col 3
		sep = new T9PhonePadSeparator();
		sep.setBounds(itemWidth * 3, 0, itemWidth * 3 + columnDividerWidth, padHeight);
		separators[2] = sep;

		// Row 1
		sep = new T9PhonePadSeparator();
		sep.setBounds(0, itemHeight, screenWidth, itemHeight + rowDividerWidth);
		separators[3] = sep;

		// Row 2
		sep = new T9PhonePadSeparator();
		sep.setBounds(0, itemHeight * 2, screenWidth, itemHeight * 2 + rowDividerWidth);
		separators[4] = sep;
	}

	/**
	 * Keys are created before the base step so that configureKeys finds them.
	 */
	@Override
	protected void updateLayout(int padHeight, int itemWidth, int itemHeight) {
		createKeys(padHeight, itemWidth, itemHeight, 4, 3);
		super.updateLayout(padHeight, itemWidth, itemHeight);
	}

	/**
	 * Key 1 gets the voicemail icons plus its own margin and offsets. Keys 6 ("5") and 10 ("8")
	 * get horizontal text offsets, and key 4 ("0") gets the plus sub-label size and margin.
	 */
	@Override
	protected void configureKeys() {
		keys[1].setNormalDrawable(voiceMailNormalIcon);
		keys[1].setPressedDrawable(voiceMailPressedIcon);
		keys[1].setAltIndex(voiceMailMarginBottom);
		keys[1].setTextOffsetY(oneLargeTextLeftOffset);
		keys[1].setTextOffsetX(oneSmallTextLeftOffset);
		
		keys[6].setTextOffsetX(fiveSmallTextLeftOffset);

		// The star key gets its larger text and top margin unless PhoneTypeUtil.isMioneDevice()
		// returns true.
		if (!PhoneTypeUtil.isMioneDevice()) {
			keys[0].setUpperTextSize((float) starLargeTextSize);
			keys[0].setIndex(starMarginTop);
		}

		keys[4].setMainTextSize((float) plusSmallTextSize);
		keys[4].setAltIndex(plusMarginBottom);
		keys[4].setTextOffsetX(zeroSmallTextLeftOffset);
		keys[10].setTextOffsetX(eightSmallTextLeftOffset);
	}

	/**
	 * Does nothing; colors are applied through applyTheme, from the constructor and from resize.
	 */
	@Override
	public void onThemeChanged() {
	}

}
