/*
 * Vertical container that puts a title view first and groups the DefaultPreference rows declared
 * inside it. At inflation it records its direct DefaultPreference children. setEnabled pushes the
 * state to the title and to each recorded row. refreshChildren first takes the enabled state from
 * a stored boolean when enabledKey is set, then asks each row to refresh.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.android.storage.DFPreferenceManager;
import com.daldato.dxbb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动处理enabled状态的容器<br />
 *  <u>Style Example:</u><br />
 * <pre>
 * &lt;declare-styleable name="preferenceCategory"&gt;
 *     &lt;attr name="title" format="string" /&gt;
 *     &lt;attr name="enabledKey" format="string" /&gt;
 *     &lt;attr name="defaultEnabled" format="boolean" /&gt;
 * &lt;/declare-styleable&gt;
 * </pre>
 * <ul>
 * <li><b>title</b> 标题
 * <li><b>enabledKey</b> 使该容器组件变为enabled的Key，多个PreferenceCategory可以使用同一个enabledKey，从而实现同时可用
 * <li><b>defaultEnabled</b> enabledKey的默认值。当enabled为true时，容器中的组件可用
 * </ul>
 */
public class PreferenceCategory extends LinearLayout {

    /**
     * Filled once in onFinishInflate; rows added later in code are not tracked.
     */
    private List<DefaultPreference> children = new ArrayList<DefaultPreference>();

    private PreferenceCategoryTitle titleView;

    private String title;

    private String enabledKey;

    private boolean defaultEnabled;

    public PreferenceCategory(Context context) {
        this(context, null);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indexes: 0 is the title, 2 the enabledKey and 3 defaultEnabled, which is false
        // when absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.preferenceCategory);
        title = ta.getString(0);
        titleView = (PreferenceCategoryTitle) LayoutInflater.from(context).inflate(R.layout.preference_category_title, null);
        enabledKey = ta.getString(2);
        defaultEnabled = ta.getBoolean(3, false);
        ta.recycle();

        // Added in the constructor, before the XML children are inflated and appended, so the
        // title stays at index 0.
        addView(titleView, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The title view was fully inflated in the constructor, so its inner TextView is already
        // bound here.
        titleView.setCategoryTitle(title);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof DefaultPreference) {
                children.add((DefaultPreference) child);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        for (DefaultPreference child : children) {
            child.setEnabled(enabled);
        }
    }

    public void refreshChildren() {
        if (!TextUtils.isEmpty(enabledKey)) {
            // With no enabledKey, the current enabled state is left as it is; categories that
            // share a key switch together.
            setEnabled(DFPreferenceManager.getBoolean(enabledKey, defaultEnabled));
        }

        for (DefaultPreference child : children) {
            child.refresh();
        }
    }
}
