/*
 * Static helpers for skinning views. Each looks up a drawable or color by id in the Resources it
 * is given and applies it to a view. If that Resources object lacks the id, the NotFoundException
 * is swallowed and the view keeps its old look.
 */
package com.baidu.android.theme;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.debug.DebugLog;

/**
 * 带有辅助Skin工具
 */
public class ThemeUtil {

    public static void logThemeSwitch(String info) {
        DebugLog.debug("Theme:" + info + "换肤");
    }

    /**
     * 设置指定ID的背景图片
     */
    public static void setViewBackground(Resources res, View view, int drawableId, String subClassInfo) {
        try {
            // setBackgroundDrawable is the older name of setBackground and works on every API
            // level.
            view.setBackgroundDrawable(res.getDrawable(drawableId));
        } catch (Resources.NotFoundException e) {
        }
    }

    /**
     * 为给定的TextView设置图片指定ID的绘图
     */
    public static void setTextViewDrawable(Resources res, TextView tv, int drawableId, String subClassInfo) {
        try {
            // Places the drawable on the left at its intrinsic size and clears the top, right and
            // bottom drawables.
            tv.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(drawableId), null, null, null);
        } catch (Resources.NotFoundException e) {
        }
    }

    /**
     * 设置指定ID的图片到ImageView
     */
    public static void setImageViewDrawable(Resources res, ImageView iv, int drawableId, String subClassInfo) {
        // Logs the view id together with the caller's label before the lookup.
        DebugLog.debug("ThemeUtil:" + iv.getId()+subClassInfo);
        try {
            iv.setImageDrawable(res.getDrawable(drawableId));
        } catch (Resources.NotFoundException e) {
        }
    }

    /**
     * 设置指定ID背景颜色
     */
    public static void setViewBackgroundColor(Resources res, View view, int colorId) {
        try {
            // A missing color id throws here, before any change, so the old background stays.
            int color = res.getColor(colorId);
            view.setBackgroundDrawable(new ColorDrawable(color));
        } catch (Resources.NotFoundException e) {

        }
    }

    /**
     * 设置TextView字体颜色ID
     */
    public static void setTextViewColor(Resources res, TextView textView, int colorId) {
        try {
            // Uses a ColorStateList, so state-dependent colors from the theme (pressed, disabled)
            // are kept. A plain color resource works too.
            textView.setTextColor(res.getColorStateList(colorId));
        } catch (Resources.NotFoundException e) {

        }
    }
}
