/*
 * Groups the two events that drive SMS monitoring. StartMonitorEvent carries the sender number,
 * match text, callback and timeout delay used to start listening, and UpdateMonitorEvent carries a
 * state code sent afterwards. SMSReceivedCallback is how matching message text is handed back to
 * whoever asked for monitoring.
 */
package com.baidu.diting.yellowpage.events;

public class SMSNotifyEvent {

    public interface SMSReceivedCallback {
        public void onSmsReceived(String text);
    }

    public static class StartMonitorEvent {
        public SMSReceivedCallback callback;
        public String senderNumber;
        /**
         * Milliseconds after the receiver is registered before the handler's timeout task
         * unregisters it.
         */
        public long delayMillis;
        public String matchText;

        private StartMonitorEvent(String number, String matchText, SMSReceivedCallback callback, long delay) {
            this.callback = callback;
            senderNumber = number;
            delayMillis = delay;
            this.matchText = matchText;
        }

        public static StartMonitorEvent create(String number, String matchText,
                                               SMSReceivedCallback callback, long delay) {
            return new StartMonitorEvent(number, matchText, callback, delay);
        }
    }


    public static class UpdateMonitorEvent {
        public int state;

        /**
         * The only state the handler acts on: it cancels the pending timeout, so listening
         * continues past the delay.
         */
        public static final int STATE_ENABLED = 1;

        private UpdateMonitorEvent(int state) {
            this.state = state;
        }

        public static UpdateMonitorEvent create(int state) {
            return new UpdateMonitorEvent(state);
        }
    }
}
