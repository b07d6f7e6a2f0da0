/*
 * Binds each CallLogModel row of a call-log detail list into the call_log_detail_list_item layout,
 * reusing a recycled row view when one is given. getView reads the call at a position, then sets
 * the call-type icon, a start time formatted by formatDate, a SIM icon from CallLogItemViewBinder,
 * and a duration or type label. Missed and ring-once calls get red text in both fields, while
 * other types use the c2 colour.
 */
package com.daldato.dxbb.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.CallLogModel.CallType;
import com.daldato.dxbb.utils.DateTimeUtils;
import com.daldato.dxbb.view.CallLogItemViewBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CallLogDetailAdapter extends ArrayAdapter<CallLogModel> {

    private LayoutInflater inflater;

    /**
     * getView indexes this list directly, so position must lie within it.
     */
    List<CallLogModel> callLogs;

    public CallLogDetailAdapter(Context context, List<CallLogModel> objects) {
        super(context, R.layout.call_log_detail_list_item, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        callLogs = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Every field, colours included, is set again below on each call, so a recycled row keeps
        // nothing from the call it showed before.
        if (convertView == null) {
            view = inflater.inflate(R.layout.call_log_detail_list_item, parent, false);
        } else {
            view = convertView;
        }
        Context ctx = getContext();
        CallLogModel call = callLogs.get(position);
        TextView date = (TextView) view.findViewById(R.id.date);
        TextView duration = (TextView) view.findViewById(R.id.duration);

        final Resources resources = parent.getResources();
        final int dialDetailListTextColor = resources.getColor(R.color.c2);

        CallType type = call.getType();
        // The returned id becomes the date view's left compound drawable; 0 in the other three
        // slots means no drawable there.
        date.setCompoundDrawablesWithIntrinsicBounds(getCallTypeIcon(type), 0, 0, 0);
        // The time shown is getDate() minus getDuration(); for example, 100000 and 30000 pass
        // 70000 to formatDate.
        String dateString = formatDate(call.getDate() - call.getDuration());
        if (type == CallType.MISSED || type == CallType.RINGONCE) {
            date.setTextColor(0xFFFF0000);
        } else {
            date.setTextColor(dialDetailListTextColor);
        }

        date.setText(dateString);
        ImageView simIcon = (ImageView) view.findViewById(R.id.sim_icon);
        simIcon.setImageDrawable(CallLogItemViewBinder.getSimDrawable(ctx, call.getId()));

        // RINGONCE first gets formatDuration's text from the else branch, and the ring-once string
        // then replaces it; MISSED gets its label instead of a duration.
        String durationString;
        if (type == CallType.MISSED) {
            durationString = ctx.getResources().getString(R.string.call_type_missed);
        } else {
            durationString = DateTimeUtils.formatDuration(call.getDuration());
        }
        if (type == CallType.RINGONCE) {
            durationString = ctx.getResources().getString(R.string.call_type_ringonce);
        }

        if (type == CallType.MISSED || type == CallType.RINGONCE) {
            duration.setTextColor(0xFFFF0000);
        } else {
            duration.setTextColor(dialDetailListTextColor);
        }
        duration.setText(durationString);
        return view;
    }

    /**
     * Returns the icon for a type of call.
     */
    private static int getCallTypeIcon(CallType type) {
        final int icon;
        switch (type) {
        case INCOMING:
            icon = R.drawable.contact_type_call_in;
            break;
        case OUTGOING:
            icon = R.drawable.contact_type_call_out;
            break;
        default:
            // Any other call type is shown with the missed-call icon.
            icon = R.drawable.contact_type_call_miss;
            break;
        }
        return icon;
    }

    private static String formatDate(long row) {
        // A new formatter is built on each call, using the default locale. The year is added only
        // when the call's year differs from the current year, so the pattern becomes yyyy/MM/dd
        // HH:mm instead of MM/dd HH:mm.
        SimpleDateFormat currentDateFormat = new SimpleDateFormat("MM/dd HH:mm");
        Date date = new Date(row);
        if (date.getYear() != new Date().getYear()) {
            currentDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        }

        return currentDateFormat.format(date);
    }
}
