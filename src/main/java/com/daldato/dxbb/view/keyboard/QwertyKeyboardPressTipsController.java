/*
 * Shows a bubble with the pressed key's text above a QWERTY keyboard, in a window of its own. The
 * constructor inflates the tip layout, hides the inner bubble, and applies a text size and
 * background for the given KeyboardSize, which defaults to LARGE. addToWindow attaches the whole
 * view as a full-screen window that takes no focus or touches. showTip then labels the bubble and
 * moves it to x,y, or hides it, and removeFromWindow detaches the view. windowManager is set only
 * in addToWindow, so that call must come before removeFromWindow; exceptions from either method
 * are caught and printed.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.common.utils.SystemUtils;
import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.KeyboardSize;

/**
 * qwerty键盘按键时弹出的提示气泡
 */
public class QwertyKeyboardPressTipsController {
    /**
     * Root of the inflated layout, which is added to the window as a whole; tipsLayout below is
     * the bubble inside it that showTip moves and hides.
     */
    private View tipsView;
    private View tipsLayout;
    private TextView tipsText;
    private Context context;
    private WindowManager windowManager;

    public QwertyKeyboardPressTipsController(Context context) {
        this(context, KeyboardSize.LARGE);
    }

    public QwertyKeyboardPressTipsController(Context context, KeyboardSize size) {
        this.context = context;
        initViews(size);
    }

    private void initViews(KeyboardSize size) {
        tipsView = inflateTipsView(context);
        tipsLayout = tipsView.findViewById(R.id.tips_layout);

        // The bubble starts invisible, so nothing shows until showTip is called with show true.
        tipsLayout.setVisibility(View.INVISIBLE);
        tipsText = (TextView)tipsView.findViewById(R.id.tips_tv);
        applySize(size);
    }

    /**
     * SMALL gets 23dp text and the small background; every other value, LARGE included, gets 28dp.
     * dipToPx converts the size first, which is why setTextSize is given the pixel unit.
     */
    public void applySize(KeyboardSize size) {
        if (size == KeyboardSize.SMALL) {
            tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SystemUtils.dipToPx(context, 23.0F));
            ImageView tipIv = (ImageView)tipsView.findViewById(R.id.tips_iv);
            tipIv.setImageResource(R.drawable.small_key_26_tip_bg);
        } else {
            tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SystemUtils.dipToPx(context, 28.0F));
            ImageView tipIv = (ImageView)tipsView.findViewById(R.id.tips_iv);
            tipIv.setImageResource(R.drawable.key_26_tip_bg);
        }
    }

    private View inflateTipsView(Context context) {
        return View.inflate(context, R.layout.qwerty_keyboard_click_tip_layout, null);
    }

    /**
     * Measured sizes stay 0 until the bubble has been through a measure pass.
     */
    public int getTipsWidth(){
        return tipsLayout.getMeasuredWidth();
    }

    public int getTipsHeight(){
        return tipsLayout.getMeasuredHeight();
    }

    public void showTip(boolean show, String text, int x, int y){
        // Hiding also clears the animation, which holds the bubble's position on older platforms,
        // and returns the bubble to INVISIBLE to match its initial state.
        if (!show){
            tipsView.setVisibility(View.GONE);
            tipsLayout.clearAnimation();
            tipsLayout.setVisibility(View.INVISIBLE);
            return;
        }
        tipsView.setVisibility(View.VISIBLE);
        tipsLayout.setVisibility(View.VISIBLE);
        tipsText.setText(text);

        // setX and setY need Honeycomb. Before it, a zero-length TranslateAnimation kept with
        // setFillAfter offsets the bubble to x,y instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, x,
                    TranslateAnimation.ABSOLUTE, x,
                    TranslateAnimation.ABSOLUTE, y, TranslateAnimation.ABSOLUTE, y);
            animation.setFillAfter(true);
            animation.setDuration(0);
            tipsLayout.startAnimation(animation);
        }else {
            tipsLayout.setX(x);
            tipsLayout.setY(y);
        }
    }

    protected void addToWindow() {
        try {
            windowManager = (WindowManager)context
                    .getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

            lp.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;

            // the tip never takes focus or touches, events go to the windows below
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            lp.format = PixelFormat.RGBA_8888;

            // A full-screen window means the x,y passed to showTip are positions within the whole
            // window.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            windowManager.addView(tipsView, lp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void removeFromWindow() {
        try {
            windowManager.removeView(tipsView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
