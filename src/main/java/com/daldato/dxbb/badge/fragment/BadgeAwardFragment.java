/*
 * An activity that lists badges. onCreate binds the list and the two count views and writes the
 * help count once. Each onResume attaches a new BadgeAdapter, starts a BadgeLoadTask and rewrites
 * the report count. As a result, the report count is refreshed every time the screen returns,
 * while the help count is set only at creation.
 */
package com.daldato.dxbb.badge.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.AppSettings;

public class BadgeAwardFragment extends FragmentActivity {
    private ListView awardList;
    private TextView reportCountView;
    private TextView helpCountView;
    BadgeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.badge_owned_all_badges_frame);
        awardList = (ListView) findViewById(R.id.badge_listview);
        reportCountView = (TextView) findViewById(R.id.badge_report_count);
        helpCountView = (TextView) findViewById(R.id.badge_help_count);
        helpCountView.setText(String.valueOf(AppSettings.getHelpCount()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh adapter replaces the previous one on every resume, before the load task is
        // started.
        adapter = new BadgeAdapter(this, this);
        awardList.setAdapter(adapter);

        new BadgeLoadTask(this).execute();
        reportCountView.setText(String.valueOf(AppSettings.getReportCount()));
    }
}
