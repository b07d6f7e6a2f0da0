/*
 * Full-screen focusable popup that shows a name and a formatted phone number and offers to call
 * it. The constructor inflates the dialog layout and wires every listener, and show centers the
 * popup over the anchor view's window. The call button dismisses the popup, logs a stat event when
 * a source tag was given, then starts the call. A touch on the content view outside the call
 * button dismisses the popup, and so do BACK and MENU.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.android.common.utils.Utils;
import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.R;
import com.daldato.dxbb.utils.ContactUtils;

public class FNDialerPopup {
    private PopupWindow popupWindow;
    private TextView titleView;
    private TextView numberView;
    private View callButton;
    private View anchor;
    /**
     * Stat event id; an empty or null value turns off logging when the call button is pressed.
     */
    private String source = "";

    public FNDialerPopup(Context context, View view, String number, String name,
                            String stat) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.diting_dialog_phone_call,
                null);
        // Match-parent size makes the popup cover the window, and the last argument makes it
        // focusable so it can receive key events.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        titleView = (TextView) contentView.findViewById(R.id.title);
        numberView = (TextView) contentView.findViewById(R.id.number);
        callButton = contentView.findViewById(R.id.call);
        titleView.setText(name);
        numberView.setText(Utils.formatPhoneNumber(number));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        anchor = view;
        source = stat;

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the call starts, so the popup does not remain on screen behind
                // the dialer.
                popupWindow.dismiss();
                if (!TextUtils.isEmpty(source)) {
                    StatWrapper.event(v.getContext(), source, "data", 1);
                }
                ContactUtils.call(v.getContext(), number);
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {
            private long lastKeyTime = 0;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only MENU is reported as consumed; BACK dismisses the popup but returns false,
                // so that key event still propagates.
                boolean isConsumed = false;
                long now = System.currentTimeMillis();
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Ignore menu presses repeated within 200 ms
                    if (lastKeyTime == 0 || now - lastKeyTime > 200) {
                        popupWindow.dismiss();
                    }
                    // Updated on every press, ignored ones included, so steady repeats stay
                    // ignored. Example: presses at 0, 150 and 300 ms. The first dismisses because
                    // lastKeyTime is 0, the press at 150 ms is within 200 ms of it, and the press
                    // at 300 ms is within 200 ms of the one at 150 ms.
                    lastKeyTime = now;
                    isConsumed = true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    popupWindow.dismiss();
                }
                return isConsumed;
            }

        });
    }

    public void show() {
        // Centered on the anchor's window with zero offsets; the anchor only supplies the window.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

}
