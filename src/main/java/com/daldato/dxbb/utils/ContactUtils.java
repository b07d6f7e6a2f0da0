/*
 * Static helpers that turn a phone number or contact id into an Intent or a dialog for the
 * platform dialer, messaging and contacts apps. Calls go through DualSimManager: in single-SIM
 * mode a plain ACTION_CALL is sent, and otherwise the dual-SIM preference picks a chooser dialog
 * or a SIM slot. Most activity launches go through SystemUtils.startActivitySafely with a toast
 * message for the case where no app handles them, while call and sendSms catch exceptions
 * themselves. The add-contact chooser leads to addContact or insertOrEditContact, and showCallLogs
 * fetches logs from CallLogManager before listing them in a DialerAlertDialog.
 */
package com.daldato.dxbb.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.ToastUtil;
import com.baidu.android.common.utils.SystemUtils;
import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.dualsim.DualSimManager;
import com.baidu.diting.dualsim.models.ISimInterface;
import com.baidu.diting.dualsim.ui.DualCallDialog;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.view.adapter.CallLogDetailAdapter;

import java.util.List;

/**
 * 包含对联系人操作的常用方法：
 * <li>拨打、保存、发送短信、分享名片等
 * 
 */
public class ContactUtils {

    private ContactUtils() {
    }

    /**
     * No exception leaves this method: a SecurityException, such as a missing call permission,
     * becomes a toast, and any other exception is only printed.
     */
    public static void call(Context context, String phoneNumber) {
        try {
            if (!DualSimManager.INSTANCE.isDualMode()) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                // Uri.fromParts encodes the number as the scheme-specific part, so characters such
                // as '#' are escaped instead of being read as a URI fragment.
                intent.setData(Uri.fromParts("tel", phoneNumber, null));
                // FLAG_ACTIVITY_NEW_TASK lets the call start from a context that is not an
                // Activity, such as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.w("dxbb:Call", " - action end time:\t" + System.currentTimeMillis());
                context.startActivity(intent);
            } else {
                // init ISimInterface
                ISimInterface simInterface = DualSimManager.INSTANCE.getSimCard();
                // Preference 0 shows the dual-SIM chooser, 1 dials on slot 0, and any other value,
                // for example 2, dials on slot 1.
                if (Preferences.getDualSimDial() == 0) {
                    // 弹出双卡拨号弹出框
                    DualCallDialog.show(context, phoneNumber);
                } else if (Preferences.getDualSimDial() == 1) {
                    // 使用第一张卡拨打
                    simInterface.directCall(context, phoneNumber, 0);
                } else {
                    // 使用第二张卡拨打
                    simInterface.directCall(context, phoneNumber, 1);
                }
            }
        } catch (SecurityException e) {
            // 没有拨打电话的权限
            Toast.makeText(context, R.string.toast_no_call_permission, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null or empty number does nothing; otherwise an smsto: URI opens a compose screen
     * addressed to the number, and a toast is shown if no messaging app is installed.
     */
    public static void sendSms(Context context, String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phoneNumber, null));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.toast_message_of_no_sms_app_to_send),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加到联系人
     */
    public static void addContact(Context context, String name, String number) {
        // Opens the new-contact editor with the name and phone fields filled in.
        Intent intent = new Intent(Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(Intents.Insert.NAME, name);
        intent.putExtra(Intents.Insert.PHONE, number);
        SystemUtils.startActivitySafely(context, intent, context
                .getString(R.string.toast_message_of_no_contact_app));
    }

    /**
     * True when no broadcast receiver matches the intent; the GET_SIGNATURES flag only changes
     * what each match would report, not whether it matches.
     */
    public static boolean isUnhandled(Context context, Intent intent) {
        return context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_SIGNATURES)
                .isEmpty();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 手动保存联系人
     */
    public static void insertOrEditContact(Context context, String phoneNumber) {
        // ACTION_INSERT_OR_EDIT lets the user pick an existing contact to add the number to, or
        // create a new one.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(Intents.Insert.PHONE, phoneNumber);
        SystemUtils.startActivitySafely(context, intent, context
                .getString(R.string.toast_message_of_no_contact_app));
    }

    /**
     * 查看联系人
     */
    private static void viewContact(Context context, long contactId) {
        // Appends the id to the contacts content URI, so id 42 becomes the contact entry
        // .../contacts/42.
        Uri data = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        SystemUtils.startActivitySafely(context, new Intent(Intent.ACTION_VIEW, data),
                context.getString(R.string.toast_message_of_no_contact_app_to_view));
    }

    public static void viewContactByNumber(Context context, String phoneNum) {
        long contactId = DbUtils.getContactIdByNumber(context, phoneNum);
        // Any negative id from DbUtils is treated as no matching contact.
        if (contactId < 0) {
            showToast(context, context.getString(R.string.toast_contact_not_exist));
        } else {
            viewContact(context, contactId);
        }
    }

    public static void showNumberInfo(Context context, final String number) {
        // The location text for the number is passed as the name that the new-contact choice fills
        // in.
        String numberInfo = FNManager.getInstance(context).getNumberLocation(number);
        showAddContactChooser(context, numberInfo, number, null);
    }

    /**
     * 新建联系人，添加到已有联系人
     */
    public static void showAddContactDialog(Context context, String name, String number) {
        showAddContactChooser(context, name, number, null);
    }

    /**
     * 新建联系人，添加到已有联系人
     */
    public static void showAddContactChooser(final Context context, final String name, final String number,
            DialogInterface.OnDismissListener listener) {
        // With an empty number no dialog appears, so the dismiss listener is never called.
        if (TextUtils.isEmpty(number)) {
            return;
        }

        Resources res = context.getResources();
        // The item order fixes the meaning of "which" below: index 0 creates a new contact and
        // index 1 adds the number to an existing one.
        String[] items = new String[] { res.getString(R.string.contact_add_to_new),
                res.getString(R.string.contact_add_to_exist) };
        DialerAlertDialog dialog = new DialerAlertDialog.Builder(context).setTitleResource(R.string.contact_add_manner)
                .showItems(items, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                addContact(context, name, number);
                                break;
                            case 1:
                                insertOrEditContact(context, number);
                                break;
                            default:
                                break;
                        }
                        // Dismissing after either choice also fires the listener set below.
                        dialog.dismiss();
                    }
                }).getDialog();
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    public static void showCallLogs(Context context, FragmentManager fm, String number) {
        // The stripped number is used only for the emptiness check, while the unstripped number is
        // what gets queried; an input such as "-" strips to empty and shows nothing.
        String phonenum = PhoneNumberUtils.stripSeparators(number);

        if (!TextUtils.isEmpty(phonenum)) {
            CallLogManager callLogManager = CallLogManager.INSTANCE;

            List<CallLogModel> mCallLogDetails = callLogManager.getCallLogsByNumber(1,
                    number, false);
            showCallLogDialog(context, fm, mCallLogDetails);
        }
    }

    private static void showCallLogDialog(Context context, FragmentManager fm, List<CallLogModel> logs) {

        // make sure context exist.
        if (context == null) {
            return;
        }

        // An empty result gives only a toast, with no dialog.
        if (logs.size() == 0) {
            ToastUtil.showToastResId(R.string.call_log_no_record);
        } else {
            CallLogModel logModel = logs.get(0);
            // The title comes from the first log, using its name when present and its number
            // otherwise; a title of "-1" is shown as the unknown-number string.
            String title = logModel.getName() != null ? logModel.getName() : logModel.getNumber();
            if ("-1".equals(title)) {
                title = context.getString(R.string.unknown_number);
            }
            // The dialog lists every returned log through CallLogDetailAdapter and has a single OK
            // button.
            new DialerAlertDialog.Builder(context).setTitleText(title)
                    .showAdapter(new CallLogDetailAdapter(context, logs), null)
                    .putPositiveButtonRes(R.string.call_log_detail_ok, null)
                    .getDialog().show();
        }
    }

    /**
     * 复制到剪贴板
     */
    public static void copyToClipboard(Context context, String numberToCopy) {
        if (!TextUtils.isEmpty(numberToCopy)) {
            // API levels above 10 use android.content.ClipboardManager and older ones use
            // android.text.ClipboardManager; both receive plain text, and the success toast
            // follows either path.
            if (Build.VERSION.SDK_INT > 10) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(numberToCopy);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(numberToCopy);
            }

            showToast(context, context.getString(R.string.toast_copy_success));
        }
    }

    /**
     * Opens the contact with this id under the given action (e.g. edit), for a result.
     */
    public static void startContactActivityForResult(Activity activity, long contactId,
            int requestCode, String action) {
        // The action is applied to the contact's content URI, and the result comes back to the
        // activity under requestCode.
        Intent intent = new Intent(action, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));
        SystemUtils.startActivityForResultSafely(activity, intent, requestCode, "打开联系人失败");
    }

    /**
     * 分享名片
     */
    public static void shareCard(Context context, String number, String name) {
        // Nothing is shared when both values are empty.
        if (TextUtils.isEmpty(number) && TextUtils.isEmpty(name)) {
            return;
        }

        // The body is the number, a colon, then the name: number "10086" with name "A" gives
        // "10086:A", an empty number gives "A", and an empty name gives "10086:".
        String finalName = TextUtils.isEmpty(number) ? "" : (number + ":");
        String finalphone = TextUtils.isEmpty(name) ? "" : name;
        String body = finalName + finalphone;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", body);
        // The vnd.android-dir/mms-sms type opens a message composer, which reads the text from the
        // sms_body extra.
        intent.setType("vnd.android-dir/mms-sms");
        SystemUtils.startActivitySafely(context, intent, "发送名片失败");
    }
}
