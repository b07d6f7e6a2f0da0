/*
 * Shows firewall log entries as a checkable list with a select-all box and two action buttons. The
 * host creates the fragment through Builder, which sets each button's text resource and click
 * listener directly on the instance. onActivityCreated then wires those listeners into the host
 * activity's views and installs an empty list. The host must call setData before calling refresh,
 * getSelectedItems, selectAll or clearSelection, because those all go through the adapter it
 * creates. Selection is tracked as a set of row positions inside the adapter, so a new setData
 * starts with nothing selected.
 */
package com.daldato.dxbb.firewall;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.R;
import com.daldato.dxbb.firewall.model.FirewallLogsModel;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.utils.DateTimeUtils;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.phonelocation.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class FirewallMultiSelectListFragment extends BaseFragment {

    private ListView listView;
    private int leftButtonTextRes;
    private int rightButtonTextRes;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    /**
     * Null until setData; the select-all listener checks for this so a tap on an empty list does
     * nothing.
     */
    private FirewallMultiSelectListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.firewall_multi_select_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The system recreates this fragment without what Builder set; the host puts a new one in
        // its place.
        if (leftClickListener == null && rightClickListener == null) {
            return;
        }
        Activity activity = getActivity();
        // Views are looked up on the activity rather than on the fragment's own view, so the host
        // layout must contain these ids.
        listView = (ListView) activity.findViewById(R.id.multi_select_list);
        // Placeholder empty list until setData supplies rows; the adapter field stays null
        // meanwhile.
        listView.setAdapter(new FirewallMultiSelectListAdapter(getActivity(), Collections.EMPTY_LIST));
        activity.findViewById(R.id.left_button).setOnClickListener(leftClickListener);
        activity.findViewById(R.id.right_button).setOnClickListener(rightClickListener);

        TextView leftButtonTextView = (TextView) activity.findViewById(R.id.left_button_text);
        leftButtonTextView.setText(leftButtonTextRes);

        TextView rightButtonTextView = (TextView) activity.findViewById(R.id.right_button_text);
        rightButtonTextView.setText(rightButtonTextRes);

        CheckBox checkBox = (CheckBox) activity.findViewById(R.id.select_all_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (adapter == null) {
                    return;
                }
                if (isChecked) {
                    selectAll();
                } else {
                    clearSelection();
                }
            }
        });
    }

    /**
     * Swaps in a new adapter, which drops any previous selection; listView must already be set by
     * onActivityCreated.
     */
    public void setData(List<FirewallLogsModel> items) {
        adapter = new FirewallMultiSelectListAdapter(getActivity(), items);
        listView.setAdapter(adapter);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public List<FirewallLogsModel> getSelectedItems() {
        return adapter.getSelectedItems();
    }

    public void selectAll() {
        adapter.selectAll();
    }

    public void clearSelection() {
        adapter.clearSelection();
    }

    class FirewallMultiSelectListAdapter extends ArrayAdapter<FirewallLogsModel> {

        private Context context;
        private LayoutInflater inflater;
        /**
         * Positions of checked rows; they refer to the current list order and go stale if the
         * items change without a new adapter.
         */
        private Set<Integer> selectedPositions = new HashSet<Integer>();

        public FirewallMultiSelectListAdapter(Context context, List<FirewallLogsModel> items) {
            super(context, R.layout.firewall_multi_select_list_item, 0, items);
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private List<FirewallLogsModel> getSelectedItems() {
            List<FirewallLogsModel> list = new ArrayList<FirewallLogsModel>();
            // Iterates a HashSet, so the returned items are not guaranteed to be in list order.
            for (Integer position : selectedPositions) {
                list.add(this.getItem(position));
            }
            return list;
        }

        private void selectAll() {
            // Marks positions 0 to count-1; notifyDataSetChanged re-binds the visible rows so
            // their checkboxes show the new state.
            for (int i = 0, count = this.getCount(); i < count; i++) {
                selectedPositions.add(i);
            }

            notifyDataSetChanged();
        }

        private void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;

            if (convertView == null) {
                view = inflater.inflate(R.layout.firewall_multi_select_list_item, parent, false);
            } else {
                view = convertView;
            }

            bindView(view, position);

            return view;
        }

        private void bindView(View view, final int position) {

            TextView nameTextView = (TextView) view.findViewById(R.id.call_name);
            TextView numberTextView = (TextView) view.findViewById(R.id.call_number);
            TextView reportNameTextView = (TextView) view.findViewById(R.id.call_report_name);
            TextView ringonceLabelTextView = (TextView) view.findViewById(R.id.ringonce_label);
            TextView timeTextView = (TextView) view.findViewById(R.id.call_time);
            TextView fromTextView = (TextView) view.findViewById(R.id.call_from);

            FirewallLogsModel item = this.getItem(position);
            String number = item.getNumber();
            String name = null;

            // A non-negative id means the number matched a contact, whose name is then used as the
            // title.
            long contactId = DbUtils.getContactIdByNumber(context, number);
            if (contactId >= 0) {
                ContactModel contact = DbUtils.getContact(context, contactId);
                if (contact != null) {
                    name = contact.getName();
                }
            }

            // With no contact name, the number becomes the title, and the second line shows a
            // marked label for the number if one exists. Otherwise that line stays visible but
            // empty.
            if (TextUtils.isEmpty(name)) {
                nameTextView.setText(number);

                // if contact name is empty, try to query report name
                String reportName = MarkedStrangeNumberDataStore.getLabelFor(number);

                if (TextUtils.isEmpty(reportName)) {
                    numberTextView.setVisibility(View.VISIBLE);
                    reportNameTextView.setVisibility(View.GONE);
                    numberTextView.setText("");
                } else {
                    numberTextView.setVisibility(View.GONE);
                    reportNameTextView.setVisibility(View.VISIBLE);
                    reportNameTextView.setText(reportName);
                }

                // The intercepted label is only shown for rows without a contact name; the contact
                // branch always hides it.
                if (item.isIntercepted()){
                    ringonceLabelTextView.setVisibility(View.VISIBLE);
                } else {
                    ringonceLabelTextView.setVisibility(View.GONE);
                }

            } else {
                nameTextView.setText(name);
                numberTextView.setVisibility(View.VISIBLE);
                reportNameTextView.setVisibility(View.GONE);
                ringonceLabelTextView.setVisibility(View.GONE);
                numberTextView.setText(number);
            }

            // update number ownership
            String ownership = PhoneNumberUtils.getLocation(number);

            // A null location would otherwise leave the recycled row's previous text in place, so
            // it is replaced with an empty string.
            fromTextView.setText(ownership == null ? "" : ownership);

            // update date time
            timeTextView.setText(DateTimeUtils.getDateTimeString(context, item.getDate(),
                    System.currentTimeMillis(), TimeZone.getDefault()));

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            // The listener must be replaced before setChecked. On a recycled row, the old listener
            // holds the previous row's position, and setChecked would then add or remove that
            // wrong position.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedPositions.add(position);
                    } else {
                        selectedPositions.remove(position);
                    }
                }
            });
            // Restores this row's checked state from the set; with the new listener in place, this
            // call only repeats what the set already holds.
            checkBox.setChecked(selectedPositions.contains(position));
        }

    }

    /**
     * Sets the button texts and listeners on the fragment's fields; none of them go into the
     * fragment arguments.
     */
    public static class Builder {
        private FirewallMultiSelectListFragment fragment;

        public Builder() {
            fragment = new FirewallMultiSelectListFragment();
        }

        public Builder setLeftButton(int leftButtonTextRes, View.OnClickListener listener) {
            fragment.leftButtonTextRes = leftButtonTextRes;
            fragment.leftClickListener = listener;
            return this;
        }

        public Builder setRightButton(int rightButtonTextRes, View.OnClickListener listener) {
            fragment.rightButtonTextRes = rightButtonTextRes;
            fragment.rightClickListener = listener;
            return this;
        }

        public FirewallMultiSelectListFragment build() {
            return fragment;
        }
    }
}
