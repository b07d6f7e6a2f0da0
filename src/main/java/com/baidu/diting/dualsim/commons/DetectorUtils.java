/*
 * Probes content providers through SafeContentResolver and SafeCursor to find which columns and
 * values they expose, and formats reflected method signatures for debug logging. Each query method
 * builds its own resolver from the given context, reads the cursor, and closes it before it
 * returns. The RESULT_ constants are the return codes of detectField and hasField. printIntent
 * writes an intent's action and its extra values to the debug log.
 */
package com.baidu.diting.dualsim.commons;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.debug.DebugLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;

public class DetectorUtils {
    private static final String TAG = "DetectorUtils";

    public static final int RESULT_NO_DATA = -1;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL    = 1;

    /**
     * This Method will return 0 when found first string (value1) 
     * Will return 1 when found second ('value2') string
     * Will return -1 when found nodata
     * @param context
     * @param uri
     * @param field
     * @param value1
     * @param value2
     * @return
     */
    public static int detectField(Context context, Uri uri, String field, String value1, String value2) {
        SafeContentResolver resolver = new SafeContentResolver(context);
        SafeCursor cur = resolver.query(uri, null, null, null, null);
        // Stays RESULT_NO_DATA when the query yields no cursor or no rows.
        int returnValue = RESULT_NO_DATA;
        if (cur == null || cur.getCount() <= 0) {
            return returnValue;
        }
        
        cur.moveToFirst();
        int index = cur.getColumnIndex(field);
        boolean flag = true;
        // Scans every row. A value1 match stops the scan at once with RESULT_SUCCESS, while a
        // value2 match only records RESULT_FAIL and keeps scanning, so value1 wins when both
        // occur. For example, rows B then A with value1 = A return RESULT_SUCCESS, rows B then C
        // with value2 = B return RESULT_FAIL, and rows C only stay RESULT_NO_DATA.
        while (flag) {
            String value = cur.getString(index);
            if (field != null) {
                // equals is called on the arguments, so value1 must be non-null, and value2 must
                // be too whenever a row misses value1; a null cell value never matches.
                if (value1.equals(value)) {
                    returnValue = RESULT_SUCCESS;
                    break;
                } else if (value2.equals(value)) {
                    returnValue = RESULT_FAIL;
                }
            }
            flag = cur.moveToNext();
        }
        cur.close();
        return returnValue;
    }

    /**
     * This method is for tracking
     * Print All field names of the database
     * @param context - For SafeContentResovlver
     * @param uri - The uri address of the database
     */
    public static void printFieldNames(Context context, Uri uri) {
        SafeContentResolver resolver = new SafeContentResolver(context);
        SafeCursor c = resolver.query(uri, null, null, null, null);
        // A null cursor logs nothing; otherwise each column name is logged once, in column order.
        if (c != null) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                DXbbLog.logDebug(TAG, c.getColumnName(i));
            }
            c.close();
        }
    }

    /**
     * Logs one line per method: modifiers, return type, name, then the parameter list from
     * getParmsInfo. For hasField this gives "public static int hasField (android.content.Context
     * android.net.Uri java.lang.String )".
     */
    public static void getMethodsInfo(Method[] m) {
        for (Method i : m) {
            String modifierName = Modifier.toString(i.getModifiers()) + " ";
            String returnTypeName = String.valueOf(i.getReturnType());
            String className = " " + i.getName();
            String info =
                modifierName + returnTypeName + className + getParmsInfo(i.getParameterTypes());
            DXbbLog.logDebug(TAG, info);
        }
    }

    /**
     * Appends each parameter class name followed by a space between " (" and ")", so a method with
     * no parameters yields " ()".
     */
    public static String getParmsInfo(Class<?>[] cs) {
        StringBuilder builder = new StringBuilder();
        builder.append(" (");
        for (Class<?> i : cs) {
            builder.append(i.getName() + " ");
        }
        return builder.append(")").toString();
    }

    public static ArrayList<String> getDbFiledValues(
            Context context, Uri uri, String dbName, String filedName) {
        ArrayList<String> al = new ArrayList<String>();
        SafeCursor cur = null;

        SafeContentResolver resolver = new SafeContentResolver(context);
        // Packs a subquery into the projection. With filedName = number and dbName = calls, the
        // column text is "* from (select number from calls ) group by number", which yields one
        // row per distinct value only when the provider places the projection verbatim after
        // SELECT. An empty dbName drops the inner from clause.
        String[] projection = new String[]{"* from (select " 
                + filedName + (TextUtils.isEmpty(dbName) ? "" : " from " + dbName) + " ) group by " 
                + filedName};

        cur = resolver.query(uri, projection, null, null, null);

        if (cur != null) {
            // Reads the first column of every row and keeps only non-empty values; a null cursor
            // gives an empty list.
            while (cur.moveToNext()) {
                String str = cur.getString(0);
                if (!TextUtils.isEmpty(str)) {
                    al.add(str);
                }
            }
            cur.close();
        }
        return al;
    }

    /**
     * Returns RESULT_SUCCESS when the column exists and RESULT_FAIL otherwise. This includes a null
     * uri or field and a null cursor.
     */
    public static int hasField(Context context, Uri uri, String field){
        int result = RESULT_FAIL;
        if(uri != null && field != null){
            SafeContentResolver resolver = new SafeContentResolver(context);
            SafeCursor cur = null;
            cur = resolver.query(uri, null, null, null, null);
            if(cur != null){
                // The query has no projection or selection, so only the cursor's column set is
                // inspected; a negative index means the column is absent.
                if (cur.getColumnIndex(field) >= 0) {
                    result = RESULT_SUCCESS;
                } else {
                    result = RESULT_FAIL;
                }
                cur.close();
            }
        }
        return result;
    }

    /**
     * 判断指定的值是否存在一列中
     * 
     * @param context  SafeContentResolver使用的上下文
     * @param uri 数据库的URI
     * @param field 列的KEY名称
     * @param value1 需要匹配的第一个字符串
     * @param value2 需要匹配的第二个字符串
     * @return
     */
    public static boolean isFieldValueExist(
            Context context, Uri uri, String field, String value1, String value2) {
        boolean flag = false;
        SafeContentResolver resolver = new SafeContentResolver(context);
        SafeCursor cur = null;
        // Both placeholders test the same column; for example, field = type gives "type = ? or
        // type = ? " with value1 and value2 bound in order. Any matching row makes the result
        // true, and a null cursor leaves it false.
        String selection = field + " = ? or " + field + " = ? ";
        cur = resolver.query(uri, new String[]{field}, selection, new String[]{value1, value2}, null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                flag = true;
            }
            cur.close();
        }
        return flag;
    }

    /**
     * Delegates to the two-argument overload with a fixed filter string.
     */
    public static void printIntent(Intent i) {
        printIntent(i, "DaulSim");
    }

    public static void printIntent(Intent i, String filter) {
        String action = i.getAction();
        String str = "";
        // A missing extras bundle is replaced by an empty one, so the loop runs zero times instead
        // of failing. Only the values, not the keys, are appended, each preceded by a space.
        Bundle bundle = i.getExtras() != null ? i.getExtras() : new Bundle();
        Iterator iterator = bundle.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            str = str + " " + bundle.get(key);
        }
        DebugLog.debug(" action= " + action + " value " + str);
    }

}
