/*
 * Holds an int type and a text; create is the only way to build one, and no setters exist
 * afterwards.
 */
package com.daldato.dxbb.findnumber.model;

public class SuggestModel {
    private int type;
    private String text;

    private SuggestModel() {
    }

    public static SuggestModel create(int type, String text) {
        SuggestModel ret = new SuggestModel();
        ret.type = type;
        ret.text = text;
        return ret;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
