/*
 * Holds one badge record and converts it between forms: fromJson builds it from a JSON object,
 * fromCursor hands a database row to BadgeCursorParser, and the Parcelable methods write it to and
 * read it from Android parcels. The parcel constructor must read fields in the same order that
 * writeToParcel writes them: id, name, icon, kind, timestamp, targetNo.
 */
package com.daldato.dxbb.badge.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeModel implements Parcelable {
    int id;
    String name;
    String icon;
    String kind;
    long timestamp;
    int targetNo;

    public static BadgeModel fromCursor(Cursor c) {
        return BadgeCursorParser.parse(c);
    }

    /**
     * Returns null for a null object, or when any of the five keys is missing or has a type the
     * getter cannot coerce, so callers never get a half-filled model. timestamp is not read here
     * and stays 0.
     */
    public static BadgeModel fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        BadgeModel model = new BadgeModel();

        try {
            model.id = json.getInt("id");
            model.kind = json.getString("kind");
            model.name = json.getString("name");
            // The JSON key is spelled "targetNO", with a capital NO.
            model.targetNo = json.getInt("targetNO");
            model.icon = json.getString("icon");
        } catch (JSONException e) {
            return null;
        }

        return model;
    }

    /**
     * Package-private, so that code in this package, such as BadgeCursorParser, can create an
     * empty model and set its fields directly.
     */
    BadgeModel() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTargetNo() {
        return targetNo;
    }

    public String getIcon() {
        return icon;
    }

    public String getKind() {
        return kind;
    }

    private BadgeModel(Parcel p) {
        id = p.readInt();
        name = p.readString();
        icon = p.readString();
        kind = p.readString();
        timestamp = p.readLong();
        targetNo = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(kind);
        dest.writeLong(timestamp);
        dest.writeInt(targetNo);
    }

    public static final Creator<BadgeModel> CREATOR = new BadgeModelCreator();
}
