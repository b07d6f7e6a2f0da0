/*
 * Turns marking requests into intents for AsyncMarkedNumberService and starts it, so the work runs
 * off the caller's thread. The intent's type extra selects what the service does: mark a list of
 * numbers, block a list, report one number, or handle the ring-once case.
 * markReportedNumbersRingOnce first reads every number from the marked-report table through
 * DbUtils. It sends an intent only if that read produced at least one number, and the service
 * answers that type by clearing the table.
 */
package com.daldato.dxbb.stranger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;

import com.daldato.dxbb.R;
import com.daldato.dxbb.stranger.model.MarkedReportModel;
import com.daldato.dxbb.utils.DbUtils;

import java.util.ArrayList;

/**
 * 使用后台服务异步标注陌生电话
 */
public class AsyncMarkedNumberManager {

    /**
     * addToFirewall picks TYPE_BLOCK, otherwise TYPE_MARK. The label and all the numbers travel in
     * one intent, so the service applies one label to the whole list.
     */
    public static void markNumbers(Context context, String label,
            ArrayList<String> numbers, boolean addToFirewall) {
        Intent intent = new Intent(context, AsyncMarkedNumberService.class);
        intent.putExtra(AsyncMarkedNumberService.EXTRA_LABEL, label);
        intent.putExtra(AsyncMarkedNumberService.EXTRA_TYPE,
                addToFirewall ? AsyncMarkedNumberService.TYPE_BLOCK
                        : AsyncMarkedNumberService.TYPE_MARK);
        intent.putStringArrayListExtra(AsyncMarkedNumberService.EXTRA_NUMBERS,
                numbers);
        context.startService(intent);
    }

    public static void markNumber(Context context, String label, String number,
            boolean blackList) {
        // Wraps one number in a single-element list so it goes through the same list path as
        // markNumbers.
        ArrayList<String> numbers = new ArrayList<String>();
        numbers.add(number);
        markNumbers(context, label, numbers, blackList);
    }

    /**
     * Parameter order here is number then label, unlike markNumber. It sends TYPE_SINGLE with the
     * number in EXTRA_NUMBER rather than the list extra, and the service reports the number
     * instead of marking it.
     */
    public static void queueMarkNumber(Context context, String number,
            String label) {
        Intent intent = new Intent(context, AsyncMarkedNumberService.class);
        intent.putExtra(AsyncMarkedNumberService.EXTRA_TYPE,
                AsyncMarkedNumberService.TYPE_SINGLE);
        intent.putExtra(AsyncMarkedNumberService.EXTRA_LABEL, label);
        intent.putExtra(AsyncMarkedNumberService.EXTRA_NUMBER, number);
        context.startService(intent);
    }

    public static void markReportedNumbersRingOnce(final Context context) {
        DbUtils.CursorProvider provider = new DbUtils.CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                // Queries the whole marked-report table with the model's own projection, so
                // fromCursor can read each row.
                return context.getContentResolver().query(
                        StrangerNumberProvider.MarkedReportTable.CONTENT_URI,
                        MarkedReportModel.FromCursorFactory.getProjection(),
                        null, null, null);
            }
        };

        ArrayList<String> numbers = DbUtils
                .query(new DbUtils.DbCallable<ArrayList<String>>() {
                    @Override
                    public ArrayList<String> call(Cursor cursor)
                            throws SQLException {
                        return readNumbers(cursor);
                    }

                    public ArrayList<String> readNumbers(Cursor cursor)
                            throws SQLException {
                        // Stays null when the cursor is null or has no rows, so the caller must
                        // handle null as well as an empty list.
                        ArrayList<String> numbers = null;

                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                numbers = new ArrayList<String>();

                                do {
                                    MarkedReportModel model = MarkedReportModel
                                            .fromCursor(cursor);
                                    String number = model.getNumber();

                                    numbers.add(number);
                                } while (cursor.moveToNext());

                                // Closed in both branches, so the cursor is released whether or
                                // not rows were found.
                                cursor.close();
                            } else {
                                cursor.close();
                            }
                        }

                        return numbers;
                    }
                }, provider);

        // The service is not started when there is nothing to send.
        if (numbers != null && !numbers.isEmpty()) {
            Intent intent = new Intent(context, AsyncMarkedNumberService.class);
            intent.putExtra(AsyncMarkedNumberService.EXTRA_TYPE,
                    AsyncMarkedNumberService.TYPE_RING_ONCE);
            // The label is the fixed ring-once string from resources, the same one
            // insertMarkedReport stores with each row.
            intent.putExtra(AsyncMarkedNumberService.EXTRA_LABEL, context
                    .getResources().getString(
                            R.string.fixed_marked_label_ringonce));
            intent.putExtra(AsyncMarkedNumberService.EXTRA_NUMBERS, numbers);
            context.startService(intent);
        }
    }

}
