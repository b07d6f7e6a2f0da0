/*
 * Settings list of IP-dial time intervals. The add button opens a dialog with two 24-hour time
 * pickers. Confirming appends the chosen range through the inherited addItem as an "HH:MM-HH:MM"
 * item, the text shape IpDialUtils.isInActiveTimeSlot splits on "-" and ":". The list adapter is
 * bound to the time-interval preference key.
 */
package com.daldato.dxbb.ipdial;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.daldato.dxbb.R;

public class IpDialTimeIntervalSettingFragment extends IpDialListSettingFragment implements
        View.OnClickListener {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Resources res = getResources();
        showSingleButton(res.getDrawable(R.drawable.ip_icon_add_selector),
                res.getText(R.string.setting_ip_dial_add_hints));
        setListAdapter(new IpDialListSettingAdapter(getActivity(), getResources().getString(
                R.string.pref_key_ip_dial_time_interval), null, R.drawable.ip_icon_time));
        // The click listener is attached only after showSingleButton has shown the inherited
        // singleButton; onClick below then opens the add dialog.
        singleButton.setOnClickListener(this);
    }

    private void showAddTimeIntervalDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.ip_dial_add_time_interval, null);
        final TimePicker startTimePicker = (TimePicker) v.findViewById(R.id.start_time);
        startTimePicker.setIs24HourView(true);
        final TimePicker endTimePicker = (TimePicker) v.findViewById(R.id.end_time);
        endTimePicker.setIs24HourView(true);

        IpDialUtils.showConfirmDialog(getActivity(), getFragmentManager(), v,
                R.string.setting_ip_dial_add_time_interval_title, false, new IpDialUtils.OnSetListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int which) {
                        // Each picker value is zero-padded, so 9:05 and 17:30 give "09:05-17:30".
                        // Nothing keeps start before end, and isInActiveTimeSlot reads a range
                        // like "22:00-06:00" as crossing midnight.
                        String startTime = String.format("%02d:%02d",
                                startTimePicker.getCurrentHour(), startTimePicker.getCurrentMinute());
                        String endTime = String.format("%02d:%02d", endTimePicker.getCurrentHour(),
                                endTimePicker.getCurrentMinute());
                        String item = startTime + "-" + endTime;
                        addItem(item);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog, int which) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        showAddTimeIntervalDialog();
    }
}
