/*
 * Carries one row of the recommend table between TimeLineDBManager and its callers, with a field
 * for each stored column.
 */
package com.baidu.diting.timeline.db.bean;

public class RecommendInfo {

	private String name;

	private String avatar;

	private String number;

	private int type;
	
	private int serverId;
	
	private int dataType;
	
	/**
	 * Copies only the name and number. Type 1, server id 0 and data type 0 equal the recommend
	 * table's column defaults, and the avatar stays null.
	 */
	public static RecommendInfo fromContact(ContactModel contact) {
		RecommendInfo recommendInfo = new RecommendInfo();
		recommendInfo.setName(contact.name);
		recommendInfo.setNumber(contact.number);
		recommendInfo.setType(1);
		recommendInfo.setServerId(0);
		recommendInfo.setDataType(0);
		return recommendInfo;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

}
