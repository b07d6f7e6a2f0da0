/*
 * Otto subscriber that turns dialer bus events into actions on one MainDialerFragment: it dials
 * through IpDialUtils, ContactUtils or the dual-SIM interface, opens contact, SMS, report, search
 * and settings screens, edits the firewall list and the call-log filter preference, and shows
 * confirmation dialogs whose OK buttons run the fragment's inner clear tasks. Several handlers
 * post follow-up events to EventBusFactory.globalBus or keyboardBus instead of acting directly. A
 * one-touch dial comes back as the CallEvent that call() handles, and an empty call becomes a
 * SetCallNumberEvent plus a SearchEvent. The only state shared by the handlers is the fragment
 * reference, and many of them finish by scheduling the fragment's delayed refresh.
 */
package com.baidu.diting.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.dualsim.DualSimManager;
import com.baidu.diting.dualsim.models.ISimInterface;
import com.baidu.diting.event.KeyboardEvents;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.PhoneReportActivity;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.dialog.DialerDialogFragment;
import com.daldato.dxbb.enums.CallLogFilter;
import com.daldato.dxbb.event.AddContactEvent;
import com.daldato.dxbb.event.ChangeCallLogFilterEvent;
import com.daldato.dxbb.event.ClearCallLogByFiltersEvent;
import com.daldato.dxbb.event.ClearCallLogsEvent;
import com.daldato.dxbb.event.ClearMergedCallLogsEvent;
import com.daldato.dxbb.event.ClearRingOnceCallLogAndAddToBlackListEvent;
import com.daldato.dxbb.event.ClearSearchTextEvent;
import com.daldato.dxbb.event.CopyPhoneNumberEvent;
import com.daldato.dxbb.event.HandleContactEvent;
import com.daldato.dxbb.event.HandleInterceptNumberEvent;
import com.daldato.dxbb.event.OneTouchDialEvent;
import com.daldato.dxbb.event.PlaySoundEvent;
import com.daldato.dxbb.event.ReportStrangeNumberEvent;
import com.daldato.dxbb.event.RestoreCallLogFilterEvent;
import com.daldato.dxbb.event.SearchEvent;
import com.daldato.dxbb.event.SearchStrangeNumberEvent;
import com.daldato.dxbb.event.SendMessageEvent;
import com.daldato.dxbb.event.SendMessageWithContentEvent;
import com.daldato.dxbb.event.SendNameCardEvent;
import com.daldato.dxbb.event.SetCallNumberEvent;
import com.daldato.dxbb.event.ShowAddContactMannerDialogEvent;
import com.daldato.dxbb.event.ShowDefaultDialerSettingEvent;
import com.daldato.dxbb.event.ViewCallLogEvent;
import com.daldato.dxbb.event.ViewContactDetailEvent;
import com.daldato.dxbb.event.ViewContactsEvent;
import com.daldato.dxbb.findnumber.FNFragmentActivity;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.findnumber.PTCFrontRestService;
import com.daldato.dxbb.firewall.FirewallProviderManager;
import com.daldato.dxbb.firewall.FirewallSettingActivity;
import com.daldato.dxbb.fragment.setting.OneTouchDialSettingFragment;
import com.daldato.dxbb.ipdial.IpDialUtils;
import com.daldato.dxbb.model.MergedCallLogModel;
import com.daldato.dxbb.preference.SingleFragmentActivity;
import com.daldato.dxbb.utils.ContactUtils;
import com.daldato.dxbb.view.keyboard.event.ClearEvent;
import com.daldato.phonelocation.PhoneNumberUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

public class DitingDialerFragmentEventHandler {

    /**
     * Fragment that every handler reads its activity, views, sound manager and helper methods
     * from; the constructor sets it and nothing replaces it later.
     */
    private MainDialerFragment dialerFragment;

    public DitingDialerFragmentEventHandler(MainDialerFragment fragment) {
        this.dialerFragment = fragment;
    }

    @Subscribe
    public void setCallNumber(SetCallNumberEvent event) {
        dialerFragment.setSearchTextAndShow(event.getNumber());
    }

    @Subscribe
    public void clearSearchText(ClearSearchTextEvent event) {
        dialerFragment.clearSearchInput();
        // An empty SearchEvent is posted after the input is cleared, so search subscribers get the
        // same empty query the input now holds.
        EventBusFactory.globalBus.post(SearchEvent.of(""));
    }

    @Subscribe
    public void call(KeyboardEvents.CallEvent event) {
        String number = event.getNumber();
        // With no number given, the call key acts as redial: the fragment's latest call number is
        // posted for display and search, and no call is placed. With no latest number nothing
        // happens at all.
        if (TextUtils.isEmpty(number)) {
            String latest = dialerFragment.getLatestCallNumber();
            if (!TextUtils.isEmpty(latest)) {
                EventBusFactory.globalBus.post(SetCallNumberEvent.of(latest));
                EventBusFactory.globalBus.post(SearchEvent.of(latest));
            }

        } else {
            String dialNumber = null;
            // skipIpPrefix skips the IP dial prefix, so the number is dialed exactly as given even
            // when IP dialing is on.
            if (!event.isSkipIpPrefix() && IpDialUtils.isIpDialEnabled()) {
                dialNumber = IpDialUtils.applyIpDial(number);
            } else {
                dialNumber = number;
            }
            // The keypad is cleared over keyboardBus before the call is started, and the delayed
            // refresh is scheduled only after the call has been handed to ContactUtils.
            EventBusFactory.keyboardBus.post(ClearEvent.create());
            ContactUtils.call(dialerFragment.getActivity(), dialNumber);
            dialerFragment.postDelayedRefresh();
        }
    }

    /**
     * Same redial fallback as call(). Here primary picks the SIM instead of skipping the prefix,
     * so the IP prefix is applied whenever IP dialing is enabled.
     */
    @Subscribe
    public void dualSimCall(KeyboardEvents.DualSimCallEvent event) {
        DebugLog.debug("call " + event.getNumber() + " primary: " + event.isPrimary());
        String number = event.getNumber();
        if (TextUtils.isEmpty(number)) {
            String latest = dialerFragment.getLatestCallNumber();
            if (!TextUtils.isEmpty(latest)) {
                EventBusFactory.globalBus.post(SetCallNumberEvent.of(latest));
                EventBusFactory.globalBus.post(SearchEvent.of(latest));
            }
        } else {
            String dialNumber = null;
            if (IpDialUtils.isIpDialEnabled()) {
                dialNumber = IpDialUtils.applyIpDial(number);
            } else {
                dialNumber = number;
            }

            Activity activity = dialerFragment.getActivity();

            // Follows the same order as call(): the keypad is cleared first, then the call is
            // placed on the chosen SIM slot.
            EventBusFactory.keyboardBus.post(ClearEvent.create());

            ISimInterface iSim = DualSimManager.INSTANCE.getSimCard();
            if (null != iSim) {
                // A primary call dials from slot 0, any other from slot 1. With no SIM interface no
                // call is placed, but the keypad is still cleared and the refresh still scheduled.
                iSim.directCall(activity, dialNumber, event.isPrimary() ? 0 : 1);
            }

            // Unlike call(), this path also collapses the tips bar before it schedules the
            // refresh.
            EventBusFactory.globalBus.post(KeyboardEvents.CollapseTipsBarEvent.create(false));

            dialerFragment.postDelayedRefresh();
        }
    }

    @Subscribe
    public void sendMessage(SendMessageEvent event) {
        DebugLog.debug("sendMessage " + event.getNumber());

        // The custom IP dial prefix is stripped, so the SMS is addressed to the number without
        // that prefix.
        String smsNumber = PhoneNumberUtils.stripIpPrefix(event.getNumber(),
                Preferences.getCustomIpDialPrefix());

        ContactUtils.sendSms(dialerFragment.getActivity(), smsNumber);

        // The refresh is scheduled only for confirmed sends.
        if (event.isConfirmed()) {
            dialerFragment.postDelayedRefresh();
        }
    }

    @Subscribe
    public void copyPhoneNumber(CopyPhoneNumberEvent event) {
        DebugLog.debug("copyPhoneNumber " + event.getNumber());
        String number = event.getNumber();

        // An empty number copies nothing and shows no toast.
        if (!TextUtils.isEmpty(number)) {
            ContactUtils.copyToClipboard(dialerFragment.getActivity(), number);

            Toast.makeText(dialerFragment.getActivity(), R.string.toast_copy_success,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void addContact(AddContactEvent event) {
        DebugLog.debug("addContact " + event.getNumber());

        String number = event.getNumber();
        if (!TextUtils.isEmpty(number)) {
            Intent intent;
            // Replace-existing uses ACTION_INSERT_OR_EDIT with the single-contact item type, which
            // lets the user add the number to a contact they pick. Otherwise ACTION_INSERT creates
            // a new contact, and its name is prefilled with the number's location from FNManager.
            if (event.isReplaceExisting()) {
                intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            } else {
                intent = new Intent(android.content.Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                String location = FNManager.getInstance(dialerFragment.getActivity()).getNumberLocation(
                        number);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, location);
            }

            // The phone extra is set in both branches. startActivitySafely is given the
            // no-contact-app message for the case where it cannot open the screen.
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            SystemUtils.startActivitySafely(dialerFragment.getActivity(), intent,
                    dialerFragment.getString(R.string.toast_message_of_no_contact_app));
        }

        // The silent refresh runs even when the number was empty and no screen was opened.
        if (event.isSilent()) {
            dialerFragment.postDelayedRefresh();
        }
    }

    @Subscribe
    public void reportStrangeNumber(ReportStrangeNumberEvent event) {
        // Opens the report screen with a fixed action string; the event's block flag is passed as
        // the is_ringonce extra.
        Intent intent = new Intent(dialerFragment.getActivity(), PhoneReportActivity.class);
        intent.setAction("badge.unreport.aciton");
        intent.putExtra("number", event.getNumber());
        intent.putExtra("is_ringonce", event.isBlock());
        dialerFragment.startActivity(intent);
    }

    @Subscribe
    public void searchStrangeNumber(SearchStrangeNumberEvent event) {
        String number = event.getNumber();
        if (!TextUtils.isEmpty(number)) {
            Activity activity = dialerFragment.getActivity();
            // FNFragmentActivity gets its arguments in a nested Bundle under the "bundle" extra.
            // The bundle is titled with the number and holds the suggest URL that
            // PTCFrontRestService builds for the poi search path, with "report" as the source.
            Intent intent = new Intent(activity, FNFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("INTENT_EXTRA_CATEGORY_TITLE", number);
            bundle.putString("INTENT_EXTRA_CATEGORY_TYPE", "poi");
            bundle.putString("INTENT_EXTRA_CATEGORY_URL", PTCFrontRestService.getInstance(
                    activity).buildSuggestUrl("/searchv3/poi", number,
                    "report"));
            bundle.putString("INTENT_ACTION_SOURCE", "report");
            intent.putExtra("bundle", bundle);
            dialerFragment.startActivity(intent);
        }
    }

    @Subscribe
    public void sendNameCard(SendNameCardEvent event) {
        DebugLog.debug("sendNameCard " + event.getName());

        // The locals are filled as written: name comes from getNumber(), and number comes from
        // getName() after the IP prefix is stripped.
        String name = event.getNumber();

        String number = PhoneNumberUtils.stripIpPrefix(event.getName(),
                Preferences.getCustomIpDialPrefix());

        // When both parts are empty no message is composed, but a silent event still schedules the
        // refresh.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number)) {
            if (event.isSilent()) {
                dialerFragment.postDelayedRefresh();
            }
            return;
        }

        // The body is name plus a colon, then number: name "Ann" and number "555" give "Ann:555",
        // an empty name gives "555", and an empty number gives "Ann:".
        name = TextUtils.isEmpty(name) ? "" : name + ":";
        number = TextUtils.isEmpty(number) ? "" : number;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", name + number);
        // No sms: data is set here, so the messaging screen opens with the body and no recipient.
        intent.setType("vnd.android-dir/mms-sms");
        dialerFragment.startActivity(intent);

        if (event.isSilent()) {
            dialerFragment.postDelayedRefresh();
        }
    }

    @Subscribe
    public void clearCallLogsWithSameNumber(ClearMergedCallLogsEvent event) {
        // A null model does nothing. The model is final so the OK listener can pass it to the
        // fragment's ClearMergedCallLogTask, which runs only after the user confirms; Cancel has
        // no listener.
        final MergedCallLogModel model = event.getModel();
        if (model != null) {
            DebugLog.debug("clearCallLogsWithSameNumber " + event.getModel().getNumber());
            DialerAlertDialog alertDialog = new DialerAlertDialog.Builder(dialerFragment.getActivity())
                    .setTitleResource(R.string.alertdialog_menu_hint)
                    .setMessageResource(R.string.delete_call_log_confirm)
                    .putPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialerFragment.new ClearMergedCallLogTask(model).execute();
                        }
                    })
                    .putNegativeButtonRes(R.string.cancel, null)
                    .getDialog();

            // DialerDialogFragment wraps the built dialog so the fragment manager shows it under
            // the "dialog" tag.
            new DialerDialogFragment(alertDialog).show(dialerFragment.getFragmentManager(), "dialog");
        }
    }

    @Subscribe
    public void clearCallLogFilters(ClearCallLogByFiltersEvent event) {
        dialerFragment.clearInput();
    }

    @Subscribe
    public void clearRingOnceCallLogAndAddToBlackList(ClearRingOnceCallLogAndAddToBlackListEvent event) {
        dialerFragment.confirmAddRingonceToBlacklist();
    }

    @Subscribe
    public void clearAllCallLogsWithSameNumber(ClearCallLogsEvent event) {
        // Separators are stripped so the number is queried in that form; a null result skips the
        // whole handler.
        String number = android.telephony.PhoneNumberUtils.stripSeparators(event.getNumber());
        if (number != null) {
            // The logs are fetched before the dialog appears, and that same list is what
            // ClearAllCallLogsTask deletes on OK. An empty result shows the no-record toast and no
            // dialog.
            final List logList = CallLogManager.INSTANCE.getCallLogsByNumber(
                    1, number, false);
            if (logList.size() == 0) {
                dialerFragment.showNoRecordToast();
            } else {
                DebugLog.debug("clearAllCallLogsWithSameNumber " + number);
                DialerAlertDialog alertDialog = new DialerAlertDialog.Builder(dialerFragment.getActivity())
                        .setTitleResource(R.string.alertdialog_menu_hint)
                        .setMessageResource(R.string.clear_call_log_by_number_confirm)
                        .putPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialerFragment.new ClearAllCallLogsTask(logList).execute();
                            }
                        })
                        .putNegativeButtonRes(R.string.cancel, null)
                        .getDialog();
                new DialerDialogFragment(alertDialog).show(dialerFragment.getFragmentManager(), "dialog");
            }
        }
    }

    @Subscribe
    public void viewCallLogsWithSameNumber(ViewCallLogEvent event) {
        DebugLog.debug("viewCallLogsWithSameNumber " + event.getPhoneNumber());

        // Runs the same stripped-number query as the clear handler and hands the result to the
        // fragment's detail view; an empty number shows nothing.
        String number = android.telephony.PhoneNumberUtils.stripSeparators(event.getPhoneNumber());
        if (!TextUtils.isEmpty(number)) {
            dialerFragment.showCallLogDetail(
                    CallLogManager.INSTANCE.getCallLogsByNumber(1, number, false));
        }
    }

    @Subscribe
    public void playSound(PlaySoundEvent event) {
        DebugLog.debug("playSound " + event.getSoundId());
        dialerFragment.soundManager.playTone(event.getSoundId());
    }

    @Subscribe
    public void oneTouchDial(OneTouchDialEvent event) {
        DebugLog.debug("oneTouchDial " + event.getKey());

        // One-touch dial is ignored while a search longer than one character is being typed:
        // search text "12" blocks it, while "1", or not being in search mode, lets it through.
        if (dialerFragment.dialerView.isSearchMode()
                && dialerFragment.dialerView.getmSearchText().length() > 1) {
            return;
        }

        int key = event.getKey();
        // Key 1 always calls voicemail through a voicemail: URI, whatever is stored for that key.
        if (key == 1) {
            Intent intent = new Intent("android.intent.action.CALL",
                    Uri.parse("voicemail:"));
            dialerFragment.getActivity().startActivity(intent);

        } else {
            String number = Preferences.getOneTouchDialKey(key);
            // An unassigned key opens the one-touch dial settings page in SingleFragmentActivity,
            // which is told the fragment by class name and gets the title in the nested bundle. An
            // assigned key is counted by StatWrapper and posted as a CallEvent, so it is dialed
            // through call(), including IP prefixing.
            if (TextUtils.isEmpty(number)) {
                Intent intent = new Intent(dialerFragment.getActivity(),
                        SingleFragmentActivity.class);
                intent.putExtra("fragment", OneTouchDialSettingFragment.class.getName());
                Bundle bundle = new Bundle();
                bundle.putString("actionbarTitle",
                        dialerFragment.getString(R.string.one_touch_dial_setting_title));
                intent.putExtra("bundle", bundle);
                dialerFragment.startActivity(intent);

            } else {
                StatWrapper.event(dialerFragment.getActivity(),
                        "click_one_touch_dial", "label_click_one_touch_dial", 1);

                EventBusFactory.globalBus.post(KeyboardEvents.CallEvent.create(number));
            }
        }
    }

    @Subscribe
    public void showAddContactMannerDialog(ShowAddContactMannerDialogEvent event) {

        String phoneNumber = event.getPhoneNumber();

        // The number info is always shown; the refresh runs only when the manner flag is true.
        ContactUtils.showNumberInfo(dialerFragment.getActivity(), phoneNumber);

        if (event.getManner() == true) {
            dialerFragment.postDelayedRefresh();
        }
    }

    /*
     * 查看通讯录，打开系统联系人
     */
    @Subscribe
    public void viewContacts(ViewContactsEvent event) {
        // A missing contacts app shows the toast; any other failure is only logged.
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    ContactsContract.Contacts.CONTENT_URI);
            dialerFragment.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(dialerFragment.getActivity(), R.string.toast_no_contacts_app,
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.debug(e.toString());
        }
    }

    @Subscribe
    public void showDefaultDialerSetting(ShowDefaultDialerSettingEvent event) {
        // For this event the handler only posts the collapse of the tips bar.
        EventBusFactory.globalBus.post(KeyboardEvents.CollapseTipsBarEvent.create(false));
    }

    @Subscribe
    public void restoreCallLogFilter(RestoreCallLogFilterEvent event) {
        // Restoring writes ALL as the stored call-log filter, while changeCallLogFilter below
        // stores the filter carried by the event.
        Preferences.setCallLogFilter(CallLogFilter.ALL);
    }

    @Subscribe
    public void changeCallLogFilter(ChangeCallLogFilterEvent event) {
        Preferences.setCallLogFilter(event.getFilter());
    }

    @Subscribe
    public void sendMessageWithContent(SendMessageWithContentEvent event) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.putExtra("sms_body", event.getContent());

        String number = event.getNumber();
        if (!TextUtils.isEmpty(number)) {
            intent.setData(Uri.fromParts("sms", number, null));
        }

        // setDataAndType is used because Intent.setType clears the data. It keeps the sms: URI
        // when a number was given, or null data when none was, while adding the messaging MIME
        // type.
        intent.setDataAndType(intent.getData(), "vnd.android-dir/mms-sms");
        dialerFragment.startActivity(intent);
    }

    @Subscribe
    public void handleContact(HandleContactEvent event) {
        // Allowed numbers go to the add-contact flow with manner false, so no refresh is scheduled
        // there; other numbers open the contact detail, also with false.
        if (event.isAllow()) {
            // 转发为电话联系人处理
            EventBusFactory.globalBus.post(ShowAddContactMannerDialogEvent.create(
                    event.getNumber(), false));
        } else {
            EventBusFactory.globalBus.post(ViewContactDetailEvent.create(event.getNumber(), false));
        }
    }

    @Subscribe
    public void handleInterceptNumber(HandleInterceptNumberEvent event) {
        final String number = event.getNumber();
        final Activity activity = dialerFragment.getActivity();
        // A true intercept flag removes the number from the firewall list and false adds it as
        // black. The same flag picks the success message, and the dialog appears without checking
        // the outcome of either provider call.
        boolean removeFromBlacklist = event.isIntercept();
        if (removeFromBlacklist) {
            FirewallProviderManager.deleteByNumber(activity, number);
        } else {
            FirewallProviderManager.addBlack(activity, number, null);
        }

        new DialerAlertDialog.Builder(activity)
            .setTitleText(number)
            .setMessageResource(removeFromBlacklist ? R.string.toast_delete_from_block_list_success
                    : R.string.toast_add_to_block_list_success)
            .putPositiveButtonRes(R.string.button_text_view, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, FirewallSettingActivity.class);
                    dialerFragment.startActivity(intent);
                }
            })
            .putNegativeButtonRes(R.string.button_text_close, null)
            .showDialog();
    }
}
