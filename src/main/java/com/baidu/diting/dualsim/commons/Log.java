/*
 * Logging facade whose d and w methods have empty bodies, so calls through it emit nothing.
 */
package com.baidu.diting.dualsim.commons;

public class Log {
    public static final boolean OPEN = false;
    
    public static void d(String tag, Object... content) {
    }
    
    public static void w(String tag, Object... content) {
    }
}
