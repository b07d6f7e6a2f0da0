/*
 * Three severities in rising order; comparing ordinals follows that order.
 */
package com.baidu.android.debug;

/**
 * Severity of a line that DebugFileLog writes.
 */
public enum Level {
    DEBUG, INFO, ERROR
}
