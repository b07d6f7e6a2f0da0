/*
 * Background worker for badge data that handles one action per intent. It can report local badge
 * state to the server, seed badges from a bundled asset, download server badge data, upload help
 * numbers or grant a pending award. The local version and level in AppSettings decide what is
 * accepted: older server versions are ignored, and the stored level is only ever raised.
 */
package com.daldato.dxbb.badge;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.baidu.diting.commons.CommonsUtil;
import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.api.BadgeApi;
import com.daldato.dxbb.badge.fragment.BadgeUpgradeDialogFragment;
import com.daldato.dxbb.badge.model.BadgeModel;
import com.daldato.dxbb.badge.model.BadgeResponse;
import com.daldato.dxbb.badge.model.HelpBadgeResponse;
import com.daldato.dxbb.common.notification.NotificationHelper;
import com.daldato.dxbb.common.notification.NotificationIds;
import com.daldato.dxbb.common.util.Logger;
import com.daldato.dxbb.common.util.ResponseParser;
import com.daldato.dxbb.preference.SingleFragmentActivity;
import com.daldato.dxbb.stranger.StrangerDataHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeDataService extends IntentService {

    public BadgeDataService() {
        super("DataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.daldato.dxbb.check_badge_upload_aciton".equals(action)) {
            checkUploadBadge();
        } else if ("com.daldato.dxbb.init_badge_database_aciton".equals(action)) {
            initBadgeDatabase();
        } else if ("com.daldato.dxbb.download_badge_data_aciton".equals(action)) {
            downloadBadgeData();
        } else if ("com.daldato.dxbb.help_badge_upload_action".equals(action)) {
            checkHelpBadgeUpload();
        } else if ("com.daldato.dxbb.badge_award_action".equals(action)) {
            grantBadgeAward();
        }
    }

    private void checkUploadBadge() {
        Logger.debug("DataService", "checkUploadBadge");
        SparseArray<Long> timestamps = BadgeManager.getTimestamps(this);
        int level = AppSettings.getLocalLevel();
        int version = AppSettings.getLocalVersion();
        int strangerId = StrangerDataHelper.getLatestStrangerId(this);
        BadgeApi api = BadgeApi.getInstance(this);
        JSONObject jsonObject = ResponseParser
                .parse(api.uploadStatus(timestamps, level, version, strangerId));
        if (jsonObject != null) {
            BadgeResponse badgeResponse = BadgeResponse.parse(jsonObject);
            if (badgeResponse != null) {
                try {
                    // Equal versions are accepted. With local version 5, a reply at 5 or 6 is
                    // stored and a reply at 4 is discarded.
                    if (!(badgeResponse.getVersion() < AppSettings.getLocalVersion())) {
                        AppSettings.setLocalVersion(badgeResponse.getVersion());
                        if (badgeResponse.getLevel() > AppSettings.getLocalLevel()) {
                            AppSettings.setLocalLevel(badgeResponse.getLevel());
                        }
                        // An exception from saving is logged and dropped, but the version and
                        // level set just above stay updated.
                        BadgeManager.saveBadges(this, badgeResponse.getBadges());
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }

    private void initBadgeDatabase() {
        String badges = CommonsUtil.readAsset(this, "badge.json");
        if (badges != null) {
            Logger.debug("DataService", "initBadgeDatabase");
            try {
                JSONArray array = new JSONArray(badges);
                ArrayList<BadgeModel> badgeList = new ArrayList<BadgeModel>();
                for (int i = 0; i < array.length(); i++) {
                    BadgeModel badge = BadgeModel.fromJson(array.getJSONObject(i));
                    badgeList.add(badge);
                }
                // Clearing first makes the stored badges exactly the asset's list before the
                // download below saves its own badges.
                BadgeManager.clearBadges(this);
                BadgeManager.saveBadges(this, badgeList);

                downloadBadgeData();
                // Set only after the asset list is saved and downloadBadgeData returns. Any
                // exception thrown on the way leaves the flag false.
                AppSettings.setDatabaseInitialized(true);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    // 下载服务端数据
    private void downloadBadgeData() {
        Logger.debug("DataService", "downloadBadgeData");
        // Once badges have been saved here the flag is set, and later calls do nothing.
        if (!AppSettings.isBadgeDataDownloaded()) {
            BadgeApi api = BadgeApi.getInstance(this);
            JSONObject response = ResponseParser.parse(api.fetchBadgeData());
            BadgeResponse badgeResponse = BadgeResponse.parse(response);
            if (badgeResponse != null) {
                int version = badgeResponse.getVersion();
                // Unlike checkUploadBadge, version 0 is rejected. Equal versions still pass, so
                // with local version 3 a reply at 3 is saved and one at 2 is not.
                if (version == 0 || version < AppSettings.getLocalVersion()) {
                    Logger.debug("DataService", "no badge data download");
                    return;
                }
                // The version is stored before saving. If saving fails, the downloaded flag stays
                // false, so a later call fetches again.
                AppSettings.setLocalVersion(version);
                int localLevel = AppSettings.getLocalLevel();
                int level = badgeResponse.getLevel();
                if (level > localLevel) {
                    AppSettings.setLocalLevel(badgeResponse.getLevel());
                }
                try {
                    BadgeManager.saveBadges(this, badgeResponse.getBadges());
                    AppSettings.setBadgeDataDownloaded(true);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }

    private void checkHelpBadgeUpload() {
        Logger.debug("DataService", "checkHelpBadgeUpload");
        List<String> lists = HelpNumberProvider.getHelpNumbers(this);
        BadgeApi api = BadgeApi.getInstance(this);
        JSONObject jsonObject = ResponseParser.parse(api.uploadHelpBadges(lists));
        HelpBadgeResponse response = HelpBadgeResponse.parse(jsonObject);
        if (response != null) {
            int version = response.getVersion();
            // The help-badge version only moves forward. A reply at or below the stored version
            // changes nothing.
            if (version > AppSettings.getHelpBadgeVersion()) {
                AppSettings.setHelpBadgeVersion(version);
                if (BadgeManager.getBadgeById(this, AppSettings.getHelpBadgeVersion()) == null) {
                    return;
                }
            }
        }
    }

    private int getBadgeAwardId() {
        return NotificationIds.getNotificationId("badge_award_id");
    }

    private void grantBadgeAward() {
        int repeatCount = AppSettings.getAwardCount();
        // Zero means no award is pending. The count is reset before any lookup, so a repeated
        // intent finds zero and grants nothing.
        if (repeatCount == 0) {
            return;
        }
        AppSettings.setAwardCount(0);
        BadgeModel badge = null;
        // The badge is searched in this order: the pending badge id (only when the count was above
        // 1), then the latest stranger id, then the local level.
        if (repeatCount > 1) {
            AppSettings.loadPendingBadge();
            badge = BadgeManager.getBadgeById(this, AppSettings.getPendingBadgeId());
        }
        if (badge == null) {
            badge = BadgeManager.getBadgeByNumber(this, StrangerDataHelper.getLatestStrangerId(this));
        }
        if (badge == null) {
            badge = BadgeManager.getBadgeByLevel(this, AppSettings.getLocalLevel());
        }

        if (badge != null) {
            if (!AppSettings.isAwardGranted()) {
                AppSettings.setAwardGranted(true);
            }
            checkUploadBadge();
        }

        // Runs whether or not a badge was found, so a level-up notice can still appear.
        notifyBadgeUpgrade();
    }

    private void notifyBadgeUpgrade() {
        // The local version is the value mapped onto the level thresholds. A result of -1 never
        // exceeds a stored level of zero or more.
        int newLevel = BadgeDataService.getBadgeLevel(AppSettings.getLocalVersion(), this);
        if (newLevel > AppSettings.getLocalLevel()) {
            AppSettings.setLocalLevel(newLevel);
            checkUploadBadge();

            Intent intent = new Intent(this, SingleFragmentActivity.class);
            intent.putExtra("fragment",
                    BadgeUpgradeDialogFragment.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String content = getString(R.string.badge_upgrade_notification_message,
                    String.valueOf(newLevel));
            String title = getString(R.string.badge_upgrade_notification_title);
            NotificationHelper.show(this, false, getBadgeAwardId(), intent, title, content,
                    R.drawable.ic_launcher);
        }
    }

    // Returns -1 when the value does not exceed any threshold.
    public static int getBadgeLevel(int id, Context context) {
        // Thresholds are scanned from the last one down, and the first one strictly below id gives
        // its index plus one. With thresholds {0, 10, 20}: id 25 returns 3, id 15 returns 2, id 10
        // returns 1 and id 0 returns -1.
        int[] items = context.getResources().getIntArray(R.array.badge_level_item);
        int level;
        for (level = items.length - 1; level >= 0; level--) {
            if (id > items[level]) {
                level++;
                break;
            }
        }
        return level;
    }
}
