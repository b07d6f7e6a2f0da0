/*
 * Extends ContactBean with an ordered list of raw data rows that ContactDetailActivity reads by
 * type. addRawData ignores null rows and creates a new list if setRawDataList left it null.
 */
package com.baidu.diting.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * @class 联系人后台实体类
 */
public class ContactDetailBean extends ContactBean {

    private List<RawDataBean> rawDataList = new ArrayList<RawDataBean>();

    public List<RawDataBean> getRawDataList() {
        return rawDataList;
    }

    public void setRawDataList(List<RawDataBean> rawDataList) {
        this.rawDataList = rawDataList;
    }

    public void addRawData(RawDataBean bean) {
        if (bean != null) {
            if (rawDataList == null) {
                rawDataList = new ArrayList<RawDataBean>();
            }
            rawDataList.add(bean);
        }
    }

}
