/*
 * Dialer keyboard that hosts a T9 phone pad inside a skinned layout and keeps both in step with
 * the keyboard theme and the size preference. inflateLayout picks the middle or small layout from
 * the KeyboardSize. applySize rebuilds the views when that size changes, after which the pad and
 * skin layout are looked up again. While the view is attached it is registered on the global bus,
 * so ThemeSetChangedEvent updates the pad theme and the skin background. Only the single-argument
 * constructor creates the type panel controller and applies the theme, which is why later calls
 * null-check the controller.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.baidu.android.theme.ThemeUtil;
import com.baidu.android.theme.Themeable;
import com.baidu.dialer.keyboard.IKeyboardTheme;
import com.baidu.dialer.keyboard.KeyboardThemeManager;
import com.baidu.dialer.keyboard.events.ThemeSetChangedEvent;
import com.baidu.diting.dial.ui.KeyboardToolBar;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.KeyboardSize;
import com.squareup.otto.Subscribe;

public class T9Keyboard extends DialerKeyboard implements Themeable {

	static final String TAG2 = "dxbb.T9Keyboard";

	private T9PhonePad phonePad = null;
	private KeyboardTypePanelController typePanelController;

	private KeyboardSkinLayout skinLayout;

	public T9Keyboard(Context context) {
		this(context, null);
		this.typePanelController = new KeyboardTypePanelController(context, this);
		if (skinLayout == null) {
			skinLayout = (KeyboardSkinLayout) findViewById(R.id.phonepad_layout);
		}
		onThemeChanged();
	}

	public T9Keyboard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public T9Keyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	public void setVibrateEnabled(boolean enabled) {
		super.setVibrateEnabled(enabled);

		if (phonePad == null) {
			phonePad = (T9PhonePad) findViewById(R.id.phonePad);
		}
		phonePad.setVibrateEnabled(enabled);

		KeyboardToolBar tb = (KeyboardToolBar) findViewById(R.id.bottombar);
		tb.setVibrateEnabled(enabled);
	}

	@Override
	protected void onHardKeyLongClick(int keyCode) {
		super.onHardKeyLongClick(keyCode);
	}

	@Override
	protected void inflateLayout(Context context) {
		// keyboardSize is null until a size is applied, so the first inflation reads it from
		// Preferences. LARGE maps to the middle layout and any other size to the small one.
		if (keyboardSize == null) {
			keyboardSize = Preferences.getKeyboardSize();
		}
		if (keyboardSize == KeyboardSize.LARGE) {
			inflate(context, R.layout.keyboard_t9_middle, this);
		} else {
			inflate(context, R.layout.keyboard_t9_small, this);
		}
		
	}
	
	private KeyboardSize keyboardSize;
	
	private void setKeyboardSize(KeyboardSize keyboardSize) {
		this.keyboardSize = keyboardSize;
		// Old children are removed before initViews and initKeys, so the layout for the new size
		// is not added on top of the previous one.
		removeAllViews();
		initViews();
		initKeys();
	}
	
	public void refreshSkin() {
		applySize(Preferences.getKeyboardSize());
	}
    
    protected void applySize(KeyboardSize ks) {
        if (this.keyboardSize != ks) {
            setKeyboardSize(ks);
            // setKeyboardSize replaced all child views, so the cached pad and skin layout
            // references must be looked up again.
            phonePad = (T9PhonePad) findViewById(R.id.phonePad);
            skinLayout = (KeyboardSkinLayout) findViewById(R.id.phonepad_layout);
        }
        
        if (typePanelController != null){
            typePanelController.refresh();
        }
    }

	@Subscribe
	public void onThemeSetChanged(ThemeSetChangedEvent event) {
		IKeyboardTheme newTheme =  KeyboardThemeManager.getInstance(getContext()).getTheme();
		
		if (phonePad != null) {
			phonePad.setTheme(newTheme);
		}

	    Bitmap skinBitmap = newTheme.getBackground();
	    setSkinBitmap(skinBitmap);
	}
	
	private void setSkinBitmap(Bitmap skinBitmap) {
        if (skinLayout != null) {
            skinLayout.setBackgroundBitmap(skinBitmap);
        }
	}

	public void drawWithSkin(Canvas canvas) {

		if (phonePad != null) {
			KeyboardThemeManager t = KeyboardThemeManager.getInstance(getContext());
			Bitmap b = t.getTheme().getBackground();

			// The theme background is set on the pad only for this draw and cleared right after,
			// so ordinary drawing runs without it. Nothing is drawn if the pad is null.
			phonePad.setBackgroundBitmap(b);
			draw(canvas);
			phonePad.setBackgroundBitmap(null);
		}
	}
	

	@Override
	public void onThemeChanged() {
		ThemeUtil.logThemeSwitch(T9Keyboard.class.getSimpleName());

		if (phonePad != null) {
			phonePad.applyTheme(getContext());
		}

		setSkinBitmap(KeyboardThemeManager.getInstance(getContext()).getTheme().getBackground());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The view is registered only while attached, so onThemeSetChanged receives events only
		// then; it is unregistered before detaching.
		EventBusFactory.globalBus.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBusFactory.globalBus.unregister(this);
		super.onDetachedFromWindow();
	}

    public void setEnableBottomLine(boolean show) {
    	if (phonePad != null) {
    		phonePad.setEnableBottomLine(show);
    	}
    }

    public void setBottomLineColor(int color) {
    	if (phonePad != null) {
    		phonePad.setBottomLineColor(color);
    	}
    }

    public void setEnableChangeType(boolean enable) {
    	if (phonePad != null) {
    		// Keeps the pad height and changes only its width, using the width adjusted for the
    		// type panel; reset below restores the plain pad width.
    		phonePad.resize(phonePad.getPhonePadHeight(), phonePad.getAdjustedWidth(enable));
    	}
    }

    @Override
    public void reset() {
    	if (phonePad != null) {
    		phonePad.resize(phonePad.getPhonePadHeight(), phonePad.getPadWidth());
    	}
    }

    @Override
    public void refresh() {
        if (typePanelController != null) {
            typePanelController.setSide(Preferences.getKeyboardTypeValue());
        }
    }
}
