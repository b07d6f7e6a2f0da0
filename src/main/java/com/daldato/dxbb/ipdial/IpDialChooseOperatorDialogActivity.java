/*
 * Lets the user pick the IP dial prefix, with dialogs as the activity's only content. onCreate
 * builds a single-choice list of prefixes chosen by the SIM operator, with the stored prefix
 * pre-checked and a manual-input row beneath it. Tapping that row dismisses the list and opens a
 * free-text dialog instead. Choosing a list item, confirming the text or cancelling the text
 * dialog each stores the result where there is one and then calls finish().
 */
package com.daldato.dxbb.ipdial;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.debug.DebugLog;
import com.baidu.diting.ui.widget.CustomDialogUtils;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.dialog.DialerDialogFragment;
import com.daldato.dxbb.enums.Operator;

public class IpDialChooseOperatorDialogActivity extends FragmentActivity {
    /**
     * Held in a field so the manual-input row's click handler, built before this fragment exists,
     * can dismiss it; it is assigned before show(), so it is set by the time that row can be
     * tapped.
     */
    private DialerDialogFragment dialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showChooseOperatorDialog();
    }

    private void showChooseOperatorDialog() {
        String prefix = Preferences.getIpDialPrefix();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string from TelephonyManager picks which prefix array is offered; a null or
        // unrecognised value falls back to the full list.
        final String[] prefixes = getPrefixes(parseOperator(tm
            .getSimOperator()));
        // Stays -1, meaning nothing is pre-checked, when no prefix is stored or the stored one is
        // not in this operator's list; for example, a stored prefix equal to prefixes[2] makes it
        // 2.
        int checkedItem = -1;
        if (!TextUtils.isEmpty(prefix)) {
            for (int i = 0; i < prefixes.length; i++) {
                if (prefix.equals(prefixes[i])) {
                    checkedItem = i;
                    break;
                }
            }
        }

        View view = getLayoutInflater().inflate(R.layout.dialog_text_view, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(R.string.setting_ip_dial_prefix_manual_input);
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_arrow, 0);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An IllegalArgumentException from dismissing is only logged, so the manual-input
                // dialog is still shown.
                try {
                    dialogFragment.dismiss();
                } catch (IllegalArgumentException e) {
                    DebugLog.error("Error dismissing");
                }
                showManualInputDialog();
            }
        });

        DialerAlertDialog dialog = new DialerAlertDialog.Builder(this)
            .setTitleResource(R.string.setting_ip_dial_prefix_title)
            .showSingleChoiceItems(prefixes, checkedItem, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // prefixes is final so this listener can index it; the chosen entry is stored
                    // and the activity closes at once, with no confirm step.
                    Preferences.setIpDialPrefix(prefixes[which]);
                    finish();
                }
            }).applyView(view).getDialog();
        dialogFragment = new DialerDialogFragment(dialog);
        dialogFragment.setFinishOnCancel(true);
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Compares the whole string by equality against fixed code lists, so null or any other string,
     * including a longer or shorter one, yields UNKNOWN.
     */
    Operator parseOperator(String imsi) {
        if (imsi != null) {
            if (imsi.equals("46000") || imsi.equals("46002") || imsi.equals("46007")) {
                // 中国移动
                return Operator.CHINA_MOBILE;
            } else if (imsi.equals("46001") || imsi.equals("46006")) {
                // 中国联通
                return Operator.CHINA_UNICOM;
            } else if (imsi.equals("46003") || imsi.equals("46005")) {
                // 中国电信
                return Operator.CHINA_TELECOM;
            }
        }
        return Operator.UNKNOWN;
    }

    String[] getPrefixes(Operator operator) {
        // Starts at the all-operators array so UNKNOWN, which no case handles, keeps it; only the
        // three named operators switch to their own arrays.
        int resId = R.array.ip_prefix_all;

        switch (operator) {
            case CHINA_MOBILE:
                resId = R.array.ip_prefix_china_mobile;
                break;
            case CHINA_UNICOM:
                resId = R.array.ip_prefix_china_unicom;
                break;
            case CHINA_TELECOM:
                resId = R.array.ip_prefix_china_telecom;
                break;
        }

        return getResources().getStringArray(resId);
    }

    private void showManualInputDialog() {
        // The text field is pre-filled with the current prefix and uses the phone input type.
        CustomDialogUtils.showInputDialog(this,
            R.string.setting_ip_dial_prefix_manual_title, R.string.ok,
            R.string.cancel, R.string.setting_ip_dial_prefix_manual_hint,
            InputType.TYPE_CLASS_PHONE, Preferences.getIpDialPrefix(),
            true, null, new CustomDialogUtils.OnInputButtonClickListener() {

                @Override
                public void onClickOk(DialogInterface dialog, int which, String text) {
                    // The entered text is stored exactly as typed and replaces any prefix chosen
                    // from the list.
                    Preferences.setIpDialPrefix(text);
                    finish();
                }

                @Override
                public void onClickCancel(DialogInterface dialog, int which,
                        String text) {
                    // Cancelling the text dialog also closes the activity and leaves the stored
                    // prefix as it was.
                    finish();
                }
            });
    }
}
