/*
 * Shows a personal statistics panel: contact count, call times in minutes, days of use, call
 * counts, report and help counts, and how many recent call log numbers carry a label. onCreateView
 * inflates the layout; onActivityCreated finds the frame through the activity, starts three
 * background tasks and sets the synchronous figures directly. A ChoosePhotoEvent on the widget bus
 * opens a camera/gallery chooser whose result is cropped, rounded and saved to a fixed widget
 * image URI, after which the 2x4 widget store reloads. A BackToPrePageEvent, or a failed camera or
 * crop step, finishes the activity.
 */
package com.daldato.dxbb.widget.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.task.AsyncTask;
import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.MergedCallLogModel;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.dxbb.utils.PhoneLabelUtils;
import com.daldato.dxbb.widget.Widget2x4DataStore;
import com.daldato.dxbb.widget.WidgetUtils;
import com.daldato.dxbb.widget.model.CallStatsModel;
import com.daldato.dxbb.widget.view.WidgetSelfFrame;
import com.daldato.dxbb.widget.view.event.BackToPrePageEvent;
import com.daldato.dxbb.widget.view.event.ChoosePhotoEvent;
import com.squareup.otto.Subscribe;

import java.util.List;

public class WidgetSelfFragment extends BaseFragment {

    /**
     * Argument key read in onActivityCreated; when true it only writes a log line.
     */
    public static final String ENTER_FROM_WIDGET = "enter_from_widget";

    private static final String TAG = "WidgetSelfFragment";

    private static final int REQUEST_CAMERA = 0;

    private static final int REQUEST_CROP = 1;

    private WidgetSelfFrame selfFrame;

    /**
     * Fixed image URI shared by the camera intent, the crop step and the rounding save; it is set
     * in onActivityCreated, before the bus handler that opens the chooser is registered.
     */
    private Uri photoUri;

    private View rootView;

    private EventHandler eventHandler = new EventHandler();

    /**
     * Holds the most recent recognize task so onDestroy can cancel it.
     */
    private HelpRecognizeTask helpRecognizeTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            boolean enterFromWidget = arguments.getBoolean(ENTER_FROM_WIDGET, false);
            if (enterFromWidget) {
                DXbbLog.logError("hhssss", "from widget");
            }
        }

        photoUri = WidgetUtils.getWidgetImageUri("photo_6");
        selfFrame = (WidgetSelfFrame) activity.findViewById(R.id.widget_self_frame);

        loadStats();
    }

    private void loadStats() {
        // Contact count and call statistics load on worker threads and fill the frame later; the
        // values below are set right away.
        new LoadContactsCountTask().execute();
        new LoadCallTimeTask().execute();

        // One is added so the count starts at 1: a getLibAgeDays result of 0 shows 1 day, and 6
        // shows 7.
        long useDays = WidgetUtils.getLibAgeDays() + 1;
        selfFrame.setDialerUseDays(useDays);

        int callCount = CallLogManager.INSTANCE.getCallCount();
        String callCountString = String.valueOf(callCount);
        // A count of exactly 500 is shown as "500+", while any other count, for example 499, is
        // shown as is.
        if (callCount == 500) {
            callCountString += "+";
        }

        selfFrame.setCallCount(callCountString);
        selfFrame.setCallConnectedCount(CallLogManager.INSTANCE.getMergedCallCount());
        selfFrame.setReportCount(Preferences.getReportNumberCount());
        selfFrame.setHelpRecognizeCount(Preferences.getBadgeHelpTypeCount());

        populateFrame(getActivity(), selfFrame);

    }

    /**
     * Public entry that only starts a new recognize task for the given frame, replacing the stored
     * reference to any earlier task.
     */
    public void populateFrame(Context activity, WidgetSelfFrame selfFrame) {
        startHelpRecognizeTask(activity, selfFrame);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_self_view, container, false);
        return rootView;
    }

    private void showPhotoSourceDialog() {
        Resources resources = getActivity().getResources();
        String[] items = {
                resources.getString(R.string.camera), resources.getString(R.string.gallery)
        };

        // No reference or cancel listener is kept for this chooser; either item starts an activity
        // under REQUEST_CAMERA, so both sources reach the crop step.
        new DialerAlertDialog.Builder(getActivity()).setTitleResource(R.string.choose_tips_hints)
                .showItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                startActivityForResult(WidgetUtils.createCameraIntent(photoUri),
                                        REQUEST_CAMERA);
                                break;
                            case 1:
                                startActivityForResult(WidgetUtils.createPickImageIntent(),
                                        REQUEST_CAMERA);
                                break;
                        }
                        dialog.dismiss();

                    }
                }).showDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // A good camera or gallery result is sent to crop with photoUri; any other
                    // result finishes the activity.
                    startActivityForResult(
                            WidgetUtils.createCropIntent(photoUri, data, 1, 1, 500, 500),
                            REQUEST_CROP);
                } else {
                    finishActivity();
                }
                break;
            case REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // On success the image is rounded and saved, a toast confirms it, and the 2x4
                    // store reloads; whether or not the crop succeeded, the activity then
                    // finishes.
                    WidgetUtils.roundAndSaveFile(photoUri);
                    Toast.makeText(getActivity(), R.string.toast_setting_success,
                            Toast.LENGTH_SHORT).show();
                    Widget2x4DataStore.getInstance(getActivity()).reload(false);
                }
                finishActivity();
                break;
        }
    }

    private void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusFactory.widgetBus.register(eventHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusFactory.widgetBus.unregister(eventHandler);
    }

    /**
     * These handlers stay registered only between onResume and onPause.
     */
    public class EventHandler {
        @Subscribe
        public void backToPrePage(BackToPrePageEvent event) {
            finishActivity();

        }

        @Subscribe
        public void choosePhoto(ChoosePhotoEvent event) {
            showPhotoSourceDialog();
        }
    }

    private class LoadContactsCountTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return queryContactsCount(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showContactsCount(result);
        }

        protected Integer queryContactsCount(String... params) {
            Context context = getActivity();
            return DbUtils.getContactCount(context);
        }

        protected void showContactsCount(Integer result) {
            // Skips the update if the fragment detached while the count ran.
            if (!isAdded()) {
                return; // fragment no longer attached
            }

            selfFrame.setContactsCount(result);
        }
    }

    private class LoadCallTimeTask extends AsyncTask<String, Void, CallStatsModel> {
        @Override
        protected CallStatsModel doInBackground(String... params) {
            return queryCallStats(params);
        }

        @Override
        protected void onPostExecute(CallStatsModel result) {
            showCallTimes(result);
        }

        protected CallStatsModel queryCallStats(String... params) {
            CallLogManager manager = CallLogManager.INSTANCE;
            return manager.getCallStatsModel();
        }

        protected void showCallTimes(CallStatsModel result) {
            //convert second to minute
            int inAvg = result.getInAvg();
            int outAvg = result.getOutAvg();
            int inTotal = result.getInTotal();
            int outTotal = result.getOutTotal();

            // Integer division truncates, so 125 seconds shows as 2 minutes and anything under 60
            // shows as 0.
            selfFrame.setCallInTime((inTotal / 60), (inAvg / 60));
            selfFrame.setCallOutTime((outTotal / 60), (outAvg / 60));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRecognizeTask();
    }

    /**
     * cancel gets true only when the task is not yet cancelled, so a first call may interrupt the
     * worker and a repeated call passes false.
     */
    private void cancelRecognizeTask() {
        DXbbLog.logError(TAG, "cancelHelpRecognizeTask");
        if (helpRecognizeTask != null) {
            helpRecognizeTask.cancel(!helpRecognizeTask.isCancelled());
        }
    }

    private void startHelpRecognizeTask(Context context, WidgetSelfFrame selfFrame) {
        DXbbLog.logError(TAG, "startHelpRecognizeTask");
        helpRecognizeTask = new HelpRecognizeTask(context, selfFrame);
        helpRecognizeTask.execute();
    }

    /**
     * On a worker thread, counts the entries on the first page of the call log whose number has a
     * phone label, and writes the count to the frame given at creation.
     */
    private class HelpRecognizeTask extends AsyncTask<Void, Void, Integer> {
        private Context context;
        private WidgetSelfFrame frame;

        private HelpRecognizeTask(Context context, WidgetSelfFrame frame) {
            this.context = context;
            this.frame = frame;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return countRecognizedCalls(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showRecognizeCount(result);
        }

        protected Integer countRecognizedCalls(Void... params) {
            int totalRecognizedNum = 0;
            int pageNum = 1;
            // Only page 1 is read, with true as the second argument, and each entry is cast to
            // MergedCallLogModel; a null list yields 0.
            List<CallLogModel> iterable = CallLogManager.INSTANCE.getCallLogs(pageNum, true);

            if (iterable != null) {
                for (CallLogModel x : iterable) {
                    MergedCallLogModel logModel = (MergedCallLogModel) x;
                    // Cancellation is checked for each entry, so a cancelled task stops early and
                    // returns the count reached so far.
                    if (isCancelled()) {
                        break;
                    }

                    String number = logModel.getNumber();
                    if (PhoneLabelUtils.hasLabel(context, number)) {
                        ++totalRecognizedNum;
                    }
                }
            }

            return totalRecognizedNum;
        }

        protected void showRecognizeCount(Integer result) {
            frame.setRecognizeCount(result);
        }
    }
}
