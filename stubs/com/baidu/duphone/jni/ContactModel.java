package com.baidu.duphone.jni;

/**
 * Stands for the contact row model of the native T9 search library (duphone jni), whose .so is
 * absent: the name and number of a search result, each possibly carrying highlight spans, and the
 * label shown after the name.
 */
public class ContactModel {

    private CharSequence name;
    private CharSequence number;
    private CharSequence label;

    public CharSequence getName() {
        return name;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    public CharSequence getNumber() {
        return number;
    }

    public void setNumber(CharSequence number) {
        this.number = number;
    }

    public CharSequence getLabel() {
        return label;
    }
}
