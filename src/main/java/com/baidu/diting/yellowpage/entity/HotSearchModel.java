/*
 * Immutable keyword and display-title pair, built only through create because the constructor is
 * private and no setters exist.
 */
package com.baidu.diting.yellowpage.entity;

/**
 *
 * 热词
 *
 */
public class HotSearchModel {

    private String keyword;
    private String title;

    private HotSearchModel() {}

    public static HotSearchModel create(String keyword, String title) {
        HotSearchModel model = new HotSearchModel();
        model.keyword = keyword;
        model.title = title;
        return model;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getTitle() {
        return title;
    }
}
