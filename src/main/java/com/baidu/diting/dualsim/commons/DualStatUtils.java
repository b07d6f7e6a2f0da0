/*
 * Builds text reports describing the device: the column names of the SMS and call-log providers
 * joined by "|", the methods declared on the class behind the telephony system service, and the
 * raw output of the "service list" shell command. On failure each method returns an empty or
 * partial string instead of throwing.
 */
package com.baidu.diting.dualsim.commons;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;

import com.baidu.android.common.utils.DXbbLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class DualStatUtils {
    private static final String TAG = "DualStatUtils";

    public static String getSmsUriFilelds(Context context) {
        Uri smsUri = Uri.parse("content://sms");
        return getUriFields(context, smsUri);
    }

    public static String getCallLogUriFilelds(Context context) {
        return getUriFields(context, CallLog.Calls.CONTENT_URI);
    }

    public static String getTelephonyOneClassInfo(Context context) {
        StringBuilder builder = new StringBuilder();

        try {
            // Reflects on the runtime class returned by getSystemService and lists only the
            // methods declared on that class itself, one per line after the class name.
            Class<?> cls = context.getSystemService(Context.TELEPHONY_SERVICE).getClass();
            builder.append(cls.getName()).append("\n");
            Method[] m = cls.getDeclaredMethods();
            getMethodsInfo(m, builder);
        } catch (Exception e) {
            DXbbLog.logDebug(TAG, e.getMessage());
        }

        return builder.toString();
    }

    public static String getSystemService() {
        StringBuilder builder = new StringBuilder();
        Process p = null;
        InputStream is = null;

        try {
            // Copies each output line with a trailing newline. Any failure is ignored and whatever
            // was read so far is returned; only the input stream is closed in finally.
            p = Runtime.getRuntime().exec("service list");
            is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line = "";

            while ((line = br.readLine()) != null) {
                builder.append(line).append("\n");
            }
        } catch (Exception e) {

        } finally {
            try {
                if (is != null) {
                    is.close();
                }

            } catch (Exception e) {
            }
        }

        return builder.toString();
    }

    private static String getUriFields(Context context, Uri uri) {
        StringBuilder builder = new StringBuilder();

        SafeContentResolver resolver = new SafeContentResolver(context);
        SafeCursor c = resolver.query(uri, null, null, null, null);

        if (c != null) {
            // Separators go only between names, so there is no leading or trailing "|"; for
            // example, "_id|address|body".
            for (int i = 0; i < c.getColumnCount(); i++) {
                if (i > 0) {
                    builder.append("|");
                }
                builder.append(c.getColumnName(i));
            }
            c.close();
        }

        return builder.toString();
    }

    /**
     * Uses the same line format as DetectorUtils.getMethodsInfo, but appends each line to the
     * builder with a newline instead of logging it.
     */
    private static void getMethodsInfo(Method[] m, StringBuilder builder) {
        for (Method i : m) {
            builder.append(Modifier.toString(i.getModifiers()) + " ");
            builder.append(i.getReturnType());

            builder.append(" " + i.getName());
            getParmsInfo(i.getParameterTypes(), builder);

            builder.append("\n");
        }
    }

    private static void getParmsInfo(Class<?>[] cs, StringBuilder builder) {
        builder.append(" (");

        for (Class<?> i : cs) {
            builder.append(i.getName() + " ");
        }

        builder.append(")");
    }
}
