package com.baidu.duphone.jni;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands for the generic search result model of the native T9 search library (duphone jni), whose
 * .so is absent: a result described by named extras, such as "extra_top_text" and
 * "extra_bottom_text", the two lines a dialer list row draws.
 */
public class Model {

    private final Map<String, Object> extras = new HashMap<String, Object>();

    public Map<String, Object> getExtras() {
        return extras;
    }
}
