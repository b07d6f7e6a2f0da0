/*
 * Single-method interface: implementers receive two text lines and a footer flag.
 */
package com.baidu.diting.contact;

public interface IContactDetailItem {
    void addDetail(String leftLine, String rightLine, boolean isAddFooter);
}
