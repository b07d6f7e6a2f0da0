package com.baidu.diting.event;

import com.baidu.diting.fragment.ui.contact.ContactListView;
import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.baidu.diting.timeline.interfaces.ICallogObserverAdapter;

/**
 * ShowPanelEvent's constructor is private, so instances come only from create.
 */
public final class ContactPanelEvents {
    /**
     * 打开联系人面板事件
     */
    public static final class ShowPanelEvent {
        /**
         * Set once in the constructor with no setters, so an event does not change after create.
         */
        private BaseContactInfo info;
        private ContactListView view;
        /**
         * The view and adapter are held by reference for as long as a subscriber keeps the event.
         */
        private ICallogObserverAdapter adapter;
        private boolean flag;

        /**
         * 构造函数
         * 
         * @param info 联系人信息
         * @param view ContactListView对象
         * @param adapter ICallogObserverAdapter对象
         * @param flag 标识
         */
        private ShowPanelEvent(BaseContactInfo info, ContactListView view,
                ICallogObserverAdapter adapter, boolean flag) {
            this.info = info;
            this.view = view;
            this.adapter = adapter;
            this.flag = flag;
        }

        /**
         * 获得联系人信息函数
         * 
         * @return 返回联系人信息
         */
        public BaseContactInfo getInfo() {
            return info;
        }

        /**
         * 获得ContactListView对象函数
         * 
         * @return 返回ContactListView对象
         */
        public ContactListView getView() {
            return view;
        }

        /**
         * 获取ICallogObserverAdapter对象函数
         * 
         * @return 返回ICallogObserverAdapter对象
         */
        public ICallogObserverAdapter getAdapter() {
            return adapter;
        }

        /**
         * 获取Flag状态函数
         * 
         * @return 返回Flag状态
         */
        public boolean getFlag() {
            return flag;
        }

        /**
         * 创建联系人面板事件函数
         * 
         * @param info 联系人信息
         * @param view ContactListView对象
         * @param adapter ICallogObserverAdapter对象
         * @return 返回一个新的联系人面板事件
         */
        public static ShowPanelEvent create(BaseContactInfo info, ContactListView view,
                ICallogObserverAdapter adapter) {
            // Defaults flag to false.
            return create(info, view, adapter, false);
        }

        /**
         * 带标识创建联系人面板事件函数
         * 
         * @param info 联系人信息
         * @param view ContactListView对象
         * @param adapter ICallogObserverAdapter对象
         * @param flag 标识
         * @return 返回一个新的联系人面板事件
         */
        public static ShowPanelEvent create(BaseContactInfo info, ContactListView view,
                ICallogObserverAdapter adapter, boolean flag) {
            return new ShowPanelEvent(info, view, adapter, flag);
        }
    }

    /**
     * 关闭联系人面板事件
     */
    public static final class ClosePanelEvent {
        /**
         * 创建关闭联系人面板事件函数
         * 
         * @return 返回一个新的关闭联系人面板事件
         */
        public static ClosePanelEvent create() {
            // Carries no data, so subscribers match it by type alone. Each call returns a new
            // instance.
            return new ClosePanelEvent();
        }
    }
}
