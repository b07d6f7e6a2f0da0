/*
 * Holds one white or black list entry: its row id, phone number, remark and list type. An entry
 * comes either from create, which takes the values directly, or from a database cursor read by the
 * nested factory. That factory reads columns by fixed position, so the cursor must have been
 * queried with the factory's projection for columns 0 to 3 to line up.
 */
package com.daldato.dxbb.firewall.model;

import android.database.Cursor;

import com.baidu.android.common.utils.Utils;

/**
 * 防火墙黑白名单ListItem数据解析
 */
public class FirewallBlackWhiteListModel {

    private long rowId;
    private String number;
    private String remark;
    private Type type;

    public long getRowId() {
        return rowId;
    }

    public String getNumber() {
        return number;
    }

    public String getRemark() {
        return remark;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        WHITE,
        BLACK
    }

    public static FirewallBlackWhiteListModel create(long rowId, String number, String remark, Type type) {
        FirewallBlackWhiteListModel m = new FirewallBlackWhiteListModel();
        m.rowId = rowId;
        m.number = number;
        m.remark = remark;
        m.type = type;
        return m;
    }

    public static FirewallBlackWhiteListModel fromCursor(Cursor cursor) {
        return FromCursorFactory.fromCursor(cursor);
    }

    public static class FromCursorFactory {

        /**
         * These positions follow the order of the projection below; changing one without the other
         * makes fromCursor read the wrong columns.
         */
        private static int idIndex = 0;
        private static int numberIndex = 1;
        private static int remarkIndex = 2;
        private static int typeIndex = 3;

        private static final String[] projection = {
                "_id",
                "number",
                "remark",
                "type"
        };

        /**
         * Pass this as the query projection, because fromCursor reads by column position, not by
         * column name.
         */
        public static final String[] getProjection() {
            return Utils.copyArray(projection);
        }

        public static FirewallBlackWhiteListModel fromCursor(Cursor cursor) {
            FirewallBlackWhiteListModel m = new FirewallBlackWhiteListModel();
            // Reads by index only, so the cursor must already sit on a row; this method never
            // moves it.
            m.rowId = cursor.getLong(idIndex);
            m.number = cursor.getString(numberIndex);
            m.remark = cursor.getString(remarkIndex);

            int rawType = cursor.getInt(typeIndex);
            // 0 表示白名单，其余均为黑名单
            switch (rawType) {
                case 0:
                    m.type = Type.WHITE;
                    break;
                default:
                    m.type = Type.BLACK;
                    break;
            }
            return m;
        }
    }
}
