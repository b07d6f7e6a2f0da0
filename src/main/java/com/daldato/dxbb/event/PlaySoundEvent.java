/*
 * Carries a sound ID to play. The event is built through of, which stores the ID unchanged.
 */
package com.daldato.dxbb.event;

public class PlaySoundEvent {
    private int soundId;

    private PlaySoundEvent() {
    }

    public static PlaySoundEvent of(int soundId) {
        PlaySoundEvent event = new PlaySoundEvent();
        event.soundId = soundId;
        return event;
    }

    public int getSoundId() {
        return soundId;
    }
}
