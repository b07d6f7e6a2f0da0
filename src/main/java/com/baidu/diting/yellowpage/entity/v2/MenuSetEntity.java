/*
 * Groups a public list of MenuEntity items with a callback function name. The list is a plain
 * field, while the callback name goes through a getter and setter.
 */
package com.baidu.diting.yellowpage.entity.v2;

import com.baidu.android.UnProguardable;

import java.util.List;

public class MenuSetEntity implements UnProguardable{

    public String getCallbackFuncName() {
        return callbackFuncName;
    }

    public void setCallbackFuncName(String callbackFuncName) {
        this.callbackFuncName = callbackFuncName;
    }

    public List<MenuEntity> menuset;
    private String callbackFuncName;
}
