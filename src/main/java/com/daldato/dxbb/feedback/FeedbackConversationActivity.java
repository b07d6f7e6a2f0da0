/*
 * Shows FeedbackConversationFragment as the whole content area; that fragment reads the "topic_id"
 * extra from this activity's intent and finishes the activity when it is missing or unknown.
 */
package com.daldato.dxbb.feedback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daldato.dxbb.feedback.fragment.FeedbackConversationFragment;

public class FeedbackConversationActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FeedbackConversationFragment fragment = new FeedbackConversationFragment();

        getSupportFragmentManager().beginTransaction().replace(
                android.R.id.content, fragment).commit();
    }
}
