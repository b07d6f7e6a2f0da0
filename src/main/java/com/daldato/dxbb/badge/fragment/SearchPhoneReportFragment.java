/*
 * Shows a ranked list of reported numbers from PhoneLabelDatabase and reacts to search and
 * rank-click events. LoadDataTask runs the query and hands the cursor to a CursorAdapter. The
 * fragment keeps that cursor and closes it in onDestroy. While resumed, EventHandler is registered
 * on the global bus. A search event opens the number-search activity with a bundle, and a
 * rank-item click offers to add that number to the black list unless it is already there.
 */
package com.daldato.dxbb.badge.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.IOUtils;
import com.baidu.android.task.AsyncTask;
import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.PhoneLabelDatabase;
import com.daldato.dxbb.badge.model.PhoneReportedRankModel;
import com.daldato.dxbb.badge.view.PhoneReportedRankListItemView;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.dialog.DialerDialogFragment;
import com.daldato.dxbb.event.RankItemClickEvent;
import com.daldato.dxbb.event.SearchStrangeNumberEvent;
import com.daldato.dxbb.findnumber.FNFragmentActivity;
import com.daldato.dxbb.findnumber.PTCFrontRestService;
import com.daldato.dxbb.firewall.FirewallManager;
import com.daldato.dxbb.firewall.FirewallProviderManager;
import com.squareup.otto.Subscribe;

public class SearchPhoneReportFragment extends BaseFragment {

    private static final String TAG = "BadgeSearchReportFragment";

    /**
     * Set only by displayCursor after a non-null query result; closed in onDestroy.
     */
    private Cursor cursor;
    private RelativeLayout rankFrame;
    private ListView rankList;

    private EventHandler eventHandler = new EventHandler();

    /**
     * Adapter with automatic requery off; each row is inflated from the rank item layout and
     * filled from the current cursor row through PhoneReportedRankModel.
     */
    private class Top10ListAdapter extends CursorAdapter {

        private LayoutInflater inflater;

        public Top10ListAdapter(Context context, Cursor cursor) {
            super(context, cursor, false);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The cast requires the root of the rank item layout to be a
            // PhoneReportedRankListItemView.
            PhoneReportedRankListItemView itemView = (PhoneReportedRankListItemView) view;
            itemView.bind(PhoneReportedRankModel.fromCursor(cursor));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = inflater.inflate(R.layout.badge_rank_list_item_view, parent, false);
            return view;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.badge_search_report_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        rankFrame = (RelativeLayout) activity.findViewById(R.id.report_rank_frame);
        rankList = (ListView) rankFrame.findViewById(R.id.rank_list);
        // The query runs once per onActivityCreated; onResume does not reload it, so the list can
        // go stale while the fragment stays alive.
        new LoadDataTask(rankList, activity).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusFactory.globalBus.register(eventHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DXbbLog.logError(TAG, "onDestroy");
        IOUtils.closeQuietly(cursor);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusFactory.globalBus.unregister(eventHandler);
    }

    /**
     * doInBackground returns loadCursor's query result, and onPostExecute passes it to
     * displayCursor, which attaches it to the list.
     */
    class LoadDataTask extends AsyncTask<Void, Void, Cursor> {

        private ListView listView;
        private Activity activity;

        public LoadDataTask(ListView listView, Activity activity) {
            this.listView = listView;
            this.activity = activity;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            return loadCursor(params);
        }

        @Override
        protected void onPostExecute(Cursor c) {
            displayCursor(c);
        }

        protected Cursor loadCursor(Void... params) {
            return PhoneLabelDatabase.getInstance(activity).queryReportedRank();
        }

        protected void displayCursor(Cursor cursor) {
            // A null result leaves the list without an adapter and the stored cursor unchanged.
            if (cursor != null) {
                SearchPhoneReportFragment.this.cursor = cursor;
                listView.setAdapter(new Top10ListAdapter(activity, cursor));
            }
        }
    }

    public class EventHandler {

        @Subscribe
        public void searchNumber(SearchStrangeNumberEvent event) {
            // Empty numbers are ignored. Otherwise the bundle carries the number as title, type
            // "poi", a suggest URL built from "/searchv3/poi", the number and "report", and source
            // "report", all under the key "bundle".
            if (!TextUtils.isEmpty(event.getNumber())) {
                FragmentActivity activity = getActivity();
                Intent intent = new Intent(activity, FNFragmentActivity.class);
                Bundle b = new Bundle();
                b.putString("INTENT_EXTRA_CATEGORY_TITLE", event.getNumber());
                b.putString("INTENT_EXTRA_CATEGORY_TYPE", "poi");
                b.putString("INTENT_EXTRA_CATEGORY_URL",
                        PTCFrontRestService.getInstance(getActivity()).
                                buildSuggestUrl("/searchv3/poi", event.getNumber(), "report"));
                b.putString("INTENT_ACTION_SOURCE", "report");
                intent.putExtra("bundle", b);
                startActivity(intent);
            }
        }

        @Subscribe
        public void onRankItemClick(RankItemClickEvent event) {
            final String key = event.getKey();
            // A number already in the black store only gets a toast. Otherwise a confirmation
            // dialog shows the key in its message, and its positive button adds the key with the
            // event's value as label.
            if (FirewallManager.isInBlackStore(key)) {
                Toast.makeText(getActivity(), R.string.toast_have_add_to_black_list, Toast.LENGTH_SHORT).show();
            } else {
                final String value = event.getValue();
                String message = getString(R.string.dialog_message_add_to_black_list);

                DialerAlertDialog dialog = new DialerAlertDialog.Builder(getActivity())
                        .setTitleResource(R.string.add_to_black_list)
                        .setMessageText(String.format(message, key))
                        .putPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addToBlackList(key, value);
                            }
                        })
                        .putNegativeButtonRes(R.string.cancel, null)
                        .getDialog();
                // The dialog is shown through DialerDialogFragment under the tag "dialog".
                new DialerDialogFragment(dialog).show(getFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Adds the number with its label through FirewallProviderManager, then shows the success
     * toast.
     */
    private void addToBlackList(String key, String customLabel) {
        FirewallProviderManager.addBlack(getActivity(), key, customLabel);
        Toast.makeText(getActivity(), R.string.toast_add_to_block_list_success, Toast.LENGTH_SHORT).show();
    }
}
