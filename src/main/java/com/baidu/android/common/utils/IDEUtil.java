package com.baidu.android.common.utils;

/**
 * Some methods for IDE output.
 *
 */
public class IDEUtil {
    /**
     * Get the class name without package prefix.
     * 
     * @param o The object
     * @return "null" if o is null, else its class name.
     */
    public static String getSimpleClassName(Object o) {
        // getSimpleClassName returns "" for anonymous classes.
        return o == null ? "null" : o.getClass().getSimpleName();
    }

    /**
     * Get the class name with package prefix.
     * 
     * @param o The object
     * @return "null" if o is null, else its class name.
     */
    public static String getClassName(Object o) {
        // Nested classes use "$", e.g. "Outer$Inner".
        return o == null ? "null" : o.getClass().getName();
    }
}
