/*
 * Abstract base for number-list screens such as the black list: it shows a manual-input button and
 * an add-from-contacts button, installs the adapter returned by createAdapter, and routes both
 * buttons through this fragment's onClick. Entries come from typing, from a contact with one
 * number, or from a choice among a contact's numbers. All of them pass through the addItem
 * override, which normalizes with IpDialUtils.normalizeNumber before the adapter's duplicate check
 * and save.
 */
package com.daldato.dxbb.ipdial;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.baidu.diting.ui.widget.CustomDialogUtils;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.utils.DbUtils;

import java.util.List;

public abstract class IpDialNumberSettingFragment extends IpDialListSettingFragment implements
        View.OnClickListener {

    /**
     * Lets onActivityResult tell this fragment's contact pick apart from other results.
     */
    private static final int REQUEST_CODE_PICK_CONTACT = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Resources res = getResources();
        showDoubleButtons(res.getDrawable(R.drawable.ip_icon_input_selector),
            res.getText(R.string.setting_ip_dial_manual_input_hints), res
                .getDrawable(R.drawable.ip_icon_add_from_contact_selector),
            res.getText(R.string.setting_ip_dial_add_from_contacts_hints));

        setListAdapter(createAdapter());

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Must return an IpDialListSettingAdapter or a subclass, since setListAdapter casts to that
     * type.
     */
    protected abstract BaseAdapter createAdapter();

    private void showManualInputDialog() {
        CustomDialogUtils.showInputDialog(getActivity(),
            R.string.setting_ip_dial_number_list_manual_title, R.string.ok,
            R.string.cancel,
            R.string.setting_ip_dial_number_list_manual_hint,
            InputType.TYPE_CLASS_NUMBER, null, true, null,
            new CustomDialogUtils.OnInputButtonClickListener() {

                @Override
                public void onClickOk(DialogInterface dialog, int which,
                        String text) {
                    // Blank input is ignored; anything else is normalized and added.
                    if (!TextUtils.isEmpty(text)) {
                        addItem(text);
                    }
                }

                @Override
                public void onClickCancel(DialogInterface dialog, int which,
                        String text) {
                }
            });
    }

    private void pickContact() {
        // Any exception from starting the picker, such as no app handling the pick intent, shows a
        // toast instead.
        try {
            Intent pickIntent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(
                    pickIntent,
                    REQUEST_CODE_PICK_CONTACT);
        } catch (Exception e) {
            Toast.makeText(
                    getActivity(), getResources().getString(
                            R.string.toast_message_of_no_contact_app),
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The contact id is parsed from the last path segment of the returned URI, and the
                // contact is then loaded for its numbers.
                final long contactId = ContentUris.parseId(data.getData());
                ContactModel c = DbUtils.getContact(getActivity(), contactId);
                if (c != null) {
                    final List<String> numbers = c.getNumbers();
                    int size = numbers.size();
                    // No numbers adds nothing, one number is added directly, and two or more open
                    // a choice dialog.
                    if (size == 0) {
                        // No numbers
                    } else if (size == 1) {
                        addItem(numbers.get(0));
                    } else {
                        showNumberChoiceDialog(numbers);
                    }
                }
            }
        }
    }

    private void showNumberChoiceDialog(final List<String> numbers) {
        new DialerAlertDialog.Builder(getActivity()).setTitleResource(
            R.string.setting_ip_dial_select_numbers).showSingleChoiceItems(
            numbers.toArray(new String[0]), -1,
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addItem(numbers.get(which));
                    dialog.dismiss();
                }
            }).showDialog();
    }

    @Override
    protected void addItem(String item) {
        // Normalizing before the adapter sees the string means its duplicate check compares
        // normalized forms.
        super.addItem(IpDialUtils.normalizeNumber(item));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id because both buttons share this listener; other ids do nothing.
        switch (v.getId()) {
            case R.id.left_button: {
                showManualInputDialog();
                break;
            }
            case R.id.right_button: {
                pickContact();
                break;
            }
        }
    }
}
