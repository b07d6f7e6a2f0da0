/*
 * An inclusive version interval in which -1 on either side leaves that side open. Example: min 2
 * with max -1 contains 2 and 100 but not 1, and min 2 with max 4 excludes 5.
 */
package com.daldato.extension;

public class VersionRange {
    private int min = -1;
    private int max = -1;

    public VersionRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public boolean contains(int version) {
        boolean aboveMin = min == -1 ? true : version >= min;
        boolean belowMax = max == -1 ? true : version <= max;
        return aboveMin && belowMax;
    }

    @Override
    public String toString() {
        return String.format("[VersionRange min: %d, max: %d]", getMin(), getMax());
    }
}
