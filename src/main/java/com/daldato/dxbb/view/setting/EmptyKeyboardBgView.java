/*
 * Setting entry that restores the default keyboard background when tapped. It clears the stored
 * background path, posts the keyboard-background action and confirms with a short toast.
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.R;
import com.daldato.dxbb.action.KeyboardBgAction;

public class EmptyKeyboardBgView extends RelativeLayout implements View.OnClickListener {

    public EmptyKeyboardBgView(Context context) {
        super(context);
    }

    public EmptyKeyboardBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyKeyboardBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cleared before the post, so any receiver that reads AppSettings on this event sees no
        // custom path.
        AppSettings.setKeyboardBgPath(null);
        ActionRouter.bus.post(KeyboardBgAction.getAction());
        Toast.makeText(getContext(), R.string.toast_keybaordbg_restore_success, Toast.LENGTH_SHORT)
                .show();
    }

}
