/*
 * Turns the cursor's current row into a ranking entry: label, number and count come from
 * PhoneLabelModel, with the count kept as display text, and the rank comes from the cursor
 * position.
 */
package com.daldato.dxbb.badge.model;

import android.database.Cursor;

import com.daldato.dxbb.model.PhoneLabelModel;

public class PhoneReportedRankModel {
    private int rank;
    private String label;
    private String number;
    private String count;

    private PhoneReportedRankModel() {
    }

    private PhoneReportedRankModel(PhoneLabelModel labelModel) {
        this.label = labelModel.getLabel();
        this.number = labelModel.getNumber();
        this.count = String.valueOf(labelModel.getCount());
    }

    public static PhoneReportedRankModel fromCursor(Cursor cursor) {
        PhoneReportedRankModel model = new PhoneReportedRankModel(
                PhoneLabelModel.fromCursor(cursor));
        // Cursor positions start at 0, so the first row becomes rank 1.
        model.rank = cursor.getPosition() + 1;
        return model;
    }

    public String getNumber() {
        return number;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel() {
        return label;
    }

    public String getCount() {
        return count;
    }
}
