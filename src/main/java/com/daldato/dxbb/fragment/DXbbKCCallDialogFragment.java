/*
 * Dialog that offers a KC plugin call, a normal call, or cancel for the number passed in the
 * fragment arguments under "number". A KC call marks KC as used and launches the plugin's call
 * activity by explicit component. A normal call dials, adding an IP prefix when IP dialing is on,
 * and posts a dial event. With no number, the normal-call button instead posts selection and query
 * events for the user's own number and leaves the dialog open.
 */
package com.daldato.dxbb.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.diting.event.DialEvent;
import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.R;
import com.daldato.dxbb.call.CallUtils;
import com.daldato.dxbb.common.log.Logger;
import com.daldato.dxbb.events.NumberQueryEvent;
import com.daldato.dxbb.events.NumberSelectedEvent;
import com.daldato.dxbb.ipdial.IpDialHelper;
import com.daldato.dxbb.model.UserProfile;

/**
 * KC呼叫方式选择弹出框
 *
 */
public class DXbbKCCallDialogFragment extends DialogFragment implements View.OnClickListener {

    private String number;
    private Button kcCallButton;
    private Button noAmalCallButton;
    private Button cancelButton;
    private TextView phoneNumberView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless translucent style, so only the layout's own panel shows over the screen.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments number stays null, which the normal-call path treats like an empty
            // number.
            number = args.getString("number");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the returned view becomes the content of the DialogFragment's
        // own dialog window.
        View view = inflater.inflate(R.layout.dialer_kc_dialog, null, false);
        kcCallButton = (Button) view.findViewById(R.id.kccall);
        kcCallButton.setOnClickListener(this);
        noAmalCallButton = (Button) view.findViewById(R.id.noamalcall);
        noAmalCallButton.setOnClickListener(this);
        phoneNumberView = (TextView) view.findViewById(R.id.phonenum);
        phoneNumberView.setText(number);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        return view;
    }

    private String getOwnNumber() {
        return UserProfile.getInstance(getActivity()).getPhoneNumber();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.kccall:
                AppSettings.setKcCallUsed(true);
                startKcCall(number);
                break;
            case R.id.noamalcall:
                handleNormalCall(number);
                break;
            case R.id.cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    private void startKcCall(String number) {
        try {
            this.dismiss();
            // Explicit component in the plugin package; if it is not installed startActivity
            // throws, and the exception is only logged after the dialog has already closed.
            ComponentName component = new ComponentName("com.daldato.dxbb.plugin.kc", "com.daldato.dxbb.plugin.kc.KCCallActivity");
            Intent intent = new Intent();
            intent.putExtra("number", number);
            intent.setComponent(component);
            startActivity(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void handleNormalCall(String phoneNumber) {
        // Empty or null number: nothing is dialed and the dialog stays up; the own number, when
        // the profile has one, is sent out as events instead.
        if (TextUtils.isEmpty(phoneNumber)) {
            String ownNumber = getOwnNumber();
            if (!TextUtils.isEmpty(ownNumber)) {
                ActionRouter.eventBus.post(NumberSelectedEvent.create(ownNumber));
                ActionRouter.eventBus.post(NumberQueryEvent.create(ownNumber));
            }
        } else {
            String formatPhoneNumber = phoneNumber;
            // With IP dialing enabled the prefix is added first, so CallUtils receives the
            // prefixed number.
            if (IpDialHelper.isEnabled()) {
                formatPhoneNumber = IpDialHelper.addPrefix(phoneNumber);
            }
            this.dismiss();
            CallUtils.call(getActivity(), formatPhoneNumber);
            ActionRouter.eventBus.post(DialEvent.create(false));
        }
    }
}
