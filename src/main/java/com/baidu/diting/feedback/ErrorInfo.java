/*
 * Plain data holder pairing a numeric error code with its message text.
 */
package com.baidu.diting.feedback;

import com.baidu.android.UnProguardable;

public class ErrorInfo implements UnProguardable {
    public int code;
    public String msg;
}
