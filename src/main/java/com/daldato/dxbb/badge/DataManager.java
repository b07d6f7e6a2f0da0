/*
 * A process-wide singleton that starts PhoneLabelDataService with the merge action, so that an
 * unzipped label patch is merged into the local label database.
 */
package com.daldato.dxbb.badge;

import android.content.Context;
import android.content.Intent;

public class DataManager {

    private static DataManager instance;

    private Context context;

    /**
     * Only getInstance calls this, always with the application context, so the singleton never
     * keeps an activity.
     */
    private DataManager(Context context) {
        this.context = context;
    }

    /**
     * 获取DataManager实例.
     *
     * @return 实例
     */
    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 开启合并.
     */
    public void startMerge() {
        Intent service = new Intent(context, PhoneLabelDataService.class);
        service.setAction(PhoneLabelDataService.ACTION_MERGED_DATA);
        context.startService(service);
    }
}
