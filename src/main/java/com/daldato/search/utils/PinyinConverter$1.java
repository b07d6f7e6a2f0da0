/*
 * Fixed table filled once in the constructor with sixteen distinct character keys, each mapped to
 * a lowercase Latin-letter reading. As a plain HashMap, looking up any other character returns
 * null.
 */
package com.daldato.search.utils;

import java.util.HashMap;

final class PinyinConverter$1 extends HashMap<Character, String> {
    private static final long serialVersionUID = 4574613497969385806L;

    PinyinConverter$1() {
        put('\u54ea', "na");
        put('\u6734', "piao");
        put('\u85cf', "zang");
        put('\u7f2a', "miao");
        put('\u79cd', "chong");
        put('\u4e50', "yue");
        put('\u76d6', "ge");
        put('\u7e41', "po");
        put('\u90c7', "huan");
        put('\u665f', "cheng");
        put('\u6298', "she");
        put('\u963f', "a");
        put('\u884c', "hang");
        put('\u53ec', "shao");
        put('\u9732', "lu");
        put('\u4f3d', "jia");
    }
}
