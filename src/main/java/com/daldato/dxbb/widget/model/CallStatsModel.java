/*
 * An immutable holder of four call-time totals, built only through create and read through
 * getters; two of the getters return the current month's values.
 */
package com.daldato.dxbb.widget.model;

/**
 * Call time in seconds, incoming and outgoing, over the whole call log and over the current
 * month; the widget's self page shows both.
 */
public class CallStatsModel {

    private final int inTotal;
    private final int outTotal;
    private final int inThisMonth;
    private final int outThisMonth;

    /**
     * Private so create is the only way to build it; no value is checked for sign or range.
     */
    private CallStatsModel(int inTotal, int outTotal, int inThisMonth, int outThisMonth) {
        this.inTotal = inTotal;
        this.outTotal = outTotal;
        this.inThisMonth = inThisMonth;
        this.outThisMonth = outThisMonth;
    }

    public static CallStatsModel create(int inTotal, int outTotal, int inThisMonth,
            int outThisMonth) {
        return new CallStatsModel(inTotal, outTotal, inThisMonth, outThisMonth);
    }

    public int getInTotal() {
        return inTotal;
    }

    public int getOutTotal() {
        return outTotal;
    }

    /**
     * Incoming seconds in the current month.
     */
    public int getInAvg() {
        return inThisMonth;
    }

    /**
     * Outgoing seconds in the current month.
     */
    public int getOutAvg() {
        return outThisMonth;
    }
}
