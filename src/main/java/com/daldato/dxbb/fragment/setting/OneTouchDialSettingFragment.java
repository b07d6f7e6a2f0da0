/*
 * Assigns phone numbers to one-touch dial slots. A number handed in through the host intent is
 * taken once at start. When a SetOneTouchDialNumberEvent names a slot, that number fills it;
 * otherwise a dialog offers manual entry or a contact pick. A picked contact with one number fills
 * the slot directly, several open a chooser, and none changes nothing. The slot from the latest
 * event is shared state that every later write uses.
 */
package com.daldato.dxbb.fragment.setting;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.diting.commons.BaseFragment;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.ui.widget.CustomDialogUtils;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.preference.event.SetOneTouchDialNumberEvent;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.dxbb.view.setting.OneTouchDialSettingGroup;
import com.squareup.otto.Subscribe;

import java.util.List;

public class OneTouchDialSettingFragment extends BaseFragment {

    private OneTouchDialSettingGroup settingGroup;

    /**
     * Consumed by the first slot event and then nulled, so later events ask for a number instead
     * of reusing it.
     */
    private String pendingNumber;

    /**
     * Set from each event before any dialog opens; manual input, contact results and the chooser
     * all write to this slot.
     */
    private int slot;

    /**
     * A single instance, so the same object is registered in onResume and unregistered in onPause.
     */
    private EventHandler eventHandler = new EventHandler();

    public class EventHandler {

        @Subscribe
        public void setOneTouchDialNumber(SetOneTouchDialNumberEvent event) {
            slot = event.getPosition();
            if (!TextUtils.isEmpty(pendingNumber)) {
                Preferences.setOneTouchDialKey(event.getPosition(), pendingNumber);
                StatWrapper.event(getActivity(), "dx_rapid_setted", "rapid_set", 1);
                pendingNumber = null;
                settingGroup.refreshItems();
            } else {
                showModeDialog();
            }
        }

    }

    /**
     * 传入参数：即将打开快捷拨号设置页面的号码，非空，则直接获取该号码进行设置。
     */
    public static final String numberExtra = "number";

    private static final int requestCode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.one_touch_dial_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settingGroup = (OneTouchDialSettingGroup) getActivity().findViewById(
                R.id.one_touch_dial_setting_group);
        loadPendingNumber();
    }

    /**
     * Overwrites the extra with an empty string, which TextUtils.isEmpty treats the same as absent
     * when the next event arrives.
     */
    private void loadPendingNumber() {
        Intent intent = getActivity().getIntent();
        pendingNumber = intent.getStringExtra(numberExtra);
        intent.putExtra(numberExtra, ""); // prevent to reload when back to
                                          // this fragment
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OneTouchDialSettingFragment.requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri contactUri = data.getData();
                // parseId takes the last path segment of the picked contact URI as the id, so a
                // URI ending in /42 looks up contact 42.
                long contactId = ContentUris.parseId(contactUri);
                ContactModel contact = DbUtils.getContact(getActivity(), contactId);
                if (contact != null) {
                    List<String> numberList = contact.getNumbers();
                    int numberCount = numberList.size();
                    if (numberCount == 0) {
                        // Nothing.
                    } else if (numberCount == 1) {
                        // No refresh here: onActivityResult runs before onResume, whose
                        // refreshItems shows the new number.
                        Preferences.setOneTouchDialKey(slot, numberList.get(0));
                        StatWrapper.event(getActivity(), "dx_rapid_setted", "rapid_set", 1);
                    } else {
                        showNumberChooser(numberList);
                    }
                }
            }
        }
    }

    private void showModeDialog() {
        final String manualInputLabel = getResources().getString(
                R.string.one_touch_dial_manual_input);
        final String[] items = new String[2];
        items[0] = manualInputLabel;
        items[1] = getResources().getString(R.string.one_touch_dial_from_contact);
        DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(getActivity());
        builder.setTitleResource(R.string.one_touch_dial_set_mode_title).showItems(items,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Matches on the label text rather than the index; any item other than the
                        // manual label opens the contact picker.
                        if (TextUtils.equals(items[which], manualInputLabel)) {
                            showNumberInputDialog();
                        } else {
                            try {
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        ContactsContract.Contacts.CONTENT_URI);
                                // Started from the fragment so the result returns to this
                                // fragment's onActivityResult; if no app handles the pick, the
                                // throw is caught and a toast is shown instead.
                                startActivityForResult(intent, requestCode);
                            } catch (Exception ex) {
                                Toast.makeText(
                                        getActivity(),
                                        getString(R.string.toast_message_of_no_contact_app_to_view),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Dismissed in both branches, after the next dialog or the picker has been
                        // started.
                        dialog.dismiss();
                    }
                }).showDialog();
    }

    private void showNumberInputDialog() {
        // The input starts with the slot's current number and uses numeric input; blank or
        // whitespace-only text leaves the slot unchanged.
        CustomDialogUtils.showInputDialog(getActivity(), R.string.one_touch_dial_edittext_dialog_title,
                R.string.ok, R.string.cancel, -1, InputType.TYPE_CLASS_NUMBER,
                Preferences.getOneTouchDialKey(slot), true, null,
                new CustomDialogUtils.OnInputButtonClickListener() {

                    @Override
                    public void onClickOk(DialogInterface dialog, int which,
                            String text) {
                        String number = text.trim();
                        if (!TextUtils.isEmpty(number)) {
                            Preferences.setOneTouchDialKey(slot, number);
                            StatWrapper.event(getActivity(), "dx_rapid_setted", "rapid_set", 1);
                            settingGroup.refreshItems();
                        }
                    }

                    @Override
                    public void onClickCancel(DialogInterface dialog, int which,
                            String text) {
                        // Nothing.
                    }

                });
    }

    /**
     * Passed to toArray, which allocates a right-sized array when the given one is too short; for
     * example, three numbers give a String[3].
     */
    private static final String[] emptyStringArray = new String[0];

    /**
     * Tapping an entry assigns that number at once, closes the dialog and refreshes the group.
     */
    private void showNumberChooser(List<String> numberList) {
        DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(getActivity());
        builder.setTitleResource(R.string.select_one_touch_dial_number).showSingleChoiceItems(
                numberList.toArray(emptyStringArray), -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes numberList in the same order the array was built from.
                        Preferences.setOneTouchDialKey(slot, numberList.get(which));
                        StatWrapper.event(getActivity(), "dx_rapid_setted", "rapid_set", 1);
                        dialog.dismiss();
                        settingGroup.refreshItems();
                    }
                }).showDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusFactory.preferenceBus.register(eventHandler);
        // Also picks up writes made while the screen was away, such as a single-number contact
        // pick.
        settingGroup.refreshItems();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered when paused, so events posted while another screen is in front are not
        // handled here.
        EventBusFactory.preferenceBus.unregister(eventHandler);
    }

}
