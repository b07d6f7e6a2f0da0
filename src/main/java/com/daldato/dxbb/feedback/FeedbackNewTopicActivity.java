/*
 * Shows NewFeedbackFragment as the whole content area. Each onCreate, including one after the
 * activity is recreated, replaces the content with a fresh fragment.
 */
package com.daldato.dxbb.feedback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daldato.dxbb.feedback.fragment.NewFeedbackFragment;

/**
 * 发起新反馈的界面
 * 
 */
public class FeedbackNewTopicActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NewFeedbackFragment fragment = new NewFeedbackFragment();

        getSupportFragmentManager().beginTransaction().replace(
                android.R.id.content, fragment).commit();
    }
}
