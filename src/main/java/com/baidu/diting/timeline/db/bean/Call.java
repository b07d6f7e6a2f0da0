/*
 * Pairs a phone number with a call timestamp; it is built only through create and is used for rows
 * of the call_log table.
 */
package com.baidu.diting.timeline.db.bean;

public class Call {

	private long callDate;

	private String phoneNumber;

	public long getCallDate() {
		return callDate;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public static Call create(String phoneNumber, long callDate) {
		Call call = new Call();
		call.callDate = callDate;
		call.phoneNumber = phoneNumber;
		return call;
	}

}
