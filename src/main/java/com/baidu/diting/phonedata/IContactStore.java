package com.baidu.diting.phonedata;

/**
 * IContactStore . <br/>
 * 
 */
public interface IContactStore {

    /**
     * 查询指定联系人，然后发出通知。
     * 
     * @param phonenumber 电话号码
     */
    void queryContactName(String phonenumber);
}
