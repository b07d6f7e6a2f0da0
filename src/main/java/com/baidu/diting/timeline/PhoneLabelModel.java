/*
 * Pairs a display category with the label text to show for a phone number.
 */
package com.baidu.diting.timeline;

public class PhoneLabelModel {
    
    public static enum LABEL_TYPE{
        /**
         * 正常号码或者不需要显示标记
         */
        NONE,
        /**
         * 公共号码
         */
        PUBLIC_PHONE,
        /**
         * 标记号码
         */
        MARKED_LABEL,
        /**
         * 特殊号码
         */
        SPECIAL_NUM;
    }
    
    public LABEL_TYPE labelType;
    
    /**
     * Text for the label; as a CharSequence it may carry styled spans as well as plain text.
     */
    public CharSequence label;
    
}
