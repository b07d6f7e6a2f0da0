/*
 * Shows the user's marked-number log, or an empty-state frame when the log has no entries, and
 * reloads it each time the fragment resumes or is un-hidden. While resumed, the inner EventHandler
 * is registered on the global bus. It opens modify/delete dialogs for a marked number, schedules a
 * delayed refresh after update events, and opens the block-list screen. The report button posts a
 * tab-change request on the separate badge bus. Refreshes triggered from a worker thread reach
 * updateView through RefreshHandler, which holds the fragment only weakly.
 */
package com.daldato.dxbb.badge.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.AddBlackNumberAtivity;
import com.daldato.dxbb.badge.event.ChangeTabEvent;
import com.daldato.dxbb.badge.event.ModifyMarkedNumberEvent;
import com.daldato.dxbb.badge.view.PhoneReportLogFrameView;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.stranger.view.event.AddToBlackListEvent;
import com.daldato.dxbb.stranger.view.event.ModifyMarkedStrangeNumberEvent;
import com.daldato.dxbb.stranger.view.event.UpdateMarkStrangeNumberEvent;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

public class PhoneReportedFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "BadgeReportedFragment";
    /**
     * The only message code RefreshHandler acts on; any other code is ignored.
     */
    private static final int REFRESH_MESSAGE = 1;

    private LinearLayout noLogFrame;
    private LinearLayout hasReportFrame;
    private PhoneReportLogFrameView reportLogFrame;
    private Button reportBtn;
    private ScrollView reportScrollView;


    // refresh
    private RefreshHandler refreshHandler = new RefreshHandler(this);
    /**
     * A single instance is kept so that onPause unregisters the same object that onResume
     * registered.
     */
    private EventHandler eventHandler = new EventHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.badge_has_reported_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        // Views are looked up through the activity rather than the fragment's own root, so if
        // another view in the activity shared one of these ids, the first match would be used
        // instead.
        reportLogFrame = (PhoneReportLogFrameView) activity.findViewById(R.id.report_log_frame);
        noLogFrame = (LinearLayout) activity.findViewById(R.id.report_no_log_frame);
        hasReportFrame = (LinearLayout) activity.findViewById(R.id.has_report_frame);
        reportBtn = (Button) activity.findViewById(R.id.report_btn);
        reportBtn.setOnClickListener(this);
        reportScrollView = (ScrollView) activity.findViewById(R.id.report_scrollview);
    }

    /**
     * Reloads the log first so getListCount reflects current data, then shows exactly one of the
     * two frames; INVISIBLE keeps the hidden frame's space in the layout.
     */
    public void updateView() {
        reportLogFrame.refresh();
        if (reportLogFrame.getListCount() != 0) {
            noLogFrame.setVisibility(View.INVISIBLE);
            hasReportFrame.setVisibility(View.VISIBLE);
        } else {
            noLogFrame.setVisibility(View.VISIBLE);
            hasReportFrame.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DXbbLog.logError(TAG, "onResume");
        // Events posted while the fragment was paused were not received, so this full refresh
        // catches up on them before registering again.
        updateView();
        scrollToTop();
        EventBusFactory.globalBus.register(eventHandler);
    }

    private void scrollToTop() {
        reportScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        DXbbLog.logError(TAG, "onPause");
        // Pairs with the register call in onResume, so the handler receives events only while the
        // fragment is resumed.
        EventBusFactory.globalBus.unregister(eventHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_btn:
                // Goes on badgeBus rather than globalBus; the listener there is expected to switch
                // to the unreport tab.
                EventBusFactory.badgeBus.post(ChangeTabEvent.create(ChangeTabEvent.TAB_UNREPORT));
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            DXbbLog.logError(TAG, "refreshData");
            updateView();
            scrollToTop();
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive;
     * its looper is that of the thread that constructs the fragment, so updateView runs there
     * instead of on the sender's thread.
     */
    private static class RefreshHandler extends Handler {

        WeakReference<PhoneReportedFragment> fragmentRef;

        RefreshHandler(PhoneReportedFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PhoneReportedFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case REFRESH_MESSAGE:
                    fragment.updateView();
                    break;
            }
        }
    }

    /**
     * Inner, non-static class, so its subscriber methods can reach the fragment's views, resources
     * and activity.
     */
    public class EventHandler {

        @Subscribe
        public void ModifyMarkedStrangeNumber(ModifyMarkedStrangeNumberEvent event) {
            final String number = event.getOldNumber();
            final String customLabel = event.getNewNumber();

            if (customLabel.equals(getResources().getString(R.string.fixed_marked_label_ringonce))) {
                showDeleteOnlyDialog(number, customLabel);
            } else {
                showModifyDeleteDialog(number, customLabel);
            }
        }

        /**
         * One-item dialog: index 0 deletes the entry for this number and label from the log frame.
         */
        private void showDeleteOnlyDialog(final String number, final String customLabel) {
            String[] choices = new String[1];
            choices[0] = getActivity().getResources().getString(R.string.delete_marked_number);

            new DialerAlertDialog.Builder(getActivity())
                    .setTitleResource(R.string.choose_tips_hints)
                    .setItems(choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    reportLogFrame.deleteMarkedNumber(number, customLabel);
                                    break;
                                default:
                                    break;
                            }
                            // Dismissed whichever item was chosen.
                            dialog.dismiss();
                        }
                    }).show();
        }

        private void showModifyDeleteDialog(final String number, final String customLabel) {
            Resources res = getActivity().getResources();
            String[] choices = new String[2];
            choices[0] = res.getString(R.string.modify_marked_number);
            choices[1] = res.getString(R.string.delete_marked_number);

            new DialerAlertDialog.Builder(getActivity())
                    .setTitleResource(R.string.choose_tips_hints)
                    .setItems(choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Posts the number with a ring-once flag of true. In this
                                    // code, PhoneUnreportFragment subscribes to this event; it
                                    // switches to the unreport tab and preselects the number.
                                    EventBusFactory.globalBus.post(
                                            ModifyMarkedNumberEvent.create(number, true));
                                    break;
                                case 1:
                                    reportLogFrame.deleteMarkedNumber(number, customLabel);
                                    break;
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }).show();
        }

        @Subscribe
        public void updateMarkStrangeNumber(UpdateMarkStrangeNumberEvent event) {
            // Waits 50 ms on a new thread, then posts REFRESH_MESSAGE so updateView runs on the
            // handler's looper; if the sleep is interrupted, no refresh happens.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(50);
                        refreshHandler.sendEmptyMessage(REFRESH_MESSAGE);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        @Subscribe
        public void addToBlackList(AddToBlackListEvent event) {
            FragmentActivity activity = getActivity();
            // With no marked numbers in the data store, only a toast is shown; otherwise the
            // block-list activity is started.
            if (MarkedStrangeNumberDataStore.getMarkedNumbers().isEmpty()) {
                Toast.makeText(activity, R.string.toast_add_to_block_list_empty, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(activity, AddBlackNumberAtivity.class);
                startActivity(intent);
            }
        }
    }
}
