/*
 * Merges a downloaded phone label patch into PhoneLabelDatabase on the IntentService worker
 * thread. The patch is the first file ending in "tag" in the tag_patch directory that
 * LabelUpdateManager unzips into. Its first line is a JSON header, and each later line is one
 * tab-separated batch of labels. After a full merge it saves the new version, tag mapping and
 * update time, deletes the patch, clears the pending URL and calls
 * LabelUpdateManager.refreshUpdate.
 */
package com.daldato.dxbb.badge;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.FileUtils;
import com.baidu.android.common.utils.IOUtils;
import com.baidu.android.storage.DFPreferenceManager;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.utils.PhoneLabelUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class PhoneLabelDataService extends IntentService {

    private static final String TAG = "PhoneLabelDataService";
    private String patchPath;
    public static final String ACTION_MERGED_DATA = "com.daldato.dxbb.merged_data_action";
    private static final String INITIAL_VERSION = "0";

    public PhoneLabelDataService() {
        super("PhoneLabelDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File dataDir = getApplicationContext().getFilesDir();
        // Must match the dataPath that LabelUpdateManager.unzip extracts into.
        patchPath = new File(dataDir, "tag_patch").getAbsolutePath();

        if (ACTION_MERGED_DATA.equals(intent.getAction())) {
            mergeDatabase();
        }
    }

    private void mergeDatabase() {
        DXbbLog.logError(TAG, "mergedDatabase");

        String patchFileName = findPatchFile();
        if (!TextUtils.isEmpty(patchFileName)) {

            // 正在更新
            if (Preferences.isPhoneLabelDatabaseMerge()) {
                // If the merge flag is already set, the pending URL is cleared and the patch is
                // left unmerged.
                resetUrl();
                return;
            }
            // Set before reading; the finally block always clears it and the label cache, whether
            // the merge succeeds or throws.
            Preferences.setPhoneLabelDatabaseMerge(true);
            String patchFileFullPath = FileUtils.joinPath(patchPath, patchFileName);

            BufferedReader reader = null;
            long time = System.currentTimeMillis();

            try {
                reader = new BufferedReader(new FileReader(patchFileFullPath));

                String line = reader.readLine();
                // The header keeps tag as JSON text and fromVersion and toVersion as strings;
                // count is only logged.
                JSONObject jobj = new JSONObject(line);
                String fileTag = jobj.getJSONObject("tag").toString();
                String oldVersion = jobj.getString("fromVersion");
                String newVersion = jobj.getString("toVersion");
                int count = jobj.getInt("count");

                // 合并电话标记
                PhoneLabelDatabase db = PhoneLabelDatabase.getInstance(this);

                // A patch from version "0" is a full data set, so old labels are removed first;
                // any other fromVersion is applied on top.
                if (INITIAL_VERSION.equals(oldVersion)) {
                    // 清除所有旧数据
                    db.clearAll();
                }
                while (true) {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // StringTokenizer skips empty fields, so "a\t\tb" gives [a, b], and each
                    // line's tokens go to insertLabels as one list.
                    StringTokenizer st = new StringTokenizer(line, "\t");
                    List<String> labels = new ArrayList<String>(10 * 1000);
                    while (st.hasMoreTokens()) {
                        labels.add(st.nextToken());
                    }
                    db.insertLabels(labels);
                }

                // The steps below run only if every line was inserted. An exception skips them and
                // leaves the version, URL and patch file as they were.
                DXbbLog.logInfo(TAG, "merge phone label,count=" + count + ",time used:" + (System.currentTimeMillis() - time));

                // 保存版本
                saveBaseVersion(newVersion);

                // 保存关键词
                saveTag(fileTag);

                // 删除文件
                FileUtils.deleteFile(patchFileFullPath);

                resetUrl();

                saveUpdateTime();

                LabelUpdateManager.getInstance(this).refreshUpdate();

            } catch (Exception e) {
                DXbbLog.logException(e);
            } finally {
                PhoneLabelUtils.clearCache();
                Preferences.setPhoneLabelDatabaseMerge(false);
                IOUtils.closeQuietly(reader);
            }
        }
    }

    private String findPatchFile() {
        File file = new File(patchPath);
        String[] fileNames = file.list();
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                // Returns the first match in listing order, or null when the directory is missing
                // or has no match, and then mergeDatabase does nothing.
                if (fileNames[i].endsWith("tag")) {
                    return fileNames[i];
                }
            }
        }
        return null;
    }

    private void saveBaseVersion(String newVersion) {
        // toVersion must be an integer string. Otherwise the NumberFormatException is caught in
        // mergeDatabase and the later save steps are skipped.
        Preferences.setPhoneLabelVersion(Integer.valueOf(newVersion).intValue());
    }

    private void saveUpdateTime() {
        Preferences.setDataUpdatePhoneLabelTime(System.currentTimeMillis());
    }

    private void saveTag(String tag) {
        Preferences.setDataUpdatePhoneLabelMapping(tag);
    }

    private void resetUrl() {
        // Keeps the current address under a separate key, then empties it so that startUpdate's
        // equality check no longer matches it.
        DFPreferenceManager.putString("last_date_update_url_antispam_phonelabel",
                Preferences.getDataUpdatePhoneLabelAddress());
        Preferences.setDataUpdatePhoneLabelAddress("");
    }

}
