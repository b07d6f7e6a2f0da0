/*
 * Message object pairing a CommandAction with a string-keyed bag of parameters; the typed getters
 * fall back instead of throwing when a key is missing or holds another type.
 */
package com.baidu.diting.appupdate;

import java.util.HashMap;

public class Command {

    public enum CommandAction {
        // UpdateApk
        CHECKUPDATE, TOAST,

        // UI
        UPDATEINFODIALOG, APKINSTALLDIALOG,

        // Notification
        UPDATEPROGRASSNOTIFICATION, CANCELNOTIFICATION,

        // Download
        CHECKLOCALAPK, INSTALLLOCALAPK, DOWNLOADAPK, UPDATEFINISH
    }

    private CommandAction action;
    private HashMap<String, Object> params;

    public Command(CommandAction action) {
        this.action = action;
        this.params = new HashMap<String, Object>();
    }

    public CommandAction getAction() {
        return action;
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public Object get(String key) {
        return params.get(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object obj = params.get(key);
        // A stored null or a non-Boolean value yields defaultValue.
        if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue();
        } else {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        Object obj = params.get(key);
        // Matches only boxed Long values, so a value stored as an Integer, e.g. put("size", 5),
        // returns defaultValue.
        if (obj instanceof Long) {
            return ((Long) obj).longValue();
        } else {
            return defaultValue;
        }
    }

    public String getString(String key) {
        Object obj = params.get(key);
        // Returns null both for a missing key and for a non-String value.
        if (obj instanceof String) {
            return (String) obj;
        }
        return null;
    }
}
