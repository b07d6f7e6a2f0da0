package com.baidu.duphone.jni;

import com.baidu.android.common.utils.StringUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Stands for the pinyin table of the native T9 search library (duphone jni), whose .so is absent;
 * pinyin4j supplies the readings. A name is cut into units the way SearchResultModel.parseName
 * cuts it into parts: each run of Latin letters is one unit and every other character is its own
 * unit, except blanks, which give no unit. A Chinese character reads as its toneless lowercase
 * pinyin (u with umlaut written v), every other unit as itself.
 */
public class PinyinTool {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * One entry per unit of the name: its first reading. For example, "Tom 李" gives
     * ["Tom", "li"].
     */
    public static ArrayList<String> getPinyinParts(String name) {
        ArrayList<String> parts = new ArrayList<String>();
        for (String unit : getUnits(name)) {
            parts.add(getReadings(unit)[0]);
        }
        return parts;
    }

    /** The units of the name, in order, in the same count as getPinyinParts gives. */
    static ArrayList<String> getUnits(String name) {
        ArrayList<String> units = new ArrayList<String>();
        StringBuilder latin = new StringBuilder();
        int len = name.length();
        for (int i = 0; i < len; i++) {
            char c = name.charAt(i);
            if (StringUtils.isLatinChar(c)) {
                latin.append(c);
                continue;
            }
            if (latin.length() != 0) {
                units.add(latin.toString());
                latin.setLength(0);
            }
            // parseName keeps such a character as a part of its own, and the highlighting walk
            // skips it without using up a pinyin entry.
            if (String.valueOf(c).trim().length() != 0) {
                units.add(String.valueOf(c));
            }
        }
        if (latin.length() != 0) {
            units.add(latin.toString());
        }
        return units;
    }

    /**
     * Every reading of one unit, the most common first and none twice: all pinyin of a Chinese
     * character (for example 长 gives chang and zhang), or the unit itself.
     */
    static String[] getReadings(String unit) {
        if (unit.length() == 1 && !StringUtils.isLatinChar(unit.charAt(0))) {
            String[] pinyins;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(unit.charAt(0), FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // LOWERCASE, WITHOUT_TONE and WITH_V are a valid combination.
                throw new IllegalStateException(e);
            }
            if (pinyins != null && pinyins.length > 0) {
                ArrayList<String> readings = new ArrayList<String>();
                for (String pinyin : pinyins) {
                    if (!readings.contains(pinyin)) {
                        readings.add(pinyin);
                    }
                }
                return readings.toArray(new String[readings.size()]);
            }
        }
        return new String[] { unit };
    }
}
