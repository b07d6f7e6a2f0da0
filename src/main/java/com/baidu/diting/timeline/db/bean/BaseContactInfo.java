/*
 * Holds the fields behind one list row: the row kind, name and number in raw and display form,
 * location, date text, call count, name color and the related call log. ContactType tells which
 * kind of row an instance is, and that includes header and divider kinds. Subclasses such as
 * ContactInfo fill these protected fields directly from a call log, and convertTime2Str produces
 * the date text.
 */
package com.baidu.diting.timeline.db.bean;

import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.utils.DateTimeUtils;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * 联系人视图项类
 */
public class BaseContactInfo implements Serializable {

	/** Contact类型 */
	protected ContactType type;

	public int getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}

	/** 时间  */
	protected String date;

	protected int phoneType;

	/** 列表头 */
	protected String dividerTitle;

	/** 来电归属地 */
	protected String location;

	/**
	 * 显示名称
	 */
	protected CharSequence displayName;

	/**
	 * 显示号码
	 */
	protected CharSequence displayNumber;

	/** 电话号码 */
	protected String number;

	/** 名字 */
	protected String name;

	/** 电话号码标签 */
	protected String phoneLableName;

	/** Sim卡名称 */
	protected String simName;
	
	/** 是否需要进行搜索 */
	protected boolean isNeedSearch;
	
	/** 拨打次数计数 */
	protected int callCount;
	
	/**
	 * The call log this item was built from; ContactInfo derives location, date and display fields
	 * from it.
	 */
	protected CallLogModel callLog;
	
	/** name的文字颜色 */
	protected int nameColor;
	
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
	
	public CallLogModel getCallLog() {
        return callLog;
    }

    public void setCallLog(CallLogModel callLog) {
        this.callLog = callLog;
    }

	public ContactType getType() {
		return type;
	}

	public void setType(ContactType type) {
		this.type = type;
	}

	public String getDividerTitle() {
		return dividerTitle;
	}

	public void setDividerTitle(String dividerTitle) {
		this.dividerTitle = dividerTitle;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public CharSequence getDisplayName() {
		return displayName;
	}

	public void setDisplayName(CharSequence displayName) {
		this.displayName = displayName;
	}

	public CharSequence getDisplayNumber() {
		return displayNumber;
	}

	public void setDisplayNumber(CharSequence displayNumber) {
		this.displayNumber = displayNumber;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneLableName() {
		return phoneLableName;
	}

	public void setPhoneLableName(String phoneLableName) {
		this.phoneLableName = phoneLableName;
	}

	public String getSimName() {
        return simName;
    }

    public void setSimName(String simName) {
        this.simName = simName;
    }

	public boolean isNeedSearch() {
		return isNeedSearch;
	}

	public void setNeedSearch(boolean isNeedSearch) {
		this.isNeedSearch = isNeedSearch;
	}

	public int getCallCount() {
		return callCount;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	public int getNameColor() {
		return nameColor;
	}

	public void setNameColor(int nameColor) {
		this.nameColor = nameColor;
	}
	
	/**
	 * Set through the constructor or setType to mark which row kind this item represents.
	 */
	public static enum ContactType {
		ADVERTISE, CALLLOG, RECOMMEND, DIVIDER,
		CALLLOG_HEADERVIEW, RECOMMEND_HEADERVIEW, RECOMMEND_EMPTY_HEADERVIEW
	}
	
	public static class PhoneType {
		
		public final static int TYPE_0 = 0;
		public final static int TYPE_1 = 1;
		public final static int TYPE_2 = 2;
		public final static int TYPE_3 = 3;
		public final static int TYPE_4 = 4;
		public final static int TYPE_5 = 5;
	}
	
	/**
	 * Plain int codes kept apart from ContactType and PhoneType; no code in this class reads them.
	 */
	public final static int TYPE_CALL_LOG = 2;
	public final static int TYPE_PUBLIC_PHONE = 3;
	public final static int TYPE_CONTACT = 1;
    public final static int TYPE_RECOMMEND = 0;

    /**
     * Formats the call's start time, found by subtracting the duration from the stored date,
     * against the current time in the default time zone. For example, date 1,000,000 and duration
     * 60 give 999,940 before formatting. It needs a non-null callLog and the application instance.
     */
    public String convertTime2Str(CallLogModel callLog) {

        return DateTimeUtils.getDateTimeString(DuphoneApplication.getInstance(), callLog.getDate()
                - callLog.getDuration(), System.currentTimeMillis(), TimeZone.getDefault());
    }
}
