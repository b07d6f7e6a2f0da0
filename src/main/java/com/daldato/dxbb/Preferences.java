/*
 * Reads and writes the app's persistent settings through the static DFPreferenceManager store.
 * Each setting has its own static getter and setter, and no instance of the class is ever needed.
 * Most keys and defaults come from string, bool and integer resources, fetched on every call
 * through DFPreferenceManager.getResources. A smaller group uses the literal key constants
 * declared at the top, and both kinds share the same store, so a value written under one key
 * string is lost to readers once that string changes. Enum settings are stored as the int each
 * constant reports through getValue(res) and mapped back with fromValue. A small in-memory cache,
 * made of cachedValues and keyIds, is filled only by the last call log id accessors, and the
 * generic setBoolean, setString and setInt drop any cached entry for the key they write.
 */
package com.daldato.dxbb;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.SparseArray;

import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.diting.dial.ui.XiaomiUtils;
import com.daldato.dxbb.enums.BackKeyBehavior;
import com.daldato.dxbb.enums.CallLogFilter;
import com.daldato.dxbb.enums.FirewallCondition;
import com.daldato.dxbb.enums.FirewallRingtone;
import com.daldato.dxbb.enums.IpDialCondition;
import com.daldato.dxbb.enums.KeyboardSize;
import com.daldato.dxbb.enums.KeyboardType;
import com.daldato.dxbb.enums.ListItemClickBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class centralizes all application preferences and handles edits/access
 * to them.
 */
public final class Preferences {

    /**
     * Literal key for the raw int written by setKeyboardTypeValue. It is a separate entry from the
     * resource key pref_key_last_keyboard_type that getKeyboardType and setKeyboardType use, so
     * neither pair sees the other's writes.
     */
    private static final String keyboardTypeKey = "key_keyboard_type";

    /**
     * Holds a long read with a fallback of 0L, through setKeyLatestCreateTime and
     * getKeyLatestCreateTime.
     */
    private static final String latestCreateTimeKey = "key_latest_createtime";

    /**
     * Read with the current clock time as its fallback rather than a fixed number, so a missing
     * entry looks like "just now" on every read.
     */
    private static final String feedbackHintTimeKey = "key_feedback_hint_time";

    /**
     * The store key behind getLastCallLogId and setLastCallLogId. It is the only key that goes
     * through the cache, and the value is kept as a long.
     */
    private static final String lastCallLogIdKey = "last_calllog_id";

    /**
     * Timestamp stored as a long; the getter returns 0L until something has been written.
     */
    private static final String locationUpdateLastCheckTimeKey = "location_update_last_check_time";

    /**
     * Holds the blocked-call count written by setFirewallUnreadBlockedCallCount, read with a
     * fallback of 0.
     */
    private static final String firewallUnreadBlockedCallCountKey = "firewall_unread_blocked_call_count";

    /**
     * Timestamp stored as a long; the getter returns 0L until something has been written.
     */
    private static final String labelUpdateLastCheckTimeKey = "label_update_last_check_time";

    /**
     * Holds a tab name string; the getter falls back to the empty string, not null.
     */
    private static final String mainLastSelectedTabKey = "main_last_selected_tab";

    /**
     * The nine one-touch keys are only reached through oneTouchDialKeys, indexed by slot number,
     * and never referenced by name elsewhere.
     */
    private static final String oneTouchDialKey1 = "one_touch_dial_key_1";

    private static final String oneTouchDialKey2 = "one_touch_dial_key_2";

    private static final String oneTouchDialKey3 = "one_touch_dial_key_3";

    private static final String oneTouchDialKey4 = "one_touch_dial_key_4";

    private static final String oneTouchDialKey5 = "one_touch_dial_key_5";

    private static final String oneTouchDialKey6 = "one_touch_dial_key_6";

    private static final String oneTouchDialKey7 = "one_touch_dial_key_7";

    private static final String oneTouchDialKey8 = "one_touch_dial_key_8";

    private static final String oneTouchDialKey9 = "one_touch_dial_key_9";

    /**
     * The update-check entries at this line and the three below use literal keys. The getters and
     * setters read these constants, so each side always uses the same key text.
     */
    private static final String updateLastCheckTimeKey = "update_last_check_time";

    private static final String updateLatestVersionCodeKey = "update_latest_version_code";

    private static final String updateLatestForceKey = "update_latset_force";

    private static final String updateLatestVersionNameKey = "update_latest_version_name";

    /**
     * Holds the recommendation list as a single string; the getter falls back to the empty string.
     */
    private static final String appRecommendListKey = "app_recommend_list";

    /**
     * Read with a fallback of true, so the guide counts as pending until setShowGuidePager(false)
     * is written.
     */
    private static final String showGuidePagerKey = "show_guide_pager";

    /**
     * The fallback for this key is computed at read time by isSetDefaultDialer, not stored.
     */
    private static final String keySetDefaultDialerKey = "key_set_default_dialer";

    /**
     * Stored as a String rather than a boolean, so getKeyIsXiaomiUi returns null until a value is
     * written.
     */
    private static final String keyIsXiaomiUiKey = "key_is_xiaomi_ui";

    /**
     * Holds a string list through putStringList and getStringList, read with a null fallback.
     */
    private static final String keyGetDefaultWordsKey = "key_get_default_words";

    /**
     * Holds a string; the getter falls back to the empty string.
     */
    private static final String keyAppPullKey = "key_app_pull";

    /**
     * Index 0 holds null so that slot numbers 1 to 9 match array indexes. Slot 0 passes a null key
     * to the store, and any number outside 0 to 9 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] oneTouchDialKeys = new String[] { null, oneTouchDialKey1, oneTouchDialKey2,
            oneTouchDialKey3, oneTouchDialKey4, oneTouchDialKey5, oneTouchDialKey6, oneTouchDialKey7,
            oneTouchDialKey8, oneTouchDialKey9

    };

    /**
     * Cache slots keyed by an int resource id, here used only as a slot number. The stored key
     * itself is the literal string registered in keyIds. The capacity of 50 is only a starting
     * size.
     */
    private static final SparseArray<Object> cachedValues = new SparseArray<Object>(50);

    /**
     * Maps a literal store key to its cache slot so the generic setters can find and clear it.
     * Entries are only ever added, by putCache, and never removed.
     */
    private static final Map<String, Integer> keyIds = new HashMap<String, Integer>(50);

    /**
     * Stores or clears one cache slot. A null value clears the slot but keeps the key-to-slot
     * mapping, which is harmless because later clears of an empty slot do nothing.
     */
    private static void putCache(int id, String key, Object value) {
        if (value == null) {
            // Only the value is removed; the keyIds entry for this key stays registered.
            cachedValues.remove(id);
        }
        else {
            cachedValues.put(id, value);
            // Registering the key lets setBoolean, setString and setInt later drop this slot when
            // they write the same key string.
            keyIds.put(key, id);
        }
    }

    /**
     * Writes to the store first and then drops any cached copy of that key, so a cached getter
     * such as getLastCallLogId rereads the new value instead of returning the old one.
     */
    public static void setBoolean(String key, boolean value) {
        DFPreferenceManager.putBoolean(key, value);
        // Returns null for every key that never went through putCache; then nothing is cached and
        // there is nothing to drop.
        Integer id = keyIds.get(key);
        if (id != null) {
            cachedValues.remove(id);
        }
    }

    /**
     * Reads the store directly and never consults the cache. The same holds for getString and
     * getInt below.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return DFPreferenceManager.getBoolean(key, defaultValue);
    }

    public static void setString(String key, String value) {
        // Same write-then-invalidate order as setBoolean, applied to string values.
        DFPreferenceManager.putString(key, value);
        Integer id = keyIds.get(key);
        if (id != null) {
            cachedValues.remove(id);
        }
    }

    public static String getString(String key, String defaultValue) {
        return DFPreferenceManager.getString(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        // Same write-then-invalidate order as setBoolean, applied to int values.
        DFPreferenceManager.putInt(key, value);
        Integer id = keyIds.get(key);
        if (id != null) {
            cachedValues.remove(id);
        }
    }

    public static int getInt(String key, int defaultValue) {
        return DFPreferenceManager.getInt(key, defaultValue);
    }

    public static boolean isCallLogDisplayEnabled() {
        // The key and the fallback are both resolved from resources on every call; the fallback
        // comes from the default_call_log_merge_enabled bool.
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_call_log_display_enabled),
                res.getBoolean(R.bool.default_call_log_merge_enabled));
    }

    public static void setCallLogDisplayEnabled(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        // Writes only to the store. Settings keyed by resource ids never enter the cache, so there
        // is nothing to invalidate.
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_call_log_display_enabled), value);
    }

    public static boolean isKeyboardVibrateFeedback() {
        // The fallback bool comes from resources and is passed in on every read, so a stored true
        // or false always wins over it.
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_keyboard_vibrate_feedback),
                res.getBoolean(R.bool.default_keyboard_vibrate_feedback));
    }

    public static void setKeyboardVibrateFeedback(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_keyboard_vibrate_feedback), value);
    }

    public static boolean isKeyboardToneFeedback() {
        // Same pattern as the vibrate setting: a resource key with a resource bool as the
        // fallback.
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_keyboard_tone_feedback),
                res.getBoolean(R.bool.default_keyboard_tone_feedback));
    }

    public static void setKeyboardToneFeedback(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_keyboard_tone_feedback), value);
    }

    public static String getOneTouchDialKey(int num) {
        // Returns null when the slot has never been assigned. num indexes the array directly, for
        // example num 3 reads one_touch_dial_key_3.
        return DFPreferenceManager.getString(oneTouchDialKeys[num], null);
    }

    public static void setOneTouchDialKey(int num, String key) {
        // Writes the given string under the slot's key. The slot number follows the same 1 to 9
        // rule as the getter.
        DFPreferenceManager.putString(oneTouchDialKeys[num], key);
    }

    public static boolean isPickUpVibrateFeedback() {
        // Resource key with a resource bool fallback; the hang-up pair below follows the same
        // pattern.
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_pick_up_vibrate_feedback),
                res.getBoolean(R.bool.default_pick_up_vibrate_feedback));
    }

    public static void setPickUpVibrateFeedback(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_pick_up_vibrate_feedback), value);
    }

    public static boolean isHangUpVibrateFeedback() {
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_hang_up_vibrate_feedback),
                res.getBoolean(R.bool.default_hang_up_vibrate_feedback));
    }

    public static void setHangUpVibrateFeedback(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_hang_up_vibrate_feedback), value);
    }

    public static boolean isMemoryResidentEnabled() {
        // Resource key with a resource bool fallback.
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_memory_resident_enabled),
                res.getBoolean(R.bool.default_memory_resident_enabled));
    }

    public static void setMemoryResidentEnabled(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_memory_resident_enabled), value);
    }

    public static boolean isIpDialEnabled() {
        // Resource key with a resource bool fallback.
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_ip_dial_enabled),
                res.getBoolean(R.bool.default_ip_dial_enabled));
    }

    public static void setIpDialEnabled(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_ip_dial_enabled), value);
    }

    public static String getIpDialPrefix() {
        Resources res = DFPreferenceManager.getResources();
        // The fallback prefix is a string resource. Because it is passed in on every call, a
        // missing key yields that resource text rather than null.
        return DFPreferenceManager.getString(res.getString(R.string.pref_key_ip_dial_prefix),
                res.getString(R.string.default_ip_dial_prefix));
    }

    public static void setIpDialPrefix(String value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putString(res.getString(R.string.pref_key_ip_dial_prefix), value);
    }

    /**
     * If nothing is stored, the default is the default condition's own value, so the lookup
     * returns the default condition. What fromValue does with a value that matches no condition is
     * up to IpDialCondition.
     */
    public static IpDialCondition getIpDialCondition() {
        Resources res = DFPreferenceManager.getResources();
        // The default's int is computed on every call, even when a value is stored, because Java
        // evaluates the argument before getInt runs.
        return IpDialCondition.fromValue(res, DFPreferenceManager.getInt(res.getString(R.string.pref_key_ip_dial_condition),
                IpDialCondition.getDefault(res).getValue(res)));
    }

    /**
     * Stores the condition's resource-defined int, not its enum name, so getIpDialCondition can
     * map it back. dialCond must be non-null.
     */
    public static void setIpDialCondition(IpDialCondition dialCond) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putInt(res.getString(R.string.pref_key_ip_dial_condition), dialCond.getValue(res));
    }

    public static String getIpDialLocation() {
        Resources res = DFPreferenceManager.getResources();
        // Falls back to null, not the empty string, so callers can tell "never set" apart from a
        // stored empty value.
        return DFPreferenceManager.getString(res.getString(R.string.pref_key_ip_dial_location), null);
    }

    public static void setIpDialLocation(String value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putString(res.getString(R.string.pref_key_ip_dial_location), value);
    }

    public static String getIpDialNumberBlackList() {
        Resources res = DFPreferenceManager.getResources();
        // Returns the whole list as one stored string, or null when nothing is stored; splitting
        // it is left to the caller.
        return DFPreferenceManager.getString(res.getString(R.string.pref_key_ip_dial_number_black_list), null);
    }

    public static void setIpDialNumberBlackList(String value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putString(res.getString(R.string.pref_key_ip_dial_number_black_list), value);
    }

    public static String getIpDialNumberWhiteList() {
        Resources res = DFPreferenceManager.getResources();
        // Returns the whole list as one stored string, or null when nothing is stored, matching
        // the black list getter.
        return DFPreferenceManager.getString(res.getString(R.string.pref_key_ip_dial_number_white_list), null);
    }

    public static void setIpDialNumberWhiteList(String value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putString(res.getString(R.string.pref_key_ip_dial_number_white_list), value);
    }

    public static boolean isIpDialAdd0Enabled() {
        Resources res = DFPreferenceManager.getResources();
        // Resource key with a resource bool fallback.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_ip_dial_add_0_enabled),
                res.getBoolean(R.bool.default_ip_dial_add_0_enabled));
    }

    /**
     * The user's own area code, stripped from numbers before the IP prefix rules are applied.
     * Defaults to the empty string when none is stored.
     */
    public static String getAreaCode() {
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getString(res.getString(R.string.pref_key_area_code), "");
    }

    public static void setIpDialAdd0Enabled(boolean value) {
        // Writes the flag that isIpDialAdd0Enabled reads. Its position after getAreaCode does not
        // link the two keys.
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_ip_dial_add_0_enabled), value);
    }

    public static boolean isIpDialTimeEnabled() {
        Resources res = DFPreferenceManager.getResources();
        // Resource key with a resource bool fallback.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_ip_dial_time_enabled),
                res.getBoolean(R.bool.default_ip_dial_time_enabled));
    }

    public static void setIpDialTimeEnabled(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_ip_dial_time_enabled), value);
    }

    public static String getIpDialTimeInterval() {
        Resources res = DFPreferenceManager.getResources();
        // Falls back to null, unlike the loop cycle getter below, which has a string resource
        // fallback.
        return DFPreferenceManager.getString(res.getString(R.string.pref_key_ip_dial_time_interval), null);
    }

    public static void setIpDialTimeInterval(String value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putString(res.getString(R.string.pref_key_ip_dial_time_interval), value);
    }

    public static String getIpDialTimeLoopCycle() {
        Resources res = DFPreferenceManager.getResources();
        // The fallback loop cycle text comes from a string resource.
        return DFPreferenceManager.getString(res.getString(R.string.pref_key_ip_dial_time_loop_cycle),
                res.getString(R.string.default_ip_dial_time_loop_cycle));
    }

    public static void setIpDialTimeLoopCycle(String value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putString(res.getString(R.string.pref_key_ip_dial_time_loop_cycle), value);
    }

    public static boolean isFirewallEnabled() {
        Resources res = DFPreferenceManager.getResources();
        // Resource key with a resource bool fallback.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_firewall_enabled),
                res.getBoolean(R.bool.default_firewall_enabled));
    }

    public static void setFirewallEnabled(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_firewall_enabled), value);
    }

    /**
     * The default is expressed as the default condition's stored int, so a missing key yields
     * FirewallCondition.getDefault.
     */
    public static FirewallCondition getFirewallCondition() {
        Resources res = DFPreferenceManager.getResources();
        return FirewallCondition.fromValue(res,
                DFPreferenceManager.getInt(res.getString(R.string.pref_key_firewall_condition),
                        FirewallCondition.getDefault(res).getValue(res)));
    }

    public static void setFirewallCondition(FirewallCondition orderType) {
        Resources res = DFPreferenceManager.getResources();
        // A null orderType throws NullPointerException at getValue before anything is written.
        DFPreferenceManager.putInt(res.getString(R.string.pref_key_firewall_condition), orderType.getValue(res));
    }

    /**
     * The default is expressed as the default ringtone's stored int, so a missing key yields
     * FirewallRingtone.getDefault.
     */
    public static FirewallRingtone getFirewallRingtone() {
        Resources res = DFPreferenceManager.getResources();
        return FirewallRingtone.fromValue(res,
                DFPreferenceManager.getInt(res.getString(R.string.pref_key_firewall_ringtone),
                        FirewallRingtone.getDefault(res).getValue(res)));
    }

    public static void setFirewallRingtone(FirewallRingtone ringtoneType) {
        Resources res = DFPreferenceManager.getResources();
        // A null ringtoneType throws NullPointerException at getValue before anything is written.
        DFPreferenceManager.putInt(res.getString(R.string.pref_key_firewall_ringtone), ringtoneType.getValue(res));
    }

    public static boolean isFirewallDisplayNotification() {
        Resources res = DFPreferenceManager.getResources();
        // Resource key with a resource bool fallback.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_firewall_display_notification),
                res.getBoolean(R.bool.default_firewall_display_notification));
    }

    public static void setFirewallDisplayNotification(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_firewall_display_notification), value);
    }

    public static boolean isFirewallBlockCallWithoutNumber() {
        Resources res = DFPreferenceManager.getResources();
        // The fallback comes from an integer resource compared with 1. A resource value of 1 gives
        // true; 0, 2 or any other value gives false.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_firewall_block_call_without_number),
                res.getInteger(R.integer.default_firewall_block_call_without_number) == 1);
    }

    public static void setFirewallBlockCallWithoutNumber(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_firewall_block_call_without_number), value);
    }

    public static boolean isFirewallBlockCallRingOnce() {
        Resources res = DFPreferenceManager.getResources();
        // Same integer-to-boolean fallback as the without-number setting: true only when the
        // integer resource equals 1.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_firewall_block_call_ringonce_enable),
                res.getInteger(R.integer.default_firewall_block_call_ringonce_number) == 1);
    }

    public static void setFirewallBlockCallRingOnce(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_firewall_block_call_ringonce_enable), value);
    }

    public static boolean isFirewallBlockRingOnceNumber() {
        Resources res = DFPreferenceManager.getResources();
        // A literal false is the fallback here, not a resource.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_firewall_block_ringonce_number), false);
    }

    public static void setFirewallBlockRingOnceNumber(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_firewall_block_ringonce_number), value);
    }

    public static boolean isFirewallTimeEnabled() {
        Resources res = DFPreferenceManager.getResources();
        // Resource key with a resource bool fallback.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_firewall_time_enabled),
                res.getBoolean(R.bool.default_firewall_time_enabled));
    }

    public static void setFirewallTimeEnabled(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_firewall_time_enabled), value);
    }

    public static String getFirewallTimeInterval() {
        Resources res = DFPreferenceManager.getResources();
        // Falls back to null when no interval is stored.
        return DFPreferenceManager.getString(res.getString(R.string.pref_key_firewall_time_interval), null);
    }

    public static void setFirewallTimeInterval(String value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putString(res.getString(R.string.pref_key_firewall_time_interval), value);
    }

    public static String getFirewallTimeLoopCycle() {
        Resources res = DFPreferenceManager.getResources();
        // The fallback loop cycle text comes from a string resource.
        return DFPreferenceManager.getString(res.getString(R.string.pref_key_firewall_time_loop_cycle),
                res.getString(R.string.default_firewall_time_loop_cycle));
    }

    public static void setFirewallTimeLoopCycle(String value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putString(res.getString(R.string.pref_key_firewall_time_loop_cycle), value);
    }

    /**
     * The unread count of blocked calls, under the literal key. The ring-once count (the Keyed
     * getter and incrementFirewallUnreadBlockedCallCount) is kept apart under its own key.
     */
    public static int getFirewallUnreadBlockedCallCount() {
        return DFPreferenceManager.getInt(firewallUnreadBlockedCallCountKey, 0);
    }

    public static void setFirewallUnreadBlockedCallCount(int value) {
        // Overwrites the count outright; writing 0 is how this count is cleared.
        DFPreferenceManager.putInt(firewallUnreadBlockedCallCountKey, value);
    }

    /**
     * The ring-once blocked call count. Companion to incrementFirewallUnreadBlockedCallCount: it
     * reads the same resource-supplied key. Returns 0 when nothing is stored.
     */
    public static int getFirewallUnreadBlockedCallCountKeyed() {
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getInt(res.getString(R.string.pref_key_firewall_ringonce_blocked_call_count), 0);
    }

    public static void incrementFirewallUnreadBlockedCallCount() {
        Resources res = DFPreferenceManager.getResources();
        // Read-modify-write through the keyed getter. A stored 4 becomes 5, and a missing entry
        // reads as 0 and becomes 1. The read and the write are two separate store calls.
        DFPreferenceManager.putInt(res.getString(R.string.pref_key_firewall_ringonce_blocked_call_count),
                getFirewallUnreadBlockedCallCountKeyed() + 1);
    }

    /**
     * A missing key yields CallLogFilter.getDefault, because the default passed in is that
     * filter's stored int.
     */
    public static CallLogFilter getCallLogFilter() {
        Resources res = DFPreferenceManager.getResources();
        return CallLogFilter.fromValue(res, DFPreferenceManager.getInt(res.getString(R.string.pref_key_call_log_filter),
                CallLogFilter.getDefault(res).getValue(res)));
    }

    public static void setCallLogFilter(CallLogFilter filter) {
        Resources res = DFPreferenceManager.getResources();
        // A null filter throws NullPointerException at getValue before anything is written.
        DFPreferenceManager.putInt(res.getString(R.string.pref_key_call_log_filter), filter.getValue(res));
    }

    /**
     * Like the other enum settings, the size is stored as an int. When nothing is stored, the
     * fixed 1 is handed to KeyboardSize.fromValue rather than a resource default.
     */
    public static KeyboardSize getKeyboardSize() {
        Resources res = DFPreferenceManager.getResources();
        return KeyboardSize.fromValue(res,
                DFPreferenceManager.getInt(res.getString(R.string.pref_key_keyboard_size), 1));
    }

    public static void setKeyboardSize(KeyboardSize size) {
        Resources res = DFPreferenceManager.getResources();
        // Stores size.getValue(res), the same kind of int that getKeyboardSize passes to
        // fromValue.
        DFPreferenceManager.putInt(res.getString(R.string.pref_key_keyboard_size), size.getValue(res));
    }

    /**
     * A missing key yields BackKeyBehavior.getDefault through its stored int.
     * isBackKeyBehaviorSet is tracked separately and is not changed here.
     */
    public static BackKeyBehavior getBackKeyBehavior() {
        Resources res = DFPreferenceManager.getResources();
        return BackKeyBehavior.fromValue(res,
                DFPreferenceManager.getInt(res.getString(R.string.pref_key_back_key_behavior),
                        BackKeyBehavior.getDefault(res).getValue(res)));
    }

    public static void setBackKeyBehavior(BackKeyBehavior backKeyBehavior) {
        Resources res = DFPreferenceManager.getResources();
        // Writes only the behavior value; the separate set flag must be written with
        // setBackKeyBehaviorSet.
        DFPreferenceManager.putInt(res.getString(R.string.pref_key_back_key_behavior), backKeyBehavior.getValue(res));
    }

    public static KeyboardType getKeyboardType() {
        Resources res = DFPreferenceManager.getResources();
        // Reads pref_key_last_keyboard_type with the default type's int as the fallback. It is
        // independent of the literal keyboardTypeKey used by getKeyboardTypeValue.
        return KeyboardType.fromValue(res,
                DFPreferenceManager.getInt(res.getString(R.string.pref_key_last_keyboard_type),
                        KeyboardType.getDefault(res).getValue(res)));
    }

    public static void setKeyboardType(KeyboardType type) {
        Resources res = DFPreferenceManager.getResources();
        // A null type throws NullPointerException at getValue before anything is written.
        DFPreferenceManager.putInt(res.getString(R.string.pref_key_last_keyboard_type), type.getValue(res));
    }

    public static boolean isFirstPressBack() {
        Resources res = DFPreferenceManager.getResources();
        // The fallback is true, so the first read on an empty store reports a first press until
        // resetFirstPressBack stores false.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_first_press_back), true);
    }

    public static void resetFirstPressBack() {
        Resources res = DFPreferenceManager.getResources();
        // Stores false, so isFirstPressBack then returns false until setFirstPressBack(true) is
        // written.
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_first_press_back), false);
    }

    static void setFirstPressBack(boolean enable) {
        // Package-private, so only classes in this package can set the flag back to true.
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_first_press_back), enable);
    }

    public static void setFloatingViewEnabled(boolean floatingViewEnable) {
        Resources res = DFPreferenceManager.getResources();
        // Writes the flag that isFloatingViewEnabled reads; its fallback is a resource bool.
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_floating_view_enabled), floatingViewEnable);
    }

    public static boolean isFloatingViewEnabled() {
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_floating_view_enabled),
                res.getBoolean(R.bool.default_floating_view_enabled));
    }

    public static void setFloatingViewCoordinates(int x, int y) {
        Resources res = DFPreferenceManager.getResources();
        // Both coordinate keys are resolved from resources; x and y are kept as two independent
        // int entries.
        String keyX = res.getString(R.string.pref_key_floating_view_coordinate_x);
        String keyY = res.getString(R.string.pref_key_floating_view_coordinate_y);
        DFPreferenceManager.putInt(keyX, x);
        // Two separate puts. If the second write fails, the store keeps the new x with the old y.
        DFPreferenceManager.putInt(keyY, y);
    }

    public static Point getFloatingViewCoordinates() {
        Resources res = DFPreferenceManager.getResources();
        String keyX = res.getString(R.string.pref_key_floating_view_coordinate_x);
        String keyY = res.getString(R.string.pref_key_floating_view_coordinate_y);
        // The resource defaults are read on every call, whether or not stored values exist.
        int defaultX = res.getInteger(R.integer.default_floating_view_x);
        int defaultY = res.getInteger(R.integer.default_floating_view_y);
        int x = DFPreferenceManager.getInt(keyX, defaultX);
        // Each axis falls back on its own. If only x was ever stored, the Point gets that stored x
        // and the resource default y.
        int y = DFPreferenceManager.getInt(keyY, defaultY);
        return new Point(x, y);
    }

    public static boolean isShortcutCreated() {
        Resources res = DFPreferenceManager.getResources();
        // Falls back to false, so a shortcut counts as not created until markShortcutCreated or
        // setShortcutCreated(true) writes the flag.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_shortcut_created), false);
    }

    public static void markShortcutCreated() {
        // Shorthand for setShortcutCreated(true); there is no matching unmark call.
        setShortcutCreated(true);
    }

    public static void setShortcutCreated(boolean created) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_shortcut_created), created);
    }

    public static int getVersionCode() {
        Resources res = DFPreferenceManager.getResources();
        // Returns 0 when no version code has been stored.
        int versionCode = DFPreferenceManager.getInt(res.getString(R.string.pref_key_version_code), 0);
        return versionCode;
    }

    public static void setVersionCode(int value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putInt(res.getString(R.string.pref_key_version_code), value);
    }

    static void setHasScrolledExpandedListItem(boolean scrolled) {
        Resources res = DFPreferenceManager.getResources();
        // Package-private writer for the scrolled flag.
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_has_scrolled_expanded_list_item), scrolled);
    }

    public static boolean canShowDialerTips() {
        Resources res = DFPreferenceManager.getResources();
        // Falls back to true, so tips stay allowed until setCanShowDialerTips(false) is written.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_can_show_dialer_tips), true);
    }

    public static void setCanShowDialerTips(boolean value) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_can_show_dialer_tips), value);
    }

    public static long getLocationUpdateLastCheckTime() {
        // Returns 0L when no check time is stored.
        return DFPreferenceManager.getLong(locationUpdateLastCheckTimeKey, 0L);
    }

    public static void setLocationUpdateLastCheckTime(long value) {
        DFPreferenceManager.putLong(locationUpdateLastCheckTimeKey, value);
    }

    public static long getLabelUpdateLastCheckTime() {
        return DFPreferenceManager.getLong(labelUpdateLastCheckTimeKey, 0L);
    }

    public static void setLabelUpdateLastCheckTime(long value) {
        DFPreferenceManager.putLong(labelUpdateLastCheckTimeKey, value);
    }

    public static void setKeyboardBackgroundPath(String path) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putString(res.getString(R.string.pref_key_keyboard_background_path), path);
    }

    public static String getKeyboardBackgroundPath() {
        Resources res = DFPreferenceManager.getResources();
        // Falls back to null when no background path is stored.
        return DFPreferenceManager.getString(res.getString(R.string.pref_key_keyboard_background_path), null);
    }

    public static void setMarkedLabelCachedJsonArray(String path) {
        Resources res = DFPreferenceManager.getResources();
        // Despite the parameter name, the value written is the cached JSON array text that
        // getMarkedLabelCachedJsonArray returns.
        DFPreferenceManager.putString(res.getString(R.string.pref_key_marked_label_cached_jsonarray), path);
    }

    public static String getMarkedLabelCachedJsonArray() {
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getString(res.getString(R.string.pref_key_marked_label_cached_jsonarray), null);
    }

    public static boolean isMarkStrangeNumberEnabled() {
        Resources res = DFPreferenceManager.getResources();
        // Resource key with a resource bool fallback; there is no setter for it here.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_mark_strange_number_enabled),
                res.getBoolean(R.bool.default_mark_strange_number_enabled));
    }

    public static long getLastCallLogId() {
        // The cache slot is R.string.pref_key_last_calllog_id, but the store key is the literal
        // lastCallLogIdKey, not that resource's text. A null result means the slot is empty.
        Long value = (Long)cachedValues.get(R.string.pref_key_last_calllog_id);
        if (value == null) {
            // A missing entry reads as -1L, for example on an empty store.
            value = DFPreferenceManager.getLong(lastCallLogIdKey, -1L);
            // The value is a boxed non-null Long, so putCache always fills the slot here. Later
            // calls return it without reading the store until a write clears or replaces it.
            putCache(R.string.pref_key_last_calllog_id, lastCallLogIdKey, value);
        }
        // Unboxing is safe here because both paths leave value non-null.
        return value;
    }

    public static void setLastCallLogId(long value) {
        // The store is written before the cache, so cache and store hold the same id once the call
        // returns.
        DFPreferenceManager.putLong(lastCallLogIdKey, value);
        // Replaces the cached value directly instead of clearing it. For example, after
        // setLastCallLogId(42), getLastCallLogId returns 42 straight from the cache.
        putCache(R.string.pref_key_last_calllog_id, lastCallLogIdKey, value);
    }

    public static boolean isFirstClickListItem() {
        // Falls back to true until resetFirstClickListItem stores false.
        return DFPreferenceManager.getBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_first_click_list_item),
                true);
    }

    public static void resetFirstClickListItem() {
        // Stores false through setFirstClickListItem, the same key the getter reads.
        setFirstClickListItem(false);
    }

    public static void setFirstClickListItem(boolean value) {
        DFPreferenceManager.putBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_first_click_list_item), value);
    }

    /**
     * Stored as the behaviour's int, as the other enum settings are.
     */
    public static ListItemClickBehavior getListItemClickBehavior() {
        Resources res = DFPreferenceManager.getResources();
        // As with the other enum settings, the default's int is computed before the store is read,
        // even when a value is stored.
        return ListItemClickBehavior.fromValue(res,
                DFPreferenceManager.getInt(res.getString(R.string.pref_key_list_item_click_behavior),
                        ListItemClickBehavior.getDefault(res).getValue(res)));
    }

    public static void setListItemClickBehavior(ListItemClickBehavior behavior) {
        Resources res = DFPreferenceManager.getResources();
        DFPreferenceManager.putInt(res.getString(R.string.pref_key_list_item_click_behavior), behavior.getValue(res));
    }

    public static boolean isClearMissedCallGuideShown() {
        // Falls back to false until markClearMissedCallGuideShown stores true.
        return DFPreferenceManager.getBoolean(DFPreferenceManager.getResources().getString(
                R.string.pref_key_clear_missed_call_guide_shown), false);
    }

    public static void markClearMissedCallGuideShown() {
        setClearMissedCallGuideShown(true);
    }

    public static void setClearMissedCallGuideShown(boolean shown) {
        DFPreferenceManager.putBoolean(
                DFPreferenceManager.getResources().getString(R.string.pref_key_clear_missed_call_guide_shown), shown);
    }

    public static boolean isAutoClearMissedCallEnabled() {
        // The fallback is true, so automatic clearing is on until
        // setAutoClearMissedCallEnabled(false) is written.
        return DFPreferenceManager.getBoolean(DFPreferenceManager.getResources().getString(
                R.string.pref_key_auto_clear_missed_call_enabled), true);
    }

    public static void setAutoClearMissedCallEnabled(boolean enabled) {
        DFPreferenceManager.putBoolean(
                DFPreferenceManager.getResources().getString(R.string.pref_key_auto_clear_missed_call_enabled), enabled);
    }

    public static String getLatestMissedCallIds() {
        // Returns the stored ids as one string, or null when none are stored.
        return DFPreferenceManager.getString(DFPreferenceManager.getResources().getString(R.string.pref_key_latest_missed_call_ids),
                null);
    }

    public static void setLatestMissedCallIds(String value) {
        DFPreferenceManager.putString(DFPreferenceManager.getResources().getString(R.string.pref_key_latest_missed_call_ids), value);
    }

    public static boolean isBackKeyBehaviorSet() {
        // A separate flag from the behavior value: setBackKeyBehavior does not touch it, and it
        // falls back to false.
        return DFPreferenceManager.getBoolean(
                DFPreferenceManager.getResources().getString(R.string.pref_key_back_key_behavior_setted), false);
    }

    public static void setBackKeyBehaviorSet(boolean setted) {
        DFPreferenceManager.putBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_back_key_behavior_setted), setted);
    }

    public static String getCustomIpDialPrefix() {
        // Uses its own key, distinct from getIpDialPrefix, and falls back to null instead of a
        // resource string.
        return DFPreferenceManager.getString(DFPreferenceManager.getResources().getString(R.string.pref_key_custom_ip_dial_prefix), null);
    }

    public static void setCustomIpDialPrefix(String value) {
        DFPreferenceManager.putString(DFPreferenceManager.getResources().getString(R.string.pref_key_custom_ip_dial_prefix), value);
    }

    @Deprecated
    public static int getBadgeHelpTypeCount() {
        // Reads its count with a fallback of 0. No writer for this key appears in this class.
        return DFPreferenceManager.getInt(DFPreferenceManager.getResources().getString(R.string.pref_key_badge_help_type_count), 0);
    }

    public static void setPhoneLabelVersion(int version) {
        DFPreferenceManager.putInt(DFPreferenceManager.getResources().getString(R.string.pref_key_phone_label_version), version);
    }

    public static int getPhoneLabelVersion() {
        // Returns 0 when no label version is stored.
        return DFPreferenceManager.getInt(DFPreferenceManager.getResources().getString(R.string.pref_key_phone_label_version), 0);
    }

    public static void setPhoneLabelDatabaseInit(boolean value) {
        DFPreferenceManager.putBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_phone_label_database_init), value);
    }

    public static boolean isPhoneLabelDatabaseInit() {
        // Falls back to false until setPhoneLabelDatabaseInit(true) is written.
        return DFPreferenceManager.getBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_phone_label_database_init),
                false);
    }

    public static void setPhoneLabelDatabaseMerge(boolean value) {
        DFPreferenceManager.putBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_phone_label_database_merge), value);
    }

    public static boolean isPhoneLabelDatabaseMerge() {
        // Falls back to false, like the init flag, but under its own key.
        return DFPreferenceManager.getBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_phone_label_database_merge),
                false);
    }

    public static void addReportNumberCount(int value) {
        // Adds value to the current count without a lower bound. A stored 2 plus -5 gives -3,
        // unlike decrementReportNumberCount, which stops at 0.
        DFPreferenceManager.putInt(DFPreferenceManager.getResources().getString(R.string.pref_key_report_number_count),
                getReportNumberCount() + value);
    }

    public static void decrementReportNumberCount() {
        String key = DFPreferenceManager.getResources().getString(R.string.pref_key_report_number_count);
        // A missing count reads as 0, so the raw result here can be -1.
        int value = getReportNumberCount() - 1;
        // Clamps at zero. A count of 0 stays 0 instead of becoming -1, while 3 becomes 2.
        value = value < 0 ? 0 : value;
        DFPreferenceManager.putInt(key, value);
    }

    public static void setReportNumberCount(int value) {
        DFPreferenceManager.putInt(DFPreferenceManager.getResources().getString(R.string.pref_key_report_number_count), value);
    }

    public static int getReportNumberCount() {
        return DFPreferenceManager.getInt(DFPreferenceManager.getResources().getString(R.string.pref_key_report_number_count), 0);
    }

    public static void resetReportNumberCount() {
        // Writes 0 directly, the same effect as setReportNumberCount(0).
        DFPreferenceManager.putInt(DFPreferenceManager.getResources().getString(R.string.pref_key_report_number_count), 0);
    }
    
    public static boolean isWidgetNotificationShown() {
        // Falls back to false until setWidgetNotificationShown(true) is written.
        return DFPreferenceManager.getBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_widget_notification_shown), false);
    }
    
    public static void setWidgetNotificationShown(boolean shown) {
        DFPreferenceManager.putBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_widget_notification_shown), shown);
    }

    public static boolean isClearDefaultDialerGuideShown() {
        // Falls back to false; the set-default guide below uses a separate key.
        return DFPreferenceManager.getBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_clear_default_dialer_guide_shown), false);
    }

    public static void setClearDefaultDialerGuideShown(boolean shown) {
        DFPreferenceManager.putBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_clear_default_dialer_guide_shown), shown);
    }

    public static boolean isSetDefaultDialerGuideShown() {
        // Falls back to false, independent of the clear-default guide flag.
        return DFPreferenceManager.getBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_set_default_dialer_guide_shown), false);
    }

    public static void setSetDefaultDialerGuideShown(boolean shown) {
        DFPreferenceManager.putBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_set_default_dialer_guide_shown), shown);
    }

    public static boolean isDataUpdateAuto() {
        Resources res = DFPreferenceManager.getResources();
        // Resource key with a fallback from the default_update_data_auto_enabled bool.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_data_update_auto), res.getBoolean(R.bool.default_update_data_auto_enabled));
    }

    public static void setDataUpdateAuto(boolean enabled) {
        DFPreferenceManager.putBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_auto), enabled);
    }

    public static String getDataUpdatePhoneLabelAddress() {
        // Falls back to the empty string, not null, so callers get a non-null address.
        String address = DFPreferenceManager.getString(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_label_address), "");
        return address;
    }

    public static void setDataUpdatePhoneLabelAddress(String address) {
        DFPreferenceManager.putString(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_label_address), address);
    }

    public static long getDataUpdatePhoneLabelTime() {
        // Returns 0L when no time is stored.
        long timestamp = DFPreferenceManager.getLong(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_label_time), 0L);
        return timestamp;
    }

    public static void setDataUpdatePhoneLabelTime(long timestamp) {
        DFPreferenceManager.putLong(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_label_time), timestamp);
    }

    public static int getDataUpdatePhoneLabelSize() {
        // Returns 0 when no size is stored.
        int size = DFPreferenceManager.getInt(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_label_size), 0);
        return size;
    }

    public static void setDataUpdatePhoneLabelSize(int size) {
        DFPreferenceManager.putInt(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_label_size), size);
    }

    public static String getDataUpdatePhoneLocationAddress() {
        // Falls back to the empty string, like the label address.
        String address = DFPreferenceManager.getString(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_location_address), "");
        return address;
    }

    public static void setDataUpdatePhoneLocationAddress(String address) {
        DFPreferenceManager.putString(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_location_address), address);
    }

    public static int getDataUpdatePhoneLocationSize() {
        // Returns 0 when no size is stored.
        int size = DFPreferenceManager.getInt(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_location_size), 0);
        return size;
    }

    public static void setDataUpdatePhoneLocationSize(int size) {
        DFPreferenceManager.putInt(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_location_size), size);
    }

    public static String getDataUpdatePhoneLabelMapping() {
        // Falls back to the empty string when no mapping is stored.
        String mapping = DFPreferenceManager.getString(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_label_mapping), "");
        return mapping;
    }

    public static void setDataUpdatePhoneLabelMapping(String mapping) {
        DFPreferenceManager.putString(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_label_mapping), mapping);
    }

    public static String getFirewallBlackLocationList() {
        // Falls back to null, unlike the data-update strings, which fall back to the empty string.
        String list = DFPreferenceManager.getString(DFPreferenceManager.getResources().getString(R.string.pref_key_firewall_black_location_list), null);
        return list;
    }

    public static void setFirewallBlackLocationList(String list) {
        DFPreferenceManager.putString(DFPreferenceManager.getResources().getString(R.string.pref_key_firewall_black_location_list), list);
    }

    public static String getFirewallWhiteLocationList() {
        // Falls back to null when no list is stored.
        String list = DFPreferenceManager.getString(DFPreferenceManager.getResources().getString(R.string.pref_key_firewall_white_location_list), null);
        return list;
    }

    public static void setFirewallWhiteLocationList(String list) {
        DFPreferenceManager.putString(DFPreferenceManager.getResources().getString(R.string.pref_key_firewall_white_location_list), list);
    }

    public static long getDataUpdatePhoneLabelNotifyTime() {
        // Returns 0L when no notify time is stored.
        long timestamp = DFPreferenceManager.getLong(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_label_notify_time), 0L);
        return timestamp;
    }

    public static void setDataUpdatePhoneLabelNotifyTime(long timestamp) {
        DFPreferenceManager.putLong(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_label_notify_time), timestamp);
    }

    public static void setDataUpdatePhoneLabelManualUpdate(boolean enabled) {
        // The label and location manual-update flags are separate keys, and each falls back to
        // false.
        DFPreferenceManager.putBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_label_manual_update), enabled);
    }

    public static boolean isDataUpdatePhoneLabelManualUpdate() {
        return DFPreferenceManager.getBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_label_manual_update), false);
    }

    public static void setDataUpdatePhoneLocationManualUpdate(boolean enabled) {
        DFPreferenceManager.putBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_location_manual_update), enabled);
    }

    public static boolean isDataUpdatePhoneLocationManualUpdate() {
        return DFPreferenceManager.getBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_data_update_phone_location_manual_update), false);
    }

    public static void setDxbbActivityExit(boolean exit) {
        // Writes the flag that isDxbbActivityExit reads; it falls back to false.
        DFPreferenceManager.putBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_dxbb_activity_exit), exit);
    }

    public static boolean isDxbbActivityExit() {
        return DFPreferenceManager.getBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_dxbb_activity_exit), false);
    }

    public static long getUpdatePhoneLocationTime() {
        // Uses a key distinct from the data-update time keys; returns 0L when unset.
        long timestamp = DFPreferenceManager.getLong(DFPreferenceManager.getResources().getString(R.string.pref_key_update_phone_location_time), 0L);
        return timestamp;
    }

    public static void setUpdatePhoneLocationTime(long timestamp) {
        DFPreferenceManager.putLong(DFPreferenceManager.getResources().getString(R.string.pref_key_update_phone_location_time), timestamp);
    }

    public static int getOnceReportNumberCount() {
        // Kept apart from the report number count above; it is overwritten only through
        // setOnceReportNumberCount.
        int count = DFPreferenceManager.getInt(DFPreferenceManager.getResources().getString(R.string.pref_key_once_report_number_count), 0);
        return count;
    }

    public static void setOnceReportNumberCount(int count) {
        DFPreferenceManager.putInt(DFPreferenceManager.getResources().getString(R.string.pref_key_once_report_number_count), count);
    }

    public static void setAgreeUserProtocol(boolean agree) {
        DFPreferenceManager.putBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_agree_user_protocol), agree);
    }

    public static boolean isAgreeUserProtocol() {
        // Falls back to false, so agreement counts as not given until true is stored.
        return DFPreferenceManager.getBoolean(DFPreferenceManager.getResources().getString(R.string.pref_key_agree_user_protocol), false);
    }

    public static boolean isFirewallBlockCallBlackList() {
        Resources res = DFPreferenceManager.getResources();
        // Each block-category getter from here to isFirewallBlockCallZhongjie turns an integer
        // resource into its fallback, true only when that integer equals 1.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_firewall_block_call_black_list),
                res.getInteger(R.integer.default_firewall_block_call_black_list) == 1);
    }

    public static boolean isFirewallBlockCallSaorao() {
        Resources res = DFPreferenceManager.getResources();
        // Integer resource fallback compared with 1.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_firewall_block_call_saorao),
                res.getInteger(R.integer.default_firewall_block_call_saorao) == 1);
    }

    public static boolean isFirewallBlockCallCheat() {
        Resources res = DFPreferenceManager.getResources();
        // Integer resource fallback compared with 1.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_firewall_block_call_cheat),
                res.getInteger(R.integer.default_firewall_block_call_cheat) == 1);
    }

    public static boolean isFirewallBlockCallAds() {
        Resources res = DFPreferenceManager.getResources();
        // Integer resource fallback compared with 1.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_firewall_block_call_ads),
                res.getInteger(R.integer.default_firewall_block_call_ads) == 1);
    }

    public static boolean isFirewallBlockCallInsurance() {
        Resources res = DFPreferenceManager.getResources();
        // Integer resource fallback compared with 1.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_firewall_block_call_insurance),
                res.getInteger(R.integer.default_firewall_block_call_insurance) == 1);
    }

    public static boolean isFirewallBlockCallZhongjie() {
        Resources res = DFPreferenceManager.getResources();
        // Integer resource fallback compared with 1.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_firewall_block_call_zhongjie),
                res.getInteger(R.integer.default_firewall_block_call_zhongjie) == 1);
    }

    public static String getCityId() {
        Resources res = DFPreferenceManager.getResources();
        // Falls back to a string resource, so a missing key yields that resource text rather than
        // null.
        return DFPreferenceManager.getString(res.getString(R.string.pref_key_city_id), res.getString(R.string.default_city_id));
    }

    public static void setCityId(String cityId) {
        DFPreferenceManager.putString(DFPreferenceManager.getResources().getString(R.string.pref_key_city_id), cityId);
    }

    public static String getCityName() {
        Resources res = DFPreferenceManager.getResources();
        // Falls back to a string resource, like getCityId.
        return DFPreferenceManager.getString(res.getString(R.string.pref_key_city_name), res.getString(R.string.default_city_name));
    }

    public static void setCityName(String cityName) {
        DFPreferenceManager.putString(DFPreferenceManager.getResources().getString(R.string.pref_key_city_name), cityName);
    }

    public static String getLongitude() {
        // Kept as a String, not a number, and null when unset; latitude below works the same way.
        return DFPreferenceManager.getString(DFPreferenceManager.getResources().getString(R.string.pref_key_longitude), null);
    }

    public static void setLongitude(String longitude) {
        DFPreferenceManager.putString(DFPreferenceManager.getResources().getString(R.string.pref_key_longitude), longitude);
    }

    public static String getLatitude() {
        return DFPreferenceManager.getString(DFPreferenceManager.getResources().getString(R.string.pref_key_latitude), null);
    }

    public static void setLatitude(String latitude) {
        DFPreferenceManager.putString(DFPreferenceManager.getResources().getString(R.string.pref_key_latitude), latitude);
    }

    public static String getLocationCityId() {
        // A separate key from getCityId, with no resource fallback; it returns null when unset.
        return DFPreferenceManager.getString(DFPreferenceManager.getResources().getString(R.string.pref_key_location_city_id), null);
    }

    public static void setLocationCityId(String cityId) {
        DFPreferenceManager.putString(DFPreferenceManager.getResources().getString(R.string.pref_key_location_city_id), cityId);
    }

    public static String getLocationCityName() {
        // A separate key from getCityName; it returns null when unset.
        return DFPreferenceManager.getString(DFPreferenceManager.getResources().getString(R.string.pref_key_location_city_name), null);
    }

    public static void setLocationCityName(String cityName) {
        DFPreferenceManager.putString(DFPreferenceManager.getResources().getString(R.string.pref_key_location_city_name), cityName);
    }

    public static long getUpdateCityTime() {
        // Returns 0L when no time is stored.
        long timestamp = DFPreferenceManager.getLong(DFPreferenceManager.getResources().getString(R.string.pref_key_update_city_time), 0L);
        return timestamp;
    }

    public static void setUpdateCityTime(long timestamp) {
        DFPreferenceManager.putLong(DFPreferenceManager.getResources().getString(R.string.pref_key_update_city_time), timestamp);
    }

    public static void setCityDialogTime(long timestamp) {
        DFPreferenceManager.putLong(DFPreferenceManager.getResources().getString(R.string.pref_key_city_dialog_time), timestamp);
    }

    public static long getCityDialogTime() {
        // Returns 0L when no dialog time is stored.
        long timestamp = DFPreferenceManager.getLong(DFPreferenceManager.getResources().getString(R.string.pref_key_city_dialog_time), 0L);
        return timestamp;
    }

    public static long getUpdateLastCheckTime() {
        // Uses the literal key, unlike most timestamps in this class; it returns 0L when unset.
        return DFPreferenceManager.getLong(updateLastCheckTimeKey, 0L);
    }

    public static void setUpdateLastCheckTime(long value) {
        DFPreferenceManager.putLong(updateLastCheckTimeKey, value);
    }

    public static int getUpdateLatestVersionCode() {
        // Returns 0 when no version code has been recorded.
        return DFPreferenceManager.getInt(updateLatestVersionCodeKey, 0);
    }

    public static void setUpdateLatestVersionCode(int value) {
        DFPreferenceManager.putInt(updateLatestVersionCodeKey, value);
    }

    public static void setUpdateLatestForce(boolean value) {
        // Writes under updateLatestForceKey, the same constant isUpdateLatestForce reads.
        DFPreferenceManager.putBoolean(updateLatestForceKey, value);
    }

    public static void setUpdateLatestVersionName(String value) {
        DFPreferenceManager.putString(updateLatestVersionNameKey, value);
    }

    public static String getUpdateLatestVersionName() {
        // Falls back to the empty string rather than null.
        return DFPreferenceManager.getString(updateLatestVersionNameKey, "");
    }

    public static boolean isUpdateLatestForce() {
        // Falls back to false when no flag is stored.
        return DFPreferenceManager.getBoolean(updateLatestForceKey, false);
    }

    public static long getStatsReportDtlogsCheckTime() {
        // The key is resolved into a local and then read, returning 0L when unset.
        String key = DFPreferenceManager.getResources().getString(R.string.pref_key_stats_report_dtlogs_check_time);
        long pref = DFPreferenceManager.getLong(key, 0L);
        return pref;
    }

    public static void setStatsReportDtlogsCheckTime(long value) {
        String key = DFPreferenceManager.getResources().getString(R.string.pref_key_stats_report_dtlogs_check_time);
        DFPreferenceManager.putLong(key, value);
    }

    public static long getDtstatusCheckTime() {
        // Returns 0L when no check time is stored.
        String key = DFPreferenceManager.getResources().getString(R.string.pref_key_dtstatus_check_time);
        long pref = DFPreferenceManager.getLong(key, 0L);
        return pref;
    }

    public static void setDtstatusCheckTime(long value) {
        String key = DFPreferenceManager.getResources().getString(R.string.pref_key_dtstatus_check_time);
        DFPreferenceManager.putLong(key, value);
    }

    public static boolean isShowKeyboardTips() {
        String key = DFPreferenceManager.getResources().getString(R.string.pref_key_show_keyboard_tips);
        // Falls back to true until setShowKeyboardTips(false) is written.
        boolean pref = DFPreferenceManager.getBoolean(key, true);
        return pref;
    }

    public static int getDualSimDial() {
        String key = DFPreferenceManager.getResources().getString(R.string.pref_key_dualsim_dial);
        // Returns 0 when no dual-SIM value is stored.
        int pref = DFPreferenceManager.getInt(key, 0);
        return pref;
    }

    public static void setDualSimDial(int value) {
        String key = DFPreferenceManager.getResources().getString(R.string.pref_key_dualsim_dial);
        DFPreferenceManager.putInt(key, value);
    }

    public static void setShowKeyboardTips(boolean value) {
        String key = DFPreferenceManager.getResources().getString(R.string.pref_key_show_keyboard_tips);
        DFPreferenceManager.putBoolean(key, value);
    }

    public static void setMainLastSelectedTab(String tabName) {
        DFPreferenceManager.putString(mainLastSelectedTabKey, tabName);
    }

    public static String getMainLastSelectedTab() {
        // Falls back to the empty string, not null.
        return DFPreferenceManager.getString(mainLastSelectedTabKey, "");
    }

    public static int getDefaultHomeTab() {
        Resources res = DFPreferenceManager.getResources();
        // Resource key with an integer resource as the fallback.
        return DFPreferenceManager.getInt(res.getString(R.string.pref_key_default_home_tab),
                res.getInteger(R.integer.default_home_tab));
    }

    public static void setAppRecommendList(String list) {
        DFPreferenceManager.putString(appRecommendListKey, list);
    }

    public static String getAppRecommendList() {
        // Falls back to the empty string when no list is stored.
        return DFPreferenceManager.getString(appRecommendListKey, "");
    }

    /**
     * When on, the new-feature guide shows on every start, whatever the stored version code.
     */
    public static boolean isNewFeatureForced() {
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_new_feature_forced),
                res.getBoolean(R.bool.default_new_feature_forced));
    }

    public static void setShowGuidePager(boolean show) {
        DFPreferenceManager.putBoolean(showGuidePagerKey, show);
    }

    public static boolean isShowGuidePager() {
        // Falls back to true until setShowGuidePager(false) is written.
        return DFPreferenceManager.getBoolean(showGuidePagerKey, true);
    }

    public static boolean isSetDefaultDialer() {
        // The fallback is the negation of the device check made through XiaomiUtils, computed on
        // every call. Once a value is stored, the check no longer changes the result.
        return DFPreferenceManager.getBoolean(keySetDefaultDialerKey, !XiaomiUtils.isMiui());
    }

    public static void setSetDefaultDialer(boolean set) {
        DFPreferenceManager.putBoolean(keySetDefaultDialerKey, set);
    }

    public static void setKeyIsXiaomiUi(String value) {
        DFPreferenceManager.putString(keyIsXiaomiUiKey, value);
    }

    public static String getKeyIsXiaomiUi() {
        // Returns null until setKeyIsXiaomiUi writes a value.
        return DFPreferenceManager.getString(keyIsXiaomiUiKey, null);
    }

    public static void setDefaultWords(ArrayList<String> defaultWords) {
        // Stores the whole list under one key through the store's string-list support.
        DFPreferenceManager.putStringList(keyGetDefaultWordsKey, defaultWords);
    }

    public static ArrayList<String> getDefaultWords() {
        // Returns null, not an empty list, when no words are stored.
        return DFPreferenceManager.getStringList(keyGetDefaultWordsKey, null);
    }

    public static void setEnableKeyboardType(boolean enable) {
        Resources res = DFPreferenceManager.getResources();
        // Writes the flag that gates getKeyboardTypeValue.
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_enable_keyboard_type), enable);
    }

    public static boolean isEnableKeyboardType() {
        Resources res = DFPreferenceManager.getResources();
        // Resource key with a resource bool fallback.
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_enable_keyboard_type),
                res.getBoolean(R.bool.default_enable_keyboard_type));
    }

    public static void setKeyboardTypeValue(int value) {
        // Zero is not stored. It turns the enable flag off and leaves the last stored type in
        // place.
        if (value == 0) {
            setEnableKeyboardType(false);
        }
        else {
            // A nonzero value is stored but does not turn the flag on. setKeyboardTypeValue(3)
            // reads back as 3 only if isEnableKeyboardType is already true, and as 0 otherwise.
            DFPreferenceManager.putInt(keyboardTypeKey, value);
        }
    }

    public static int getKeyboardTypeValue() {
        // Returns 0 whenever the flag is off. With the flag on, it returns the stored type, or -1
        // when none has been stored.
        return isEnableKeyboardType() ? DFPreferenceManager.getInt(keyboardTypeKey, -1) : 0;
    }

    public static void setAppPull(String appPull) {
        DFPreferenceManager.putString(keyAppPullKey, appPull);
    }

    public static String getAppPull() {
        // Falls back to the empty string when nothing is stored.
        return DFPreferenceManager.getString(keyAppPullKey, "");
    }

    public static void setKeyLatestCreateTime(long time) {
        DFPreferenceManager.putLong(latestCreateTimeKey, time);
    }

    public static long getKeyLatestCreateTime() {
        // Returns 0L when no time is stored.
        return DFPreferenceManager.getLong(latestCreateTimeKey, 0L);
    }

    public static void setFeedbackNewTip(boolean newTip) {
        Resources res = DFPreferenceManager.getResources();
        // Resource key, read by isFeedbackNewTip with a fallback of false.
        DFPreferenceManager.putBoolean(res.getString(R.string.pref_key_feedback_new_tip), newTip);
    }

    public static boolean isFeedbackNewTip() {
        Resources res = DFPreferenceManager.getResources();
        return DFPreferenceManager.getBoolean(res.getString(R.string.pref_key_feedback_new_tip), false);
    }

    public static void setFeedbackHintTime(long value) {
        // Writes the time that getFeedbackHintTime reads back.
        DFPreferenceManager.putLong(feedbackHintTimeKey, value);
    }

    public static long getFeedbackHintTime() {
        // The fallback is the current clock time, so two reads of an empty entry give different
        // values, and the time elapsed since the hint reads as about zero.
        return DFPreferenceManager.getLong(feedbackHintTimeKey, System.currentTimeMillis());
    }
}
