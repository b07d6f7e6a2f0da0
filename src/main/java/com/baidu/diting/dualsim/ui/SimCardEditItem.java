/*
 * A row that shows a SIM card's operator icon and name and switches between a view mode and an
 * edit mode. View mode shows the TextView and an edit icon. Edit mode shows the EditText, a check
 * icon, an edit background and the soft keyboard. init inflates the layout, binds the views and
 * starts in view mode. Leaving edit mode copies the EditText text into the TextView and reports it
 * to the NameChangeListener, and every switch is reported to the ModeChangeListener.
 */
package com.baidu.diting.dualsim.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.Operator;

import java.lang.reflect.Field;

public class SimCardEditItem extends LinearLayout implements View.OnClickListener {
    public static final int MAX_CHAR_COUNT = 4;

    /**
     * These colour variants for setData are separate from MODE_EDIT/MODE_VIEW. MODE_GREEN and
     * MODE_EDIT are both 0, so the two sets cannot be told apart by value.
     */
    public static final int MODE_GREEN = 0;
    public static final int MODE_BLUE = 1;

    public interface ModeChangeListener {
        void onModeChange(SimCardEditItem item);
    }

    public interface NameChangeListener {
        void onNameChanged(String name, SimCardEditItem item);
    }

    @InjectView(R.id.iv_icon)
    ImageView mIcon;

    @InjectView(R.id.iv_edit)
    ImageView mModeIcon;

    @InjectView(R.id.et_name)
    EditText mEditName;

    @InjectView(R.id.tv_name)
    TextView mName;

    public static final int MODE_EDIT = 0;

    public static final int MODE_VIEW = 1;

    private int mMode = MODE_VIEW;

    /**
     * Holds the background saved by toEditMode so toViewMode can restore it. It stays null until
     * the first edit, so the toViewMode call during init leaves the background alone.
     */
    private Drawable mBack;

    private int mColorMode;

    private NameChangeListener mListener;

    private ModeChangeListener mModeListener;

    @TargetApi(11)
    public SimCardEditItem(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    public SimCardEditItem(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public SimCardEditItem(Context context) {
        super(context);
        init(context);
    }

    public void setNameChangeListener(NameChangeListener listener) {
        this.mListener = listener;
    }

    public void setModeChangeListener(ModeChangeListener listener) {
        this.mModeListener = listener;
    }

    public void removeModeChangeListener() {
        this.mModeListener = null;
    }

    public void removeNameChangeListener() {
        this.mListener = null;
    }

    /**
     * Sets both views without notifying listeners. A name is only reported when toViewMode runs.
     */
    public void setName(String name) {
        mName.setText(name);
        mEditName.setText(name);
    }

    public String getName() {
        return mName.getText().toString();
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Runs inside each constructor, so both listeners are still null here. The layout must be
     * inflated before ButterKnife.inject can find the views. toViewMode comes last because it
     * reads the bound views.
     */
    private void init(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.simcard_item, this);
        ButterKnife.inject(this);
        mModeIcon.setOnClickListener(this);
        mName.setOnClickListener(this);
        // Uses reflection to set the EditText's private mCursorDrawableRes field to 0. Any
        // failure, such as the field being absent, is printed and the default cursor stays.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            try {
                // 取得光标资源字段
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                // 赋值
                f.set(mEditName, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mEditName.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(MAX_CHAR_COUNT)
                });
        toViewMode();
    }

    @Override
    public void onClick(View view) {
        // The mode icon toggles between modes, and leaving edit mode also hides the keyboard. The
        // name only enters edit mode, since mName is GONE while editing.
        if (view == mModeIcon) {
            if (mMode == MODE_VIEW) {
                toEditMode();
            } else {
                toViewMode();

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        } else if (view == mName) {
            toEditMode();
        }
    }

    @SuppressWarnings("deprecation")
    public void setData(Operator op, int mode) {
        mColorMode = mode;
        // Any operator other than CHINA_MOBILE or CHINA_TELECOM, including null, gets the unicom
        // icon. Any mode other than MODE_BLUE gets the plain icon. For example, (CHINA_TELECOM, 5)
        // gives dual_telecom_icon.
        if (op == Operator.CHINA_MOBILE) {
            if (mColorMode == MODE_BLUE) {
                mIcon.setBackgroundResource(R.drawable.dual_mobile_icon_blue);
            } else {
                mIcon.setBackgroundResource(R.drawable.dual_mobile_icon);
            }
        } else {
            if (op == Operator.CHINA_TELECOM) {
                if (mColorMode == MODE_BLUE) {
                    mIcon.setBackgroundResource(R.drawable.dual_telecom_icon_blue);
                } else {
                    mIcon.setBackgroundResource(R.drawable.dual_telecom_icon);
                }
            } else {
                if (mColorMode == MODE_BLUE) {
                    mIcon.setBackgroundResource(R.drawable.dual_unicom_icon_blue);
                } else {
                    mIcon.setBackgroundResource(R.drawable.dual_unicom_icon);
                }
            }
        }
        updateColorIcon();
    }

    @SuppressWarnings("deprecation")
    public void toEditMode() {
        mEditName.setVisibility(View.VISIBLE);
        mName.setVisibility(View.GONE);
        // Editing starts from the displayed name.
        mEditName.setText(mName.getText());
        mBack = getBackground();
        setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_card_edit));
        mModeIcon.setBackgroundResource(R.drawable.icon_check);
        mMode = MODE_EDIT;
        updateColorIcon();
        mEditName.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even though focus was only requested programmatically.
        inputManager.showSoftInput(mEditName, InputMethodManager.SHOW_FORCED);

        // Places the cursor after the last character so typing appends.
        mEditName.setSelection(mEditName.getText().length());
        if (mModeListener != null) {
            mModeListener.onModeChange(this);
        }
    }

    @SuppressWarnings("deprecation")
    public void toViewMode() {
        // Runs first so the NameChangeListener fires before the ModeChangeListener. It fires even
        // when the text is unchanged.
        updateName();
        mName.setVisibility(View.VISIBLE);
        mEditName.setVisibility(View.GONE);
        mModeIcon.setBackgroundResource(R.drawable.icon_edit);
        if (mBack != null) {
            setBackgroundDrawable(mBack);
        }
        mMode = MODE_VIEW;
        updateColorIcon();
        if (mModeListener != null) {
            mModeListener.onModeChange(this);
        }
    }

    /**
     * The icon is selected exactly while in edit mode.
     */
    private void updateColorIcon() {
        if (mMode == MODE_VIEW) {
            mIcon.setSelected(false);
        } else {
            mIcon.setSelected(true);
        }
    }

    private void updateName() {
        String name = mEditName.getText().toString();
        mName.setText(name);
        if (mListener != null) {
            mListener.onNameChanged(name, this);
        }
    }
}
