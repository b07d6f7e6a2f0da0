/*
 * Drains the pending queue table whenever it is started, for example by
 * MarkStrangeNumberManager.startQueueService. It reads and deletes mark, block and report rows in
 * that order, then sends each row back through AsyncMarkedNumberManager with the matching call.
 * The service reached that way inserts a queue row of the same type again.
 */
package com.daldato.dxbb.stranger;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.daldato.dxbb.stranger.model.MarkedStrangeNumberModel;

import java.util.List;

public class QueueMarkedNumberService extends IntentService {

    private static final String TAG = "QueueMarkedNumberService";

    /**
     * Local copies of MarkStrangeNumberManager's queue codes, used only to pick the branch in
     * dispatchQueue.
     */
    private static final int TYPE_MARK = 0;

    private static final int TYPE_BLOCK = 1;

    private static final int TYPE_REPORT = 2;

    public QueueMarkedNumberService() {
        super("QueueMarkedNumberService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent carries nothing, so every start processes the whole queue.
        processQueue();
    }

    private void processQueue() {
        Context context = getApplicationContext();

        List<MarkedStrangeNumberModel> marks = MarkStrangeNumberManager.getMarkQueue(context);
        dispatchQueue(context, marks, TYPE_MARK);

        List<MarkedStrangeNumberModel> blocks = MarkStrangeNumberManager.getBlockQueue(context);
        dispatchQueue(context, blocks, TYPE_BLOCK);

        List<MarkedStrangeNumberModel> reports = MarkStrangeNumberManager.getReportQueue(context);
        dispatchQueue(context, reports, TYPE_REPORT);

    }

    private void dispatchQueue(Context context, List<MarkedStrangeNumberModel> numbers, int type) {
        // Each row's name column serves as its label. Block rows reuse markNumber with true, and
        // report rows use queueMarkNumber, whose parameter order is number then label.
        for (MarkedStrangeNumberModel number : numbers) {
            String num = number.getNumber();
            String label = number.getName();

            switch (type) {
                case TYPE_MARK:
                    AsyncMarkedNumberManager.markNumber(context, label, num, false);
                    break;
                case TYPE_BLOCK:
                    AsyncMarkedNumberManager.markNumber(context, label, num, true);
                    break;
                case TYPE_REPORT:
                    AsyncMarkedNumberManager.queueMarkNumber(context, num, label);
                    break;
            }
        }
    }

}
