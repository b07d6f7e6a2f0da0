/*
 * Immutable record of one key press, built only through the static factories. Fields left unset
 * keep their defaults: secondaryCode -1, repeat false, modifier 0 and combo false. Only the
 * modifier constructor sets combo, so isCombo() tells a modifier press from a plain one. For
 * example, create(modifier, keyCode) gives combo true with secondaryCode -1.
 */
package com.daldato.dxbb.view.keyboard.event;

public class PressKeyEvent {

    private int keyCode;
    private int secondaryCode = -1;
    private boolean repeat = false;

    private boolean combo = false;
    private int modifier;

    private PressKeyEvent(int keyCode) {
        this.keyCode = keyCode;
    }

    private PressKeyEvent(int modifier, int keyCode, int secondaryCode, boolean repeat) {
        this.keyCode = keyCode;
        this.secondaryCode = secondaryCode;
        this.repeat = repeat;
        this.modifier = modifier;

        combo = true;
    }

    private PressKeyEvent(int keyCode, int secondaryCode, boolean repeat) {
        this.keyCode = keyCode;
        this.secondaryCode = secondaryCode;
        this.repeat = repeat;
    }

    public static PressKeyEvent create(int keyCode, int secondaryCode, boolean repeat) {
        return new PressKeyEvent(keyCode, secondaryCode, repeat);
    }

    public static PressKeyEvent createWithModifier(int modifier, int keyCode, int secondaryCode, boolean repeat) {
        return new PressKeyEvent(modifier, keyCode, secondaryCode, repeat);
    }

    /**
     * Here two ints mean modifier, then keyCode, unlike the three-argument create, whose first int
     * is keyCode.
     */
    public static PressKeyEvent create(int modifier, int keyCode) {
        return new PressKeyEvent(modifier, keyCode, -1, false);
    }

    public static PressKeyEvent create(int keyCode) {
        return new PressKeyEvent(keyCode);
    }

    public int getSecondaryCode() {
        return secondaryCode;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isCombo() {
        return combo;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getModifier() {
        return modifier;
    }
}
