/*
 * Owns the single current keyboard theme and the optional custom background bitmap behind it. On
 * creation it reads a saved background, then derives the theme's colours and alpha from whether
 * one exists. setBackground swaps the bitmap, rebuilds the theme in place and posts a
 * ThemeSetChangedEvent on the global bus. saveBackground writes the bitmap as PNG on a new thread
 * to the place loadBackground reads. The theme object is never replaced, so keyboards registered
 * on it see every update.
 */
package com.baidu.dialer.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.theme.CurrentThemeHolder;
import com.baidu.dialer.keyboard.events.ThemeSetChangedEvent;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class KeyboardThemeManager {
    private static final String TAG = "KeyboardThemeManager";

    public static final String BACKGROUND_FILE_NAME = "keyboard_background.png";

    private static final String BACKGROUND_DIR = "/diting/keyboardbackground/";

    // 默认背景颜色
    private static final int DEFAULT_BACKGROUND_COLOR = 0x00ffffff;

    private static final int DEFAULT_OFFSET = 0;

    // 默认按下键盘背景颜色
    private static final int DEFAULT_PRESSED_COLOR = 0x00000000;

    /**
     * Alpha used when a custom background is shown; without one, updateTheme uses 255 instead.
     */
    private static final int DEFAULT_ALPHA = 100;

    // 当前主题
    private IKeyboardTheme theme;

    private Context context;

    private Bitmap background;

    private static KeyboardThemeManager instance;

    public static KeyboardThemeManager getInstance(Context context) {
        if (instance == null) {
            // Double-checked creation: the lock is taken only while no instance exists yet.
            synchronized (KeyboardThemeManager.class) {
                if (instance == null) {
                    instance = new KeyboardThemeManager(context);
                }
            }
        }
        return instance;
    }

    public void refreshTheme() {
        updateTheme();
    }

    public IKeyboardTheme getTheme() {
        return theme;
    }

    public IKeyboardTheme copyDefaultTheme() {
        // Works on a copy, so the current theme and its registered keyboards are untouched, then
        // overwrites every setting, so the result takes nothing from the current theme.
        IKeyboardTheme theme = KeyboardTheme.copy(this.theme);
        theme.setBackground(null);
        theme.setOffset(DEFAULT_OFFSET);
        theme.setAlpha(DEFAULT_ALPHA);
        theme.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        theme.setPressedColor(DEFAULT_PRESSED_COLOR);

        return theme;
    }

    public void setBackground(Bitmap bitmap) {
        // Passing the bitmap already held does nothing and posts no event. A different bitmap
        // recycles the previous one unless it is already recycled, so callers must not draw the
        // old bitmap afterwards.
        if (background != bitmap) {
            if (background != null && !background.isRecycled()) {
                background.recycle();
            }

            background = bitmap;
            updateTheme();

            EventBusFactory.globalBus.post(new ThemeSetChangedEvent());
        }
    }

    public static String getBackgroundDirectory() {
        String out = "";
        if (SystemUtils.isExternalStorageMounted()) {
            out = Environment.getExternalStorageDirectory().getAbsolutePath() + BACKGROUND_DIR;
        }

        return out;
    }

    private Runnable saveTask = new Runnable() {

        @Override
        public void run() {
            try {
                FileOutputStream out;

                if (SystemUtils.isExternalStorageMounted()) {
                    File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + BACKGROUND_DIR);
                    dir.mkdirs();

                    File file = new File(dir.getAbsolutePath() + "/" + BACKGROUND_FILE_NAME);
                    out = new FileOutputStream(file);
                } else {
                    out = context.openFileOutput(BACKGROUND_FILE_NAME, Context.MODE_PRIVATE);
                }

                // Writes the bitmap the field holds when this thread runs, not when saveBackground
                // was called; every failure is swallowed.
                background.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
            }
        }
    };

    private void loadBackground() {
        InputStream in = null;
        try {
            // A missing or unreadable external file throws and ends the load, so the private file
            // is read only when external storage is not mounted.
            if (SystemUtils.isExternalStorageMounted()) {
                File dir = new File(getBackgroundDirectory());
                dir.mkdirs();

                File file = new File(dir.getAbsolutePath() + "/" + BACKGROUND_FILE_NAME);
                in = new FileInputStream(file);
            }

            if (in == null) {
                in = context.openFileInput(BACKGROUND_FILE_NAME);
            }

            // A stream that does not decode gives null, which leaves the theme on the resource
            // colours.
            background = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public void saveBackground() {
        if (background != null) {
            Thread t = new Thread(saveTask);
            t.start();
        }
    }

    public static boolean hasBackground() {
        boolean b = false;
        try {
            File file = new File(getBackgroundDirectory() + BACKGROUND_FILE_NAME);
            b = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    private KeyboardThemeManager(Context context) {

        this.context = context.getApplicationContext();
        theme = new KeyboardTheme.Builder()
                .build();

        // The background must be loaded before updateTheme, which chooses colours by whether it is
        // null.
        loadBackground();
        updateTheme();
    }

    private void updateTheme() {
        int backgroundColor;
        int pressedColor;
        int alpha = DEFAULT_ALPHA;

        // Without a custom image the keyboard uses the current app theme's colours at full
        // opacity; with one, the DEFAULT_ colour constants and DEFAULT_ALPHA are used.
        if (background == null) {
            Resources res = CurrentThemeHolder.getInstance(context).getThemeResources();

            backgroundColor = res.getColor(android.R.color.transparent);
            pressedColor = res.getColor(R.color.theme_keyboard_t9_background_pressed);

            alpha = 255;
        } else {
            backgroundColor = DEFAULT_BACKGROUND_COLOR;
            pressedColor = DEFAULT_PRESSED_COLOR;
        }

        // The background and colour setters on the shared theme each make registered keyboards
        // redraw.
        theme.setBackground(background);
        theme.setOffset(DEFAULT_OFFSET);
        theme.setAlpha(alpha);
        theme.setBackgroundColor(backgroundColor);
        theme.setPressedColor(pressedColor);
    }

}
