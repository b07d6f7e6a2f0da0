/*
 * Takes parallel arrays of names and numbers from the intent and looks up each valid number among
 * the contacts. Where the logged name differs from the current contact name, it rewrites the
 * call-log name. Lookups and updates run through TaskExecutor on the IntentService worker thread,
 * one intent at a time.
 */
package com.daldato.dxbb;

import android.app.IntentService;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.daldato.dxbb.common.util.Logger;
import com.daldato.dxbb.task.TaskExecutor;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.phonelocation.PhoneLocationUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Service to update name of phone number's in CallLog records.
 */
public class UpdateCallLogService extends IntentService {

    /*package*/ static final String[] PROJECTION = { CallLog.Calls._ID, Contacts.DISPLAY_NAME, CallLog.Calls.NUMBER };

    public UpdateCallLogService() {
        super("UpdateCallLogService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String[] names = intent.getStringArrayExtra("extra_names");
        String[] numbers = intent.getStringArrayExtra("extra_numbers");
        // Names and numbers are paired by index, so both arrays must be present and of equal
        // length, or nothing is done.
        if (names == null || numbers == null || names.length != numbers.length) {
            Logger.warn("dxbb.UpdateCallLogService", "invalid arguments");
            return;
        }
        int total = names.length;
        Logger.info("dxbb.UpdateCallLogService", "update call log started " + total);
        // Holds numbers already updated. A number is added only after an update, so a repeated
        // number whose name matched is looked up again. Example: numbers {A, A} with names {X, Y}
        // and contact name Z update A once, then skip the second entry.
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < total; i++) {
            String name = names[i];
            String number = numbers[i];
            if (!PhoneLocationUtil.isValidNumber(number) || set.contains(number)) {
                continue;
            }
            ContactModel contact = lookupContact(number);
            if (!namesEqual(name, contact.getName())) {
                Logger.info("dxbb.UpdateCallLogService", "updating call log number " + number + " from name "
                        + name + " to name " + contact.getName());
                updateCallLogName(number, contact.getName());
                set.add(number);
            }
        }

        Logger.info("dxbb.UpdateCallLogService", "update call log ended");
    }

    /**
     * Null and empty count as equal, so an empty logged name next to a contact with no name causes
     * no update.
     */
    private boolean namesEqual(String s1, String s2) {
        if (TextUtils.isEmpty(s1)) {
            return TextUtils.isEmpty(s2);
        } else {
            return s1.equals(s2);
        }
    }

    private ContactModel lookupContact(String number) {
        String formattedNumber = PhoneLocationUtil.formatNumber(number, AppSettings.getCountryCode());
        LookupTask lookup = new LookupTask(this, formattedNumber);
        QueryTask query = new QueryTask(this);
        ContactModel contact = TaskExecutor.execute(query, lookup);
        // With no match an empty ContactModel is returned. A number with a non-empty logged name
        // and no contact is therefore updated to a null name.
        return contact != null ? contact : new ContactModel(null, null);
    }

    private void updateCallLogName(String number, String name) {
        UpdateTask task = new UpdateTask(this, name, number);
        TaskExecutor.execute(task);
    }
}
