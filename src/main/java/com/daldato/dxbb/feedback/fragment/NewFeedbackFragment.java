/*
 * Drives the form for a new feedback topic and reports the outcome of submitting it. It does not
 * extend FeedbackBaseFragment and has no paging. Its views are found in the activity once the
 * activity has been created. The client's answer comes through onTopicsLoaded and is passed to the
 * UI thread as a SubmitResultTask. The observer is registered on FeedBackDbHelper.EventBus only
 * between onResume and onPause.
 */
package com.daldato.dxbb.feedback.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldato.dxbb.feedback.FeedBackDbHelper;
import com.daldato.dxbb.feedback.ResId;
import com.daldato.dxbb.feedback.ResLayout;
import com.daldato.dxbb.feedback.ResString;
import com.daldato.dxbb.feedback.view.FeedbackSpinnerFrameView;
import com.daldato.dxbb.feedback.view.NewFeedbackBottomBar;
import com.daldato.dxbb.feedback.view.NewFeedbackFrameView;
import com.daldato.feedback.TopicsListener;

import java.util.ArrayList;

/**
 * 发起新反馈的界面
 * 
 */
public class NewFeedbackFragment extends Fragment implements
        TopicsListener {

    FeedbackSpinnerFrameView spinnerFrame;

    NewFeedbackBottomBar bottomBar;

    NewFeedbackFrameView frameView;

    private NewFeedbackObserver observer = new NewFeedbackObserver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(ResLayout.new_feedback_view,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        FeedBackDbHelper.EventBus.register(observer);
    }

    @Override
    public void onPause() {
        super.onPause();

        FeedBackDbHelper.EventBus.unregister(observer);
    }

    private void initViews() {
        Activity activity = getActivity();
        spinnerFrame = (FeedbackSpinnerFrameView) activity
                .findViewById(ResId.spinner_frame);
        bottomBar = (NewFeedbackBottomBar) activity
                .findViewById(ResId.bottombar);
        frameView = (NewFeedbackFrameView) activity
                .findViewById(ResId.feedback_frame);

        // restore and restoreInputs pair with the save and saveInputs calls in onSubmitFailed.
        spinnerFrame.restore();
        frameView.restoreInputs();

    }

    @Override
    public void onTopicsLoaded(int actionType, int result,
            ArrayList resultList) {

        Activity activity = getActivity();

        if (activity != null) {
            // Only actionType and the result code go to the task; resultList is not used here.
            activity.runOnUiThread(new SubmitResultTask(this, actionType,
                    result));
        }
    }

    /**
     * Touches views and shows a Toast, so it must run on the UI thread, where SubmitResultTask is
     * posted.
     */
    final void onSubmitSuccess() {
        frameView.clearInputs();
        spinnerFrame.reset();

        Toast.makeText(getActivity(),
                ResString.toast_ask_question_success,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Also needs the UI thread. It calls the save counterparts of the restore calls in initViews
     * before showing the failure toast.
     */
    final void onSubmitFailed() {
        frameView.saveInputs();
        spinnerFrame.save();
        Toast.makeText(getActivity(), ResString.toast_ask_question_failed,
                Toast.LENGTH_SHORT).show();
    }
}
