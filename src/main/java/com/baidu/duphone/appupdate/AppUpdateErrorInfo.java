/*
 * Holds the code and msg read from an update response's error object.
 */
package com.baidu.duphone.appupdate;

class AppUpdateErrorInfo{
	int code;
	String msg;
}
