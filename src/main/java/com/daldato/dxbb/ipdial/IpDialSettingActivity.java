/*
 * Lets the user pick an IP dial prefix in a dialog hosted by an otherwise empty activity: creating
 * the activity immediately builds and shows the prefix dialog. The SIM operator code selects one
 * of four prefix string arrays, and the prefix stored in AppSettings decides which entry starts
 * checked. A panel under the list opens a second dialog with a phone-type editor prefilled from
 * the same saved prefix. Both dialogs hand their results to separate listener classes, which
 * receive this activity and the prefixes or editor.
 */
package com.daldato.dxbb.ipdial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.CustomDialog;
import com.daldato.dxbb.dialog.DialerDialogFragment;
import com.daldato.dxbb.dialog.DialogBuilder;
import com.daldato.dxbb.enums.Operator;

import java.util.Timer;

/**
 * <p>
 * Activity which shows a dialog for the user to set the IP dial prefix, either by choosing one of
 * the operator's prefixes or by entering one manually.
 *
 */
public class IpDialSettingActivity extends FragmentActivity {

    /**
     * Holds the fragment that hosts the prefix dialog, so the dialog is shown through the support
     * fragment manager.
     */
    DialerDialogFragment DialerDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPrefixDialog();
    }

    /**
     * The operator is derived from TelephonyManager.getSimOperator, so without a recognised SIM
     * every prefix array entry is offered.
     */
    private void showPrefixDialog() {
        String currentPrefix = AppSettings.getIpDialPrefix();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Operator op = parseOperator(tm.getSimOperator());
        final String[] prefixes = getPrefixes(op);

        // Stays -1 when the saved prefix is empty or matches no entry; for example, a saved prefix
        // equal to prefixes[2] starts the dialog with index 2 checked.
        int initialIndex = -1;
        if (!TextUtils.isEmpty(currentPrefix)) {
            for (int i = 0; i < prefixes.length; i++) {
                if (currentPrefix.equals(prefixes[i])) {
                    initialIndex = i;
                    break;
                }
            }
        }

        LayoutInflater inflater = getLayoutInflater();

        // The manual-input row is inflated without a parent and added below the choices; clicking
        // it goes to ManualInputClickListener with this activity.
        View manualPanel = inflater.inflate(R.layout.dialog_text_view, null);
        TextView tv = (TextView) manualPanel.findViewById(R.id.text);
        tv.setText(R.string.setting_ip_dial_prefix_manual_input);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_arrow, 0);
        manualPanel.setOnClickListener(new ManualInputClickListener(this));

        // Show the dialog
        CustomDialog dlg = new DialogBuilder(this)
                .setTitle(R.string.setting_ip_dial_prefix_title)
                .setSingleChoiceItems(prefixes, initialIndex, new PrefixSelectListener(this,
                        prefixes))
                .setView(manualPanel)
                .create();

        // The built dialog is wrapped in a DialerDialogFragment and shown under the tag "dialog";
        // it can be cancelled by the user.
        this.DialerDialogFragment = new DialerDialogFragment(dlg);
        DialerDialogFragment.setCancelable(true);
        DialerDialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Exact string match on the operator code; null or any code not listed here yields
     * Operator.UNKNOWN.
     */
    Operator parseOperator(String simOp) {
        Operator op = Operator.UNKNOWN;
        if (simOp != null) {
            if (simOp.equals("46000") || simOp.equals("46002") || simOp.equals("46007")) {
                op = Operator.CHINA_MOBILE;
            } else if (simOp.equals("46001") || simOp.equals("46006")) {
                op = Operator.CHINA_UNICOM;
            } else if (simOp.equals("46003") || simOp.equals("46005")) {
                op = Operator.CHINA_TELECOM;
            }
        }

        return op;
    }

    /**
     * UNKNOWN, and any other operator without its own case, falls to the default array holding all
     * prefixes.
     */
    String[] getPrefixes(Operator op) {
        int arrayId;
        switch (op) {
            case CHINA_MOBILE:
                arrayId = R.array.ip_prefix_china_mobile;
                break;
            case CHINA_UNICOM:
                arrayId = R.array.ip_prefix_china_unicom;
                break;
            case CHINA_TELECOM:
                arrayId = R.array.ip_prefix_china_telecom;
                break;
            default:
                arrayId = R.array.ip_prefix_all;
                break;
        }

        String[] prefixes = getResources().getStringArray(arrayId);
        return prefixes;
    }

    /**
     * The editor requests focus now and again after 200 ms through a Timer task, since the focus
     * request made while the view is still unattached may not take effect.
     */
    final void showManualInputDialog() {
        View v = getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        EditText et = (EditText) v.findViewById(R.id.text);
        et.setHint(R.string.setting_ip_dial_prefix_manual_hint);
        et.setInputType(InputType.TYPE_CLASS_PHONE);
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();

        // Schedule a delayed focus request on the editor.
        Timer delayedFocusRequester = new Timer();
        delayedFocusRequester.schedule(new FocusRequestTask(this, et), 200);

        // A saved prefix is prefilled and the caret is placed after its last character so the user
        // can keep typing.
        String currentPrefix = AppSettings.getIpDialPrefix();
        if (!TextUtils.isEmpty(currentPrefix)) {
            et.setText(currentPrefix);
            et.setSelection(et.getText().length());
        }

        InputDialogHelper.show(this, getSupportFragmentManager(), v,
                R.string.setting_ip_dial_prefix_manual_title, true,
                new ManualInputConfirmListener(this, et));
    }

}
