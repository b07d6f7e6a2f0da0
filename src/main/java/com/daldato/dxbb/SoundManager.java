/*
 * Plays short keypad tones for one activity through a lazily created tone generator on the music
 * stream. initToneGenerator must run before playTone has any effect, and release frees the
 * generator. A tone plays only when the system stream volume is above zero and the keyboard tone
 * preference is on.
 */
package com.daldato.dxbb;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class SoundManager {
    private Activity activity;

    private ToneGenerator toneGenerator;

    private static final int TONE_DURATION_MS = 100;
    private static final int TONE_VOLUME = 80;
    private static final int TONE_STREAM = AudioManager.STREAM_MUSIC;

    public SoundManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void initToneGenerator() {
        // ToneGenerator creation may fail, so protect it.
        if (toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(TONE_STREAM, TONE_VOLUME);

                // Volume keys control the tone stream.
                activity.setVolumeControlStream(TONE_STREAM);
            } catch (RuntimeException e) {
                e.printStackTrace();
                // A null field makes playTone do nothing and lets a later initToneGenerator call
                // try again.
                toneGenerator = null;
            }
        }
    }

    public synchronized void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    public synchronized void playTone(int tone) {
        if (!isSilent() && Preferences.isKeyboardToneFeedback() && toneGenerator != null) {
            toneGenerator.startTone(tone, TONE_DURATION_MS);
        }
    }

    private boolean isSilent() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Silence is judged from the system stream, not the music stream the tones play on.
        return audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) == 0;

    }
}
