package com.baidu.contact.widget;

/**
 * Stands for the constants interface of the outside indexed-contacts list widget
 * (com.baidu.contact.widget), which is not available. Its only implementer in the build,
 * com.baidu.diting.contact.ContactBean, reads none of its constants, so it declares none.
 */
public interface IndexConstants {
}
