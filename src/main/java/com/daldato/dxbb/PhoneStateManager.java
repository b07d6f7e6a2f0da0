/*
 * Reacts to call state callbacks only while the migration check reports not installed. It shows
 * the floating caller window for outgoing and ringing calls and hides it as calls connect or end.
 * It vibrates on pick-up and hang-up when preferences allow, hands blocked ringing numbers to the
 * firewall, and saves call logs on idle. lastCallState carries the previous state between
 * callbacks, so each action is chosen from the old and new state together. An outgoing call starts
 * a thread that reads the radio log to spot a pick-up.
 */
package com.daldato.dxbb;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.MigrationManager;
import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.debug.DebugLog;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.threads.FNPhoneLogSaveThread;
import com.baidu.diting.timeline.TimeLineManager;
import com.daldato.dxbb.common.callstate.PhoneStateListener;
import com.daldato.dxbb.devices.DeviceManager;
import com.daldato.dxbb.firewall.FirewallManager;
import com.daldato.dxbb.floatinglayer.PhoneFloatingManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class PhoneStateManager implements PhoneStateListener {

    private final static String TAG = "PhoneStateManager";
    /**
     * Starts idle so the first idle callback after creation does not count as a call ending.
     */
    private int lastCallState = TelephonyManager.CALL_STATE_IDLE;
    private static PhoneStateManager instance;
    private Context context;
    private PhoneFloatingManager floatingManager;
    private LogcatThread logcatThread;
    private DXbbVibrator vibrator;

    private PhoneStateManager(Context context) {
        this.context = context;
        floatingManager = PhoneFloatingManager.getInstance(context);
        vibrator = DXbbVibrator.getInstance(this.context);
    }

    /**
     * Lazily creates the shared instance, bound to the application context.
     */
    public static PhoneStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneStateManager(context.getApplicationContext());
        }
        return instance;
    }

    public PhoneStateListener getListener() {
        return this;
    }

    @Override
    public void onOutgoingCall(String outgoingNumber) {
        if(!MigrationManager.isInstalled()){
            // A null or empty number shows nothing.
            if (TextUtils.isEmpty(outgoingNumber)) {
                return;
            }
            // A RuntimeException from showing the window is logged as a warning, so the callback
            // still returns normally.
            try {
                floatingManager.show(outgoingNumber, false);
            } catch (RuntimeException e) {
                DXbbLog.logWarn(TAG, e.toString());
            }
            Log.d("Float window", "Float window end time = " + System.currentTimeMillis());
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if(!MigrationManager.isInstalled()){
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.info("TelephonyManager.CALL_STATE_IDLE incomingNumber = " + incomingNumber);
                    floatingManager.hide();

                    // Vibrates only on a real transition into idle, not on repeated idle
                    // callbacks.
                    if (lastCallState != TelephonyManager.CALL_STATE_IDLE) {
                        vibrateOnCallEnded();
                    }
                    // Saving the call log and adding the latest call to the timeline happen on
                    // every idle callback, repeated ones included.
                    if (context != null) {
                        new FNPhoneLogSaveThread(context).start();
                        TimeLineManager.INSTANCE.addLatestCall();
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.info("TelephonyManager.CALL_STATE_OFFHOOK incomingNumber = " + incomingNumber);
                    // Ringing then off-hook means an incoming call was answered, so the window is
                    // hidden and the phone vibrates at once. Idle then off-hook is an outgoing
                    // call, so the logcat thread watches the radio log for its pick-up.
                    if (lastCallState == TelephonyManager.CALL_STATE_RINGING) {
                        floatingManager.hide();
                        vibrateOnCallConnected();
                    } else if (lastCallState == TelephonyManager.CALL_STATE_IDLE) {
                        startLogcatThread();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.info("TelephonyManager.CALL_STATE_RINGING incomingNumber = " + incomingNumber);

                    // Blocked numbers get firewall handling and a stats event instead of the
                    // floating window.
                    if (FirewallManager.isBlocked(context, incomingNumber)) {
                        FirewallManager.onCallBlocked(context, incomingNumber);
                        StatWrapper.event(context, "firewall_logs", "label_firewall_logs", 1);
                    } else {
                        floatingManager.show(incomingNumber, true);
                    }
                    break;
            }
            // Updated after the switch so each branch above compares against the previous state.
            // For example, with ringing then off-hook, the off-hook branch sees RINGING here and
            // vibrates.
            lastCallState = state;
        }
    }

    private void vibrateOnCallConnected() {
        // Both vibration helpers read their preference on every call, so a changed setting applies
        // to the next call event.
        if (Preferences.isPickUpVibrateFeedback()) {
            vibrator.vibrate(DXbbVibrator.VibrateType.PHONE_STATE_CHANGED);
        }
    }

    private void vibrateOnCallEnded() {
        if (Preferences.isHangUpVibrateFeedback()) {
            vibrator.vibrate(DXbbVibrator.VibrateType.PHONE_STATE_CHANGED);
        }
    }

    private void startLogcatThread() {
        // A watcher that is still running is told to stop before a new one begins. It exits at its
        // next loop check, after its current readLine returns.
        if (logcatThread != null && logcatThread.isAlive()) {
            logcatThread.stopThread();
            logcatThread = null;
        }
        logcatThread = new LogcatThread(context);
        logcatThread.start();
    }

    /**
     * Reads logcat's radio buffer line by line and stops at the first recent pick-up or hang-up
     * line, at end of stream, when stopped, or once 30 s have passed. The 30 s limit is only
     * checked when a line arrives. Only a pick-up line triggers the vibration and hides the
     * floating window.
     */
    private class LogcatThread extends Thread {

        /**
         * A line counts as recent when its timestamp is within 2000 ms of the moment it was read,
         * either side.
         */
        private final static long TIME_TOLERANCE_MS = 2000;
        private final static long MAX_WAIT_MS = 30000;

        /**
         * Lines printed with -v time start with month, day and time but no year, so isRecentLine
         * prefixes the year before parsing with this pattern.
         */
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        /**
         * Volatile because stopThread runs on another thread while this loop reads the flag on
         * each pass.
         */
        private volatile boolean stopped = false;
        private Process process;
        private Context context;

        public LogcatThread(Context context) {
            this.stopped = false;
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            long timestampStarted = System.currentTimeMillis();

            InputStream stream = null;
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            try {
                // -v time prefixes each line with its date and time; -b radio selects the radio
                // log buffer.
                process = Runtime.getRuntime().exec("logcat -v time -b radio");
                stream = process.getInputStream();
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                BufferedReader bufferReader = new BufferedReader(reader);
                String line;
                while (true) {
                    if (stopped) {
                        break;
                    }
                    line = bufferReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // The time of reading serves both for the 30 s limit and as the reference time
                    // in isRecentLine.
                    long millis = System.currentTimeMillis();
                    if (millis - timestampStarted > MAX_WAIT_MS) {
                        break;
                    }
                    calendar.setTimeInMillis(millis);

                    // logcat first prints lines already in its buffer, so the recency check keeps
                    // lines from earlier calls from matching.
                    if (isPickUpLine(context, line) && isRecentLine(line, calendar)) {
                        vibrateOnCallConnected();
                        PhoneFloatingManager.getInstance(context).postHide();
                        break;
                    }

                    // A recent hang-up line ends the watch without vibrating.
                    if (isHangUpLine(context, line) && isRecentLine(line, calendar)) {
                        break;
                    }
                }
            } catch (IOException e) {
                DXbbLog.logException(e);
            } finally {
                // The stream is closed and the logcat process destroyed however the loop ended, so
                // the child process does not outlive the thread.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        DXbbLog.logException(e);
                    }
                }
                try {
                    if (process != null) {
                        process.destroy();
                    }
                } catch (Exception ex) {
                    DXbbLog.logException(ex);
                }
            }
        }

        public void stopThread() {
            stopped = true;
        }

        boolean isHangUpLine(Context context, String line) {
            // Both line tests defer to the current device profile's message matchers.
            return DeviceManager.getInstance(context).getDevice().isCallEndedMessage(line);
        }

        boolean isPickUpLine(Context context, String line) {
            return DeviceManager.getInstance(context).getDevice().isCallActiveMessage(line);
        }

        /**
         * Takes the text before the first dot, the MM-dd HH:mm:ss part, prefixes the current year,
         * parses it and compares it with the read time. A line stamped 1500 ms before reading
         * counts as recent; one stamped 2500 ms before does not. An unparsable line is logged and
         * treated as not recent.
         */
        boolean isRecentLine(String line, Calendar calendar) {
            String[] result = line.split("\\.");
            if (result.length >= 1) {
                boolean retValue = false;
                String timeString = result[0];
                Calendar c = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                try {
                    timeString = calendar.get(Calendar.YEAR) + "-" + timeString;
                    c.setTime(format.parse(timeString));
                    if (c.getTimeInMillis() != 0) {
                        c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                        long deltTime = calendar.getTimeInMillis() - c.getTimeInMillis();
                        // The absolute difference lets lines stamped slightly after the read time
                        // count too.
                        if (TIME_TOLERANCE_MS > Math.abs(deltTime)) {
                            retValue = true;
                        }
                    }
                } catch (ParseException ex) {
                    DXbbLog.logException(ex);
                }
                return retValue;
            }
            return false;
        }
    }

    static enum PhoneState {
        NONE, PICK_UP, HANG_UP,
    }

}
