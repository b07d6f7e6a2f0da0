/*
 * Binds firewall log entries to a DXExpandableListView: each log has a header row showing caller,
 * location and time, and an expandable content row with delete, call, message and add-contact
 * buttons. Header binding looks up a contact name for the number; for unknown callers it falls
 * back to the number, a user-reported label and a ring-once marker. The content buttons do no work
 * themselves: each posts an event with the log's row id or number to the firewall bus for a
 * subscriber to handle. setLogs swaps the list and calls refresh, and onRefreshed notifies the
 * list so it rebinds.
 */
package com.daldato.dxbb.firewall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daldato.common.widget.DXExpandableListView;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.firewall.event.AddContactEvent;
import com.daldato.dxbb.firewall.event.CallNumberEvent;
import com.daldato.dxbb.firewall.event.DeleteLogEvent;
import com.daldato.dxbb.firewall.event.SendMessageEvent;
import com.daldato.dxbb.firewall.model.FirewallLogsModel;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.utils.DateTimeUtils;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.phonelocation.PhoneNumberUtils;

import java.util.List;
import java.util.TimeZone;

public class FirewallLogsAdapter extends DXExpandableListView.DXExpandableListAdapter {

    /**
     * May be null until setLogs is called; getItemCount treats null as zero entries, while the
     * view getters expect it to be set.
     */
    private List<FirewallLogsModel> logs;

    public void setLogs(List<FirewallLogsModel> logs) {
        this.logs = logs;
        refresh();
    }

    @Override
    public int getItemCount() {
        return logs == null ? 0 : logs.size();
    }

    /**
     * Has no null or range check, so callers must stay within getItemCount.
     */
    protected final FirewallLogsModel getLog(int position) {
        return logs.get(position);
    }

    @Override
    public View getHeaderView(LayoutInflater inflater, int position, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.firewall_logs_list, parent, false);
        }
        FirewallLogsModel model = logs.get(position);
        bindLogView(convertView, model);
        return convertView;
    }

    @Override
    public View getContentView(LayoutInflater inflater, int position, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.firewall_logs_subview, parent, false);
        }
        FirewallLogsModel model = logs.get(position);
        bindSubview(convertView, model);
        return convertView;
    }

    private void bindLogView(View view, FirewallLogsModel model) {
        Context ctx = view.getContext();
        TextView callName = (TextView) view.findViewById(R.id.call_name);
        TextView callNumber = (TextView) view.findViewById(R.id.call_number);
        TextView reportName = (TextView) view.findViewById(R.id.call_report_name);
        TextView ringOnceLabel = (TextView) view.findViewById(R.id.ringonce_label);
        TextView callTime = (TextView) view.findViewById(R.id.call_time);
        TextView callFrom = (TextView) view.findViewById(R.id.call_from);

        String number = model.getNumber();
        String name = null;
        // A negative id means no saved contact, which leaves name null.
        long id = DbUtils.getContactIdByNumber(ctx, number);
        if (id >= 0) {
            ContactModel cm = DbUtils.getContact(ctx, id);
            name = cm.getName();
        }

        // Unknown numbers show the number itself and any user-reported label
        if (TextUtils.isEmpty(name)) {
            callName.setText(number);

            String markedReport = MarkedStrangeNumberDataStore.getLabelFor(number);
            // Without a report, the second line stays visible but blank; with one, the report
            // label takes its place.
            if (TextUtils.isEmpty(markedReport)) {
                callNumber.setVisibility(View.VISIBLE);
                reportName.setVisibility(View.GONE);
                callNumber.setText("");
            } else {
                callNumber.setVisibility(View.GONE);
                reportName.setVisibility(View.VISIBLE);
                reportName.setText(markedReport);
            }

            // The ring-once label appears only for unknown numbers whose log is marked
            // intercepted; contacts never show it.
            if (model.isIntercepted()) {
                ringOnceLabel.setVisibility(View.VISIBLE);
            } else {
                ringOnceLabel.setVisibility(View.GONE);
            }
        } else {
            callName.setText(name);
            callNumber.setVisibility(View.VISIBLE);
            reportName.setVisibility(View.GONE);

            callNumber.setText(number);
            ringOnceLabel.setVisibility(View.GONE);
        }

        String place = PhoneNumberUtils.getLocation(number);
        // A number with no known location shows an empty field instead of null.
        if (place == null) {
            place = "";
        }
        callFrom.setText(place);

        // The time is formatted relative to the current moment in the device's default time zone.
        String time = DateTimeUtils.getDateTimeString(ctx, model.getDate(),
                System.currentTimeMillis(), TimeZone.getDefault());
        callTime.setText(time);
    }

    private void bindSubview(View view, FirewallLogsModel model) {
        final String number = model.getNumber();
        final long rowId = model.getRowId();

        Button del = (Button) view.findViewById(R.id.delete);
        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listeners capture the row id and number at bind time, so a recycled view
                // gets fresh listeners on every bind.
                EventBusFactory.firewallBus.post(DeleteLogEvent.create(rowId));
            }
        });
        Button call = (Button) view.findViewById(R.id.call);
        call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBusFactory.firewallBus.post(CallNumberEvent.create(number));
            }
        });
        Button message = (Button) view.findViewById(R.id.message);
        message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBusFactory.firewallBus.post(SendMessageEvent.create(number));
            }
        });
        Button add = (Button) view.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBusFactory.firewallBus.post(AddContactEvent.create(number));
            }
        });
    }

    @Override
    public float getContentHeight(Context ctx) {
        // Height of the expanded content row in pixels, read from a dimension resource.
        return ctx.getResources().getDimension(R.dimen.firewall_logs_subview_height);
    }

    @Override
    public void onRefreshed() {
        notifyDataSetChanged();
    }

}
