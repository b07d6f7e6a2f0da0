/*
 * Shows the call log filter choices (all, missed, no name, ring once) in a popup placed under a
 * given view. The layout inflates into this LinearLayout, which is also the popup's content, and
 * onFinishInflate wires and paints the four items. Each showAt repaints the highlight from the
 * filter stored in AppSettings. A click posts a filter change event through EventCenter and closes
 * the popup.
 */
package com.daldato.dxbb.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.daldato.common.theme.ThemeManager;
import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.EventCenter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.event.CallLogFilterChangeEvent;
import com.daldato.dxbb.model.CallLogFilter;

/**
 * 电话记录分类（全部、未接、无名、响一声）的弹出式菜单，显示在指定按钮位置的下方
 */
public class CallLogFilterOptionMenu extends LinearLayout implements
		View.OnClickListener {

    /**
     * Created once in the constructor with this view as its content and reused for every showAt.
     */
    private PopupWindow popupWindow;

    public CallLogFilterOptionMenu(Context context) {
        this(context, null);
    }

    @SuppressWarnings("deprecation")
    public CallLogFilterOptionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        // popupWindow 作用是让窗口能够漂浮在其他窗口的上方
        popupWindow = new PopupWindow(getContext());
        popupWindow.setContentView(this);
        // Width is 120 dp in pixels; at density 2.0 that is 240 px.
        popupWindow.setWidth((int) (120f * density));
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Together with focusable and the background drawable set below, a touch outside the popup
        // closes it.
        popupWindow.setOutsideTouchable(true);
        popupWindow
                .setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent_drawable));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain these four ids and the three divider ids used in refreshState,
        // or findViewById returns null here.
        findViewById(R.id.all).setOnClickListener(this);
        findViewById(R.id.missed).setOnClickListener(this);
        findViewById(R.id.noname).setOnClickListener(this);
        findViewById(R.id.ringonce).setOnClickListener(this);
        refreshState();
    }

    /**
     * Resets every item to the plain radio background, then overwrites just the current filter's
     * item with the checked drawable.
     */
    private void refreshState() {
        // Styling is skipped in the layout editor preview.
        if (isInEditMode()) {
            return;
        }
        ThemeManager themeManager = ThemeManager.getInstance(getContext());
        findViewById(R.id.missed).setBackgroundDrawable(
                themeManager.getDrawable("call_log_filter_radio_bg"));
        findViewById(R.id.noname).setBackgroundDrawable(
                themeManager.getDrawable("call_log_filter_radio_bg"));
        findViewById(R.id.ringonce).setBackgroundDrawable(
                themeManager.getDrawable("call_log_filter_radio_bg"));
        findViewById(R.id.all).setBackgroundDrawable(
                themeManager.getDrawable("call_log_filter_radio_bg"));
        findViewById(R.id.all_divider).setBackgroundDrawable(
                themeManager.getDrawable("call_log_filter_divider_bg"));
        findViewById(R.id.missed_divider).setBackgroundDrawable(
                themeManager.getDrawable("call_log_filter_divider_bg"));
        findViewById(R.id.noname_divider).setBackgroundDrawable(
                themeManager.getDrawable("call_log_filter_divider_bg"));
        Drawable bgDrawable = themeManager.getDrawable("call_log_filter_bg_checked");
        // 高亮当前选中的过滤项
        switch (AppSettings.getCallLogFilter()) {
            case MISSED:
                findViewById(R.id.missed).setBackgroundDrawable(bgDrawable);
                break;
            case NONAME:
                findViewById(R.id.noname).setBackgroundDrawable(bgDrawable);
                break;
            case RINGONCE:
                findViewById(R.id.ringonce).setBackgroundDrawable(bgDrawable);
                break;
            // ALL and any other value fall back to highlighting the all item.
            default:
                findViewById(R.id.all).setBackgroundDrawable(bgDrawable);
                break;
        }
    }

    // 把菜单显示到指定位置
    public void showAt(View view) {
        int[] off = new int[2];
        // 获取view的当前位置
        view.getLocationOnScreen(off);

        // 生成rect指定位置，显示在按钮下方
        Rect rect = new Rect(off[0], off[1], off[0] + view.getWidth(), off[1]
                + view.getHeight());
        // The popup's top-left goes at the anchor's bottom-left; an anchor at (40, 100) on screen
        // with height 60 gives x 40, y 160.
        int x = rect.left, y = rect.bottom;
        // Repainted on every show because the stored filter may have changed since the popup was
        // last open.
        refreshState();
        // Gravity 0 is no gravity, so x and y place the popup's top-left corner.
        popupWindow.showAtLocation(view, 0, x, y);
    }

    @Override
    public void onClick(View v) {
        // Only posts the chosen filter; the highlight is recomputed from AppSettings on the next
        // showAt.
        switch (v.getId()) {
            case R.id.ringonce:
                EventCenter.INSTANCE.post(CallLogFilterChangeEvent.create(CallLogFilter.RINGONCE));
                break;
            case R.id.all:
                EventCenter.INSTANCE.post(CallLogFilterChangeEvent.create(CallLogFilter.ALL));
                break;
            case R.id.missed:
                EventCenter.INSTANCE.post(CallLogFilterChangeEvent.create(CallLogFilter.MISSED));
                break;
            case R.id.noname:
                EventCenter.INSTANCE.post(CallLogFilterChangeEvent.create(CallLogFilter.NONAME));
                break;
        }
        // Runs for any click, including ids not matched above.
        popupWindow.dismiss();
    }
}
