/*
 * Process-wide holder of the chosen theme id and the Resources used to draw it. Construction reads
 * the saved id from SharedPreferences and calls loadTheme. The default id uses the app's own
 * Resources. Any other id needs a skin APK under files/theme, whose theme_version string is
 * compared with the app's. If the APK is missing or the strings differ, a background task first
 * copies it from assets. applyTheme then stores the id, builds Resources from the APK through
 * reflection and fires the callback. The constructor's callback posts a ThemeReadyEvent on the
 * global event bus, while themed activities and fragments poll getCurrentTheme on resume.
 */
package com.baidu.android.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.baidu.android.common.utils.IOUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.task.AsyncTask;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 提供加载当前皮肤的方法,以及加载完成回调
 */
public class CurrentThemeHolder {

    /**
     * 添加或删除皮肤,需要修改{@link #THEME_APKS},同时修改{@link #DEFAULT_THEME}
     */
    /**
     * 添加皮肤包
     */
    public static final String[] THEME_APKS = {// theme 0
            "ThemeSkinBlack.apk",// theme 1
            "ThemeSkinBlack.apk"};
    /**
     * 默认主题的id,设置为0
     */
    public static final int DEFAULT_THEME = 0;

    /**
     * String resource read from both a skin APK and the app. loadTheme treats equal values as an
     * up-to-date copy.
     */
    public static final int THEME_VERSION_RES = R.string.theme_version;

    /**
     * 记录当前主题id的SharedPreference
     */
    public static final String PREFS_NAME = "theme";
    /**
     * 当前主题的key
     */
    public static final String PREF_CURRENT_THEME = "theme_current_theme";
    /**
     * apk文件存放的目录名
     */
    public static final String THEME_DIR_NAME = "theme";

    /**
     * Created lazily by getInstance.
     */
    private static CurrentThemeHolder instance;
    /**
     * 当前主题的id
     */
    private int currentThemeId;
    /**
     * 包含主题图片和其他资源文件的Resouces
     */
    private Resources themeResources;
    /**
     * 特别注意application context for SharedPreference
     */
    private Context appContext = null;

    /**
     * 单例模式
     */
    private CurrentThemeHolder(Context context) {
        // Keeps only the application context, so the long-lived singleton does not hold on to the
        // activity passed in.
        appContext = context.getApplicationContext();

        // Read from the same store applyTheme writes to.
        int themeId = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREF_CURRENT_THEME,
                DEFAULT_THEME);

        // 防止当皮肤条目变化，而越界crash
        if (themeId >= THEME_APKS.length || themeId < 0) {
            // Out-of-range saved ids fall back to the default. For example, a saved 5 with two
            // entries in THEME_APKS becomes 0.
            themeId = DEFAULT_THEME;
        }
        // The app's own Resources are used until a theme is applied. If an APK copy runs in the
        // background, they stay in place until it finishes.
        themeResources = context.getResources();

        // For a non-default id whose APK must be copied, the constructor returns before the theme
        // is applied. onThemeReady, and so the event, come later.
        loadTheme(themeId, new LoadThemeCallback() {
            @Override
            public void onThemeReady() {
                //done,通知皮肤已准备好
                EventBusFactory.globalBus.post(new ThemeReadyEvent());
            }
        });
    }

    public static CurrentThemeHolder getInstance(Context context) {
        // The first call's context builds the instance. Context arguments passed in later calls
        // are ignored.
        if (instance == null) {
            instance = new CurrentThemeHolder(context);
        }
        return instance;
    }

    public int getCurrentTheme() {
        // Changed only by applyTheme, so it keeps the old value while an APK copy is still
        // running.
        return currentThemeId;
    }

    public Resources getThemeResources() {
        if (themeResources == null) {
            themeResources = appContext.getResources();
        }
        return themeResources;
    }

    /**
     * 加载指定主题，皮肤包缺失或版本不符时先从assets复制
     */
    public void loadTheme(int themeId, LoadThemeCallback callback) {
        // 恢复默认皮肤, 立即使用
        if (themeId == DEFAULT_THEME) {
            // The default theme needs no file, so it is applied synchronously and the callback
            // runs before loadTheme returns.
            applyTheme(DEFAULT_THEME, callback);
            return;
        }

        File apkFile = null;
        try {
            // 检查themeDir是否存在
            File themeDir = new File(getThemeDir(appContext));
            if (!themeDir.exists()) {
                // Creates files/theme and any missing parent directories on first use.
                themeDir.mkdirs();
            }

            // 是否需要更新
            apkFile = new File(themeDir, getThemeApkName(themeId));
            boolean needUpdate = true;
            if (apkFile.exists()) {
                // Builds Resources from the existing APK only to read its version string. If
                // createThemeResources returns null, getString throws, and the catch below deletes
                // the file.
                Resources res = createThemeResources(appContext, apkFile.getAbsolutePath());
                String themeVersion = res.getString(THEME_VERSION_RES);
                String appVersion = appContext.getResources().getString(THEME_VERSION_RES);
                // Equal strings mean the copy on disk matches this build, so it is used directly.
                // Any difference makes it be recopied from assets.
                if (themeVersion.equals(appVersion)) {
                    needUpdate = false;
                }
            }

            if (needUpdate) {
                // The copy runs in the background. applyTheme and the callback follow only if the
                // copy succeeds.
                new LoadThemeTask(appContext, themeId, callback).execute();
            } else {
                applyTheme(themeId, callback);
            }
            DebugLog.debug(apkFile.getAbsolutePath());
        } catch (Exception e) {
            // On any failure the current theme is left unchanged and the callback is not called.
            e.printStackTrace();

            // 异常处理
            if (apkFile != null && apkFile.exists()) {
                // Removes the APK that could not be read, so the next loadTheme finds no file and
                // copies a fresh one.
                apkFile.delete();
            }
        }
    }

    public interface LoadThemeCallback {
        /**
         * 主题加载完成
         */
        public void onThemeReady();
    }

    private static String getThemeDir(Context context) {
        // Resolves to the theme folder inside the app's files directory. The same path is used
        // both to write and to read the APKs.
        return context.getFilesDir().getAbsolutePath() + File.separator + THEME_DIR_NAME;
    }

    /**
     * 应用该主题到应用中
     */
    private void applyTheme(int themeId, LoadThemeCallback callback) {
        // The id, the saved preference and the resources are updated together here. apply() writes
        // the preference asynchronously.
        currentThemeId = themeId;
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(PREF_CURRENT_THEME, themeId)
                .apply();

        themeResources = loadThemeResources(themeId);

        if (callback != null) {
            callback.onThemeReady();
        }
    }

    private static String getThemeApkName(int themeId) {
        assert themeId != DEFAULT_THEME;
        // themeId must lie within THEME_APKS, or this throws ArrayIndexOutOfBoundsException.
        return THEME_APKS[themeId];
    }

    /**
     * 通过id,获取主题资源包
     */
    private Resources loadThemeResources(int themeId) {

        Resources resources = null;
        if (themeId == DEFAULT_THEME) {
            resources = appContext.getResources();
        } else {
            String apkPath = getThemeDir(appContext) + File.separator + getThemeApkName(themeId);
            // Resources are rebuilt from the APK on disk every time a non-default theme is
            // applied.
            resources = createThemeResources(appContext, apkPath);// 创建内置Theme的Resource
            if (resources == null) {
                // Falls back to the app's own Resources when the APK cannot be loaded, while
                // currentThemeId still records the skin id.
                resources = appContext.getResources();
            }

            ThemeUtil.logThemeSwitch("new ResourceId:" + resources);
        }

        return resources;
    }

    /**
     * 从assets复制皮肤包到theme目录
     */
    private static class LoadThemeTask extends AsyncTask<Void, Void, Boolean> {
        private LoadThemeCallback callback;
        private Context context = null;
        private int themeId;

        public LoadThemeTask(Context context, int themeId, LoadThemeCallback callback) {
            // loadTheme passes the application context, so the task holds no activity.
            this.context = context;
            this.themeId = themeId;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                AssetManager assets = context.getAssets();
                is = assets.open(THEME_DIR_NAME + File.separator + getThemeApkName(themeId));
                fos = new FileOutputStream(new File(getThemeDir(context) + File.separator
                        + getThemeApkName(themeId)));
                IOUtils.copyStream(is, fos);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed whether the copy succeeded or threw, and either may
                // still be null here.
                IOUtils.closeQuietly(is);

                IOUtils.closeQuietly(fos);
            }

            // Reached only after an IOException. Other exceptions propagate out of doInBackground.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            applyLoadResult(result);
        }

        /**
         * 根据加载结果，应用主题
         *
         * @param result true表示加载文件成功, false表示失败
         */
        protected void applyLoadResult(Boolean result) {
            // 更新完成,应用加载结果
            if (result) {
                // The nested class is static, so it reaches the holder through getInstance. A
                // false result leaves the theme untouched and never calls the callback.
                CurrentThemeHolder.getInstance(context).applyTheme(themeId, callback);
            }
        }
    }

    /**
     * 通过反射,用Apk包中的资源文件创建新的Resources
     *
     * @param context 提供屏幕参数和配置的context
     * @param path    apk文件路径
     * @return 创建失败时返回null
     */
    private static Resources createThemeResources(Context context, String path) {
        Resources resources = null;

        try {
            // 创建新的新的AssetManager,并且把Apk包赋值给它
            Class<?> assetManagerClazz = Class.forName("android.content.res.AssetManager");
            Constructor<?> assetMagagerCt = assetManagerClazz.getDeclaredConstructor();
            Object assetManager = assetMagagerCt.newInstance();
            Method addAssetPath = assetManager.getClass().getDeclaredMethod("addAssetPath", String.class);
            // Registers the APK at path as a resource source of this new AssetManager.
            addAssetPath.invoke(assetManager, path);

            // 创建新的Resource
            Resources superRes = context.getResources();
            // Looks up the Resources(AssetManager, DisplayMetrics, Configuration) constructor. It
            // is given the app's metrics and configuration, so skin resources resolve for the
            // current screen and locale.
            Constructor<?> newResourceCt = Resources.class.getDeclaredConstructor(assetManager.getClass(), superRes
                    .getDisplayMetrics().getClass(), superRes.getConfiguration().getClass());

            resources = (Resources) newResourceCt.newInstance(assetManager, superRes.getDisplayMetrics(),
                    superRes.getConfiguration());

        } catch (Exception e) {
            // Any reflection or loading failure is only printed, and the method returns null.
            e.printStackTrace();
        }

        return resources;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private static String getAppVersionName(Context context) {
        // Stays empty when the package lookup fails.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
