/*
 * Moves one inflated panel view between a left and a right container, hides both when closed, and
 * keeps the choice in Preferences. panelSide holds -2 before the first apply, -1 for left, 1 for
 * right and 0 for closed. setSide stores a new value, and applySide decides whether the host's
 * reset must run. refresh finds the containers again through the host, so it must be called
 * whenever the host rebuilds its views.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;

public class KeyboardTypePanelController implements View.OnClickListener {
    private ViewGroup leftPanel;

    private ViewGroup rightPanel;

    private View panelView;
    private TextView topButtonText;

    private int panelBackground = R.drawable.keyboard_panel_bg;

    // -2 未初始化，-1 左侧面板，1 右侧面板，0 关闭面板
    private int panelSide = -2;

    private Context context;

    private IKeyboardTypeControl control;

    public KeyboardTypePanelController(Context context, IKeyboardTypeControl control) {
        this.context = context;
        this.control = control;
        createView();
        refresh();
    }

    /**
     * Forcing panelSide to -2 makes applySide treat this as a first apply. The panel is then
     * placed again and control.reset runs, even if the stored side is unchanged.
     */
    public void refresh() {
        leftPanel = (ViewGroup) control.findViewById(R.id.left_panel);
        rightPanel = (ViewGroup) control.findViewById(R.id.right_panel);
        setPanelBackground(panelBackground);
        panelSide = -2;
        applySide(Preferences.getKeyboardTypeValue());
    }

    private void createView() {
        panelView = View.inflate(context, R.layout.keyboard_type_panel_layout, null);
        topButtonText = (TextView) panelView.findViewById(R.id.top_btn_tv);
        panelView.findViewById(R.id.top_btn).setOnClickListener(this);
        panelView.findViewById(R.id.bottom_btn).setOnClickListener(this);
    }

    /**
     * The top button names the current side and shows the opposite side's selector; when the panel
     * is closed (0), the text and icon stay as they were.
     */
    private void updateTopButton() {
        int drawable = 0;
        int resId = 0;
        if (panelSide == -1) {
            resId = R.string.setting_keyboard_type_left_title;
            drawable = R.drawable.single_keyboard_right_selector;
        } else if (panelSide == 1) {
            resId = R.string.setting_keyboard_type_right_title;
            drawable = R.drawable.single_keyboard_left_selector;
        }

        if (resId != 0) {
            topButtonText.setText(resId);
        }

        if (drawable != 0) {
            topButtonText.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources()
                    .getDrawable(drawable), null, null);
        }
    }

    private void applySide(int keyboardType) {
        // A reset is needed on the first apply, or when opening or closing the panel, but not when
        // switching sides: -1 to 1 gives false, while 1 to 0 or 0 to -1 gives true.
        boolean reset = (panelSide == -2)
                || (keyboardType != panelSide && (keyboardType == 0
                        || panelSide == 0));
        panelSide = keyboardType;
        relayout(reset);
    }

    /**
     * 切换键盘
     */
    public void setSide(int side) {
        // An equal side is ignored, so choosing the current mode again neither writes Preferences
        // nor lays the panel out again.
        if (panelSide != side) {
            Preferences.setKeyboardTypeValue(side);
            applySide(side);
        }
    }

    public void setPanelBackground(int resid) {
        panelBackground = resid;
        if (leftPanel != null) {
            leftPanel.setBackgroundResource(panelBackground);
        }
        if (rightPanel != null) {
            rightPanel.setBackgroundResource(panelBackground);
        }
    }

    private void relayout(boolean reset) {
        // A view can have only one parent, so the panel is detached and its old container hidden
        // before it is added to the other side.
        ViewGroup panelParent = (ViewGroup) panelView.getParent();
        if (panelParent != null) {
            panelParent.removeView(panelView);
            panelParent.setVisibility(View.GONE);
        }
        if (panelSide == -1) {
            // Index 0 puts the panel before the left container's other children; on the right side
            // it is appended.
            leftPanel.addView(panelView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            leftPanel.setVisibility(View.VISIBLE);

        } else if (panelSide == 1) {
            rightPanel.addView(panelView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rightPanel.setVisibility(View.VISIBLE);
        } else if (panelSide == 0) {
            leftPanel.setVisibility(View.GONE);
            rightPanel.setVisibility(View.GONE);
        }

        updateTopButton();

        if (reset) {
            control.reset();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_btn) {
            StringBuilder sb = new StringBuilder();
            // The label records the side being left, read before setSide flips it.
            sb.append(panelSide == -1 ? "kb_left_single_type"
                    : "kb_right_single_type");
            StatWrapper.event(context, "kb_single_type", sb.toString(), 1);
            // Negating swaps -1 and 1, which moves the panel to the other side.
            setSide(-panelSide);
        } else if (id == R.id.bottom_btn) {
            setSide(0);
            StatWrapper.event(context, "kb_single_type", "close", 1);
        }
    }
}
