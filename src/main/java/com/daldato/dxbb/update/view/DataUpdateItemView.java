/*
 * A settings row for one data update: the constructor inflates the row layout into itself and
 * reads its title from the dataUpdateItem styleable, then onFinishInflate looks up the child views
 * and binds title and state. The row's own view id picks which update object UpdateFactory builds,
 * "location" or "label", both when binding and on every click. The row must therefore carry one of
 * those two ids or getUpdate throws. A click acts on the button's current text: the update label
 * passes the progress bar, button and new icon to the update object, and the cancel label cancels
 * that update.
 */
package com.daldato.dxbb.update.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.R;
import com.daldato.dxbb.update.AbstractDXbbUpdate;
import com.daldato.dxbb.update.UpdateFactory;

/**
 * 数据更新
 * 
 */
public class DataUpdateItemView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "DataUpdateItemView";

    private String title;
    private TextView titleView;
    private TextView summaryView;

    private ProgressBar progressBar;
    private Button actionButton;
    private ImageView newIcon;

    public DataUpdateItemView(Context context) {
        this(context, null);
    }

    public DataUpdateItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataUpdateItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with this as root attaches the layout's children to the row, which is what
        // lets onFinishInflate find them by id.
        View.inflate(context, R.layout.data_update_item_view, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.dataUpdateItem);
        // Index 0 is the first attribute declared in the dataUpdateItem styleable; the value must
        // be read before recycle() returns the array to the shared pool.
        title = typedArray.getString(0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Android calls onFinishInflate only when the row itself is inflated from XML, so a row
        // built in code leaves these fields null and setSummary would then throw.
        actionButton = (Button)findViewById(R.id.button);
        actionButton.setOnClickListener(this);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        titleView = (TextView)findViewById(R.id.title);
        summaryView = (TextView)findViewById(R.id.summary);
        newIcon = (ImageView)findViewById(R.id.new_icon);

        bindTitle();
        bindState();
    }

    /**
     * 绑定元素
     */
    private void bindTitle() {
        // title
        titleView.setText(title);
    }

    /**
     * 绑定状态
     */
    private void bindState() {
        // getId() is this row's id from the enclosing layout, so it must be one of the two ids
        // handled in getUpdate.
        AbstractDXbbUpdate update = getUpdate(getContext(), getId());

        // 非升级状态，不响应事件
        actionButton.setTag(ButtonStatus.LATEST);

        // The summary starts as the update's name; setSummary can replace it later.
        summaryView.setText(update.getUpdateName());

        // 有新升级，响应事件
        if (!TextUtils.isEmpty(update.getUpdateType())) {
            // Reached only when the update reports a non-empty type; otherwise the button keeps
            // the look defined in the layout, and the new icon keeps its layout visibility.
            newIcon.setVisibility(View.VISIBLE);
            actionButton.setText(getResources().getString(R.string.update));
            actionButton.setBackgroundResource(R.drawable.button_selector);
            actionButton.setTextColor(getResources().getColorStateList(R.color.data_update_button_text_selector));
            actionButton.setEnabled(true);
        }
    }

    /**
     * Overrides the update name shown by bindState; usable only after onFinishInflate has set
     * summaryView.
     */
    public void setSummary(String summary) {
        summaryView.setText(summary);
    }

    /**
     * 根据UI的ID，返回不同的升级
     */
    private AbstractDXbbUpdate getUpdate(Context context, int id) {
        String type;
        // Maps the row id to the factory type key: the location row gives "location" and the
        // stranger-number row gives "label".
        switch (id) {
            case R.id.update_loaction_view:
                type = "location";
                break;
            case R.id.update_stranger_number_view:
                type = "label";
                break;
            default:
                // Any other id, for example a row added to a layout without one of these two ids,
                // throws while the row is being bound.
                throw new IllegalArgumentException("invalidate args");
        }

        return UpdateFactory.create(context, type);
    }

    /**
     * 点击事件：点击区域就变状态
     */
    @Override
    public void onClick(View v) {
        AbstractDXbbUpdate update = getUpdate(getContext(), getId());

        // The action is chosen by comparing the button text with the update and cancel strings
        // rather than by the ButtonStatus tag, so any other text makes the click do nothing.
        String text = actionButton.getText().toString();
        if (text.equals(getResources().getString(R.string.update))) {
            if (v.getId() == R.id.update_loaction_view) {
                StatWrapper.event(getContext(), "dx_update_loc", "loc", 1);
            } else if (v.getId() == R.id.update_stranger_number_view) {
                StatWrapper.event(getContext(), "dx_update_num", "stn", 1);
            }
            // The update object receives the row's progress bar, button and new icon.
            update.bindViews(progressBar, actionButton, newIcon);
        } else if (text.equals(getResources().getString(R.string.cancel))) {
            // Reached only while the button shows the cancel string.
            update.cancelUpdate();
        }
    }

    /**
     * 按钮状态
     */
    public enum ButtonStatus {

	/**
	 * 最新状态
	 */
	LATEST,

	/**
	 * 取消状态
	 */
	CANCEL,

	/**
	 * 升级状态
	 */
	UPDATE
    }
}
