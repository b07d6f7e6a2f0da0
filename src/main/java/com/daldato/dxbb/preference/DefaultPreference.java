/*
 * Settings row built on a FrameLayout. The constructor reads attributes, inflates
 * default_preference, adds a top-right new-item tip image, then calls init, which binds the child
 * views and which subclasses extend. Because init runs inside this constructor, subclass overrides
 * run before any subclass constructor body. The tip stays visible until the row is clicked, which
 * stores true under mSetPreferenceKey. setEnabled and notifyDataSetChanged tie the row to a parent
 * PreferenceCategory, which can block enabling and refreshes all its rows.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.storage.DFPreferenceManager;
import com.daldato.dxbb.R;

/**
 * 默认的Preference，带有图标、主标题、副标题和箭头，整行都可点击
 * 
 */
public class DefaultPreference extends FrameLayout implements View.OnClickListener {
    protected ImageView mPreferenceIcon;
    protected TextView mPreferenceTitle;
    protected TextView mPreferenceSummary;
    protected TextView mPreferenceValue;
    protected ImageView mArrow;
    protected CheckBox mToggle;
    protected View mPreferenceEmpty;

    protected Drawable mIcon;
    protected CharSequence mTitle;
    protected CharSequence mSummary;
    protected CharSequence mValue;
    protected String mKey;
    protected String mClassName;
    protected String mPackageName;
    protected String mSetPreferenceKey;

    ImageView mTips;

    public DefaultPreference(Context context) {
        this(context, null);
    }

    public DefaultPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.DefaultPreference);
        // Attribute positions follow the DefaultPreference styleable order, with the icon at index
        // 6 and the tip key at index 7.
        mIcon = a.getDrawable(6);
        mTitle = a.getString(0);
        mSummary = a.getString(1);
        mValue = a.getString(2);
        mKey = a.getString(3);
        mClassName = a.getString(4);
        mPackageName = a.getString(5);
        mSetPreferenceKey = a.getString(7);
        a.recycle();

        LayoutInflater.from(context).inflate(R.layout.default_preference, this, true);

        // Added after inflation, so as a later FrameLayout child it is drawn over the row content.
        mTips = new ImageView(context);
        mTips.setImageResource(R.drawable.icon_new_tips);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(mTips, params);

        // Called last so that findViewById can reach the inflated children.
        init();

    }

    protected void init() {
        mPreferenceIcon = (ImageView) findViewById(R.id.icon);
        mPreferenceIcon.setImageDrawable(mIcon);

        mPreferenceTitle = (TextView) findViewById(R.id.title);
        mPreferenceTitle.setVisibility(VISIBLE);
        mPreferenceTitle.setText(mTitle);

        mPreferenceSummary = (TextView) findViewById(R.id.summary);
        mPreferenceSummary.setText(mSummary);

        mPreferenceValue = (TextView) findViewById(R.id.value);

        mPreferenceValue.setText(mValue);

        mArrow = (ImageView) findViewById(R.id.arrow);
        mArrow.setVisibility(VISIBLE);

        mPreferenceEmpty = findViewById(R.id.empty_right);
        // The right-side spacer is shown only when an icon is set.
        if (mIcon == null) {
            mPreferenceEmpty.setVisibility(View.GONE);
        } else {
            mPreferenceEmpty.setVisibility(View.VISIBLE);
        }

        mToggle = (CheckBox) findViewById(R.id.toggle);

        // The tip shows only when a tip key is set and its stored flag is still false (false when
        // missing), meaning the row has not been clicked yet.
        if (!TextUtils.isEmpty(mSetPreferenceKey)
                && !DFPreferenceManager.getBoolean(mSetPreferenceKey, false)) {
            mTips.setVisibility(VISIBLE);
        } else {
            mTips.setVisibility(GONE);
        }

        setOnClickListener(this);
        setBackgroundResource(R.drawable.ui_preference_item_bg_selector);
    }

    /**
     * 设置icon
     */
    public void setIcon(int res) {
        mPreferenceIcon.setImageResource(res);
    }

    /**
     * 获取Title文字内容
     */
    public CharSequence getTitle() {
        // Returns the displayed text, which setTitle may have changed, not the title attribute.
        return mPreferenceTitle.getText();
    }

    /**
     * 设置Title文字内容
     */
    public void setTitle(CharSequence charSequence) {
        // An empty title collapses the view with GONE.
        if (TextUtils.isEmpty(charSequence)) {
            mPreferenceTitle.setVisibility(View.GONE);
        } else {
            mPreferenceTitle.setVisibility(View.VISIBLE);
        }
        mPreferenceTitle.setText(charSequence);
    }

    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    /**
     * 设置副文字内容
     */
    public void setSummary(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            mPreferenceSummary.setVisibility(View.GONE);
        } else {
            mPreferenceSummary.setVisibility(View.VISIBLE);
        }
        mPreferenceSummary.setText(charSequence);
    }

    public void setSummary(int resid) {
        setSummary(getResources().getString(resid));
    }

    public CharSequence getSummary() {
        return mPreferenceSummary.getText();
    }

    /**
     * 设置显示的值
     */
    public void setValue(CharSequence charSequence) {
        // Unlike title and summary, an empty value uses INVISIBLE, so its space in the row is
        // kept.
        if (TextUtils.isEmpty(charSequence)) {
            mPreferenceValue.setVisibility(View.INVISIBLE);
        } else {
            mPreferenceValue.setVisibility(View.VISIBLE);
        }
        mPreferenceValue.setText(charSequence);
    }

    public void setValue(int resId) {
        setValue(getResources().getString(resId));
    }

    public CharSequence getValue() {
        return mPreferenceValue.getText();
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
    
    public boolean isChecked() {
        return mToggle.isChecked();
    }

    public void setChecked(boolean enable) {
        mToggle.setChecked(enable);
    }

    /**
     * 从配置中获取相应的配置值,需要在子类中实现
     */
    public void refresh() {

    }

    @Override
    public void onClick(View v) {
        // A click clears the tip for good by storing true under the tip key. INVISIBLE keeps its
        // space, and only a newly built row hides it with GONE.
        if (!TextUtils.isEmpty(mSetPreferenceKey)) {
            DFPreferenceManager.putBoolean(mSetPreferenceKey, true);
            mTips.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // 控制Child Preference受Parent Preference的影响
        // 只有Parent Prefrence为Enable时，Child Prefrence才受Key控制
        if (enabled) {
            ViewParent parent = getParent();
            if (parent != null && parent instanceof PreferenceCategory) {
                PreferenceCategory category = (PreferenceCategory) parent;
                if (!category.isEnabled()) {
                    return;
                }
            }
        }

        // Child views are set as well, since View.setEnabled does not pass the state to children.
        super.setEnabled(enabled);
        mArrow.setEnabled(enabled);
        mPreferenceTitle.setEnabled(enabled);
        mPreferenceSummary.setEnabled(enabled);
        mPreferenceValue.setEnabled(enabled);
        mToggle.setEnabled(enabled);
    }

    protected void notifyDataSetChanged() {
        ViewParent parents = getParent();
        // Only a direct PreferenceCategory parent is refreshed; rows anywhere else skip this step.
        if (parents != null && parents instanceof PreferenceCategory) {
            PreferenceCategory category = (PreferenceCategory) parents;
            category.refreshChildren();
        }
    }
}
