/*
 * Gathers the string and number constants the widget classes share: broadcast action names, Intent
 * extra keys, and per-slot keys. The 2x4 widget has six slots, with keys PHOTO_n and CONTACT_ID_n.
 * The 4x4 widget has nine slots, with keys PHOTO_4X4_n and CONTACT_4X4_ID_n.
 */
package com.daldato.dxbb.widget;

/**
 * Widget常量
 *
 */
public class WidgetConstants {
    public static final String UPDATE_APPWIDGET_ENABLED = "UPDATE_APPWIDGET_ENABLED";
    /**
     * Action that makes WidgetProvider rebuild and push the 2x4 views.
     */
    public static final String UPDATE_APPWIDGET_2X4_ACTION = "com.daldato.dxbb.action.UPDATE_APPWIDGET_2x4";
    /**
     * Action that makes Widget4x4Provider rebuild and push the 4x4 views.
     */
    public static final String UPDATE_APPWIDGET_4X4_ACTION = "com.daldato.dxbb.action.UPDATE_APPWIDGET_4x4";
    public static final int REFRESH_INTERVAL = 60;
    /**
     * Equals the -1 that WidgetPreferences.getLongPref returns for a missing key, and the value
     * written for an empty slot.
     */
    public static final int NO_VALUE = -1;
    public static final int ZERO_VALUE = 0;
    public static final int ONE_VALUE = 1;
    /**
     * Compared exactly against Build.MODEL in WidgetBaseManager.bindContact to choose bitmap
     * delivery over a Uri.
     */
    public static final String NEXUS_S_MODEL = "Nexus S";

    /**
     * Extra carrying the slot's photo key. EXTRA_CONTACT_ID carries the slot's contact-id
     * preference key, not a contact row id.
     */
    public static final String EXTRA_PHOTO = "photo";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_NUMBERS = "numbers";
    public static final String EXTRA_CONTACT_ID = "contact_id";

    /**
     * Set to true only by bindDefaultPhoto, meaning the clicked slot has no contact.
     */
    public static final String EXTRA_NOT_CONTACT = "not_contact";

    /**
     * Widget4x4Manager sets this to 1 on every click intent.
     */
    public static final String EXTRA_WIDGET_TYPE = "widget_type";

    public static final String PHOTO_1 = "photo_1";
    public static final String PHOTO_2 = "photo_2";
    public static final String PHOTO_3 = "photo_3";
    public static final String PHOTO_4 = "photo_4";
    public static final String PHOTO_5 = "photo_5";
    public static final String PHOTO_6 = "photo_6";

    public static final String CONTACT_ID_1 = "contact_id_1";
    public static final String CONTACT_ID_2 = "contact_id_2";
    public static final String CONTACT_ID_3 = "contact_id_3";
    public static final String CONTACT_ID_4 = "contact_id_4";
    public static final String CONTACT_ID_5 = "contact_id_5";
    public static final String CONTACT_ID_6 = "contact_id_6";

    /**
     * Each 4x4 photo key is used as the data-store lookup key, the stored image name, and the
     * EXTRA_PHOTO value.
     */
    public static final String PHOTO_4X4_1 = "photo_4x4_1";
    public static final String PHOTO_4X4_2 = "photo_4x4_2";
    public static final String PHOTO_4X4_3 = "photo_4x4_3";
    public static final String PHOTO_4X4_4 = "photo_4x4_4";
    public static final String PHOTO_4X4_5 = "photo_4x4_5";
    public static final String PHOTO_4X4_6 = "photo_4x4_6";
    public static final String PHOTO_4X4_7 = "photo_4x4_7";
    public static final String PHOTO_4X4_8 = "photo_4x4_8";
    public static final String PHOTO_4X4_9 = "photo_4x4_9";

    /**
     * Preference keys for the 4x4 slots; -1 is stored under one of these when its slot is empty.
     */
    public static final String CONTACT_4X4_ID_1 = "contact_4x4_id_1";
    public static final String CONTACT_4X4_ID_2 = "contact_4x4_id_2";
    public static final String CONTACT_4X4_ID_3 = "contact_4x4_id_3";
    public static final String CONTACT_4X4_ID_4 = "contact_4x4_id_4";
    public static final String CONTACT_4X4_ID_5 = "contact_4x4_id_5";
    public static final String CONTACT_4X4_ID_6 = "contact_4x4_id_6";
    public static final String CONTACT_4X4_ID_7 = "contact_4x4_id_7";
    public static final String CONTACT_4X4_ID_8 = "contact_4x4_id_8";
    public static final String CONTACT_4X4_ID_9 = "contact_4x4_id_9";

}
