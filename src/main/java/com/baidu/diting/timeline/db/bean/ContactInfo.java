/*
 * List item that adds an item type, a data type and an arbitrary extra object to BaseContactInfo.
 * It fills the inherited display fields from a call log. setCallLog and the two-argument
 * constructor run the same steps: look up the number's location, format the date, then copy the
 * name and number.
 */
package com.baidu.diting.timeline.db.bean;

import com.baidu.android.common.utils.Utils;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.phonelocation.PhoneNumberUtils;

/**
 * 联系人视图项类
 */
public class ContactInfo extends BaseContactInfo {


	private int itemType;

	private int dataType;

	private Object extra;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getItemType() {
		return itemType;
	}
	
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

	@Override
	public void setCallLog(CallLogModel callLog) {
		super.setCallLog(callLog);
		// callLog must not be null here, because getNumber is called before copyDisplayItem's own
		// null check.
		location = PhoneNumberUtils.getLocation(callLog.getNumber(), true);
		formatDate(callLog);
		copyDisplayItem(callLog);
	}
	

    public void copyDisplayItem(CallLogModel callLog) {
    	if (callLog != null) {
    		displayName = callLog.getName();
    		// displayNumber holds the formatted number, while number keeps the raw one.
    		displayNumber = Utils.formatPhoneNumber(callLog.getNumber());
    		name = callLog.getName();
    		number = callLog.getNumber();
    	}
    }
    /**
     * 空构造方法
     */
    public ContactInfo() {
        
    }
    /**
     * 构造方法
     * @param type 视图项内容类型
     */
    public ContactInfo(ContactType type) {
        this.type = type;
    }
    
    /**
     * 构造方法
     * @param callLog
     * @param type
     */
    public ContactInfo(CallLogModel callLog, ContactType type) {
        this.callLog = callLog;
        this.type = type;
        this.location = PhoneNumberUtils.getLocation(callLog.getNumber(), true);
        formatDate(callLog);
        copyDisplayItem(callLog);
    }
    
    public Object getExtra() {
        return extra;
    }
    
    public void setExtra(Object obj) {
        extra = obj;
    }
    
    private void formatDate(CallLogModel callLog) {
        this.date = convertTime2Str(callLog);
    }
}
