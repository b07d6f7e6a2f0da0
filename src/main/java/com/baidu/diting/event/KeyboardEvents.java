/*
 * Event payloads for the keyboard and dialing UI, posted on the bus. Otto delivers by event class,
 * so each nested class is its own event type. Most are built through a static create factory.
 * ToggleKeyboardVisibilityEvent and KeyboardStatusEvent have no factory and are constructed
 * directly.
 */
package com.baidu.diting.event;

public class KeyboardEvents {
    public static class ExpandKeyboardEvent {

        private ExpandKeyboardEvent() {
            super();
        }

        public static ExpandKeyboardEvent create() {
            return new ExpandKeyboardEvent();
        }
    }

    public static class CollapseKeyboardEvent {

        private CollapseKeyboardEvent() {
            super();
        }

        public static CollapseKeyboardEvent create() {
            return new CollapseKeyboardEvent();
        }
    }

    /**
     * It has no explicit constructor, so it can also be built with new.
     */
    public static class ChangeKeyBoardSizeEvent {
        public static ChangeKeyBoardSizeEvent create() {
            return new ChangeKeyBoardSizeEvent();
        }
    }

    public static class PressCallEvent {
        private PressCallEvent() {
            super();
        }

        public static PressCallEvent create() {
            return new PressCallEvent();
        }
    }

    /**
     * Carries the pressed state given to create.
     */
    public static class DualSimPressCallEvent {
        private boolean pressed;

        private DualSimPressCallEvent(boolean pressed) {
            this.pressed = pressed;
        }

        public static DualSimPressCallEvent create(boolean pressed) {
            return new DualSimPressCallEvent(pressed);
        }

        public boolean isPressed() {
            return pressed;
        }
    }

    /**
     * Neither create checks the number, so null or an empty string is passed through to
     * subscribers.
     */
    public static class CallEvent {
        private String number;
        private boolean skipIpPrefix;

        private CallEvent() {
        }

        /**
         * skipIpPrefix stays false here. The two-argument create builds on this one.
         */
        public static CallEvent create(String number) {
            CallEvent event = new CallEvent();
            event.number = number;
            return event;
        }

        /**
         * Sets the number through the one-argument create, then overrides skipIpPrefix.
         */
        public static CallEvent create(String number, boolean skipIpPrefix) {
            CallEvent event = CallEvent.create(number);
            event.skipIpPrefix = skipIpPrefix;
            return event;
        }

        public String getNumber() {
            return number;
        }

        public boolean isSkipIpPrefix() {
            return skipIpPrefix;
        }
    }

    public static class DualSimCallEvent {
        private String number;
        private boolean primary;

        /**
         * Unlike CallEvent, primary must always be given.
         */
        private DualSimCallEvent(String number, boolean primary) {
            this.number = number;
            this.primary = primary;
        }

        public static DualSimCallEvent create(String number, boolean primary) {
            return new DualSimCallEvent(number, primary);
        }


        public String getNumber() {
            return number;
        }

        public boolean isPrimary() {
            return primary;
        }
    }

    /**
     * ShowEvent and HideEvent carry no data, and their default constructors are public.
     */
    public static class ShowEvent {
        public static ShowEvent create() {
            return new ShowEvent();
        }
    }

    public static class HideEvent {
        public static HideEvent create() {
            return new HideEvent();
        }
    }

    public static class CollapseTipsBarEvent {
        private boolean visible;

        private CollapseTipsBarEvent(boolean visible) {
            this.visible = visible;
        }

        /**
         * The no-argument form means visible, while the field alone would default to false.
         */
        public static CollapseTipsBarEvent create() {
            return CollapseTipsBarEvent.create(true);
        }

        public static CollapseTipsBarEvent create(boolean visible) {
            return new CollapseTipsBarEvent(visible);
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * It carries no data and has no factory; create it with new.
     */
    public static class ToggleKeyboardVisibilityEvent {
    }

    public static class KeyTypeToggleEvent {
        private boolean anim;

        /**
         * anim is the only data and is fixed once constructed.
         */
        private KeyTypeToggleEvent(boolean anim) {
            this.anim = anim;
        }

        public static KeyTypeToggleEvent create(boolean anim) {
            return new KeyTypeToggleEvent(anim);
        }

        public boolean isAnim() {
            return anim;
        }
    }

    public static enum KeyboardStatus {
        VISIABLE, GONE;
    }

    /**
     * status is public and writable. A subscriber that changes it changes what later subscribers
     * of the same posted object see.
     */
    public static class KeyboardStatusEvent {
        /**
         * 当前键盘状态
         */
        public KeyboardStatus status;

        /**
         * 构造函数
         */
        public KeyboardStatusEvent(KeyboardStatus s) {
            status = s;
        }
    }

}
