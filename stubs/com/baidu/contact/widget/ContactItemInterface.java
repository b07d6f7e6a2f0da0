package com.baidu.contact.widget;

/**
 * Stands for the item contract of the outside indexed-contacts list widget (com.baidu.contact.widget),
 * which is not available: a row's display name, its index-bar section and its group.
 */
public interface ContactItemInterface {

    String getItemName();

    int getSectionIndex();

    int getGroupIndex();
}
