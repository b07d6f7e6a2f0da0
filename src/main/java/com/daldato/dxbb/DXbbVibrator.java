/*
 * Plays vibration patterns for keyboard presses and phone state changes through one process-wide
 * instance bound to the application context. Each pattern is read from an integer array resource
 * on first use. It is then widened to the long array the system vibrator takes and cached per
 * type, so later calls skip the resource lookup.
 */
package com.daldato.dxbb;

import android.content.Context;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Map;

/**
 * 震动提示
 */
public class DXbbVibrator {

    private static final int NO_REPEAT = -1; // do not repeat.

    private static DXbbVibrator instance;

    public static synchronized DXbbVibrator getInstance(Context context) {
        if (instance == null) {
            instance = new DXbbVibrator(context.getApplicationContext());
        }
        return instance;
    }

    private Context context;
    private Vibrator vibrator;

    private DXbbVibrator(Context context) {
        this.context = context;
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** 震动类型枚举 */
    public enum VibrateType {
        KEYBOARD, PHONE_STATE_CHANGED,
    }

    /**
     * Filled lazily by vibrate and never cleared; keys are the enum types, values the widened
     * patterns.
     */
    private Map<VibrateType, long[]> patternCache = new HashMap<>();

    private long[] loadPattern(VibrateType type) {
        int patternResId;
        switch (type) {
            case PHONE_STATE_CHANGED:
                patternResId = R.array.phone_state_vibrator_pattern;
                break;
            case KEYBOARD:
            default:
                // Any type without its own case falls back to the keyboard pattern.
                patternResId = R.array.keyboard_vibrator_pattern;
        }
        int[] array = context.getResources().getIntArray(patternResId);
        long[] pattern = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            pattern[i] = array[i];
        }
        return pattern;
    }

    /**
     * 开启震动
     *
     * @param type 震动类型
     */
    public void vibrate(VibrateType type) {
        long[] pattern = patternCache.get(type);
        if (pattern == null) {
            pattern = loadPattern(type);
            patternCache.put(type, pattern);
        }
        // A repeat index of -1 plays the pattern once, whereas an index into the array would loop
        // from that element.
        vibrator.vibrate(pattern, NO_REPEAT);
    }
}
