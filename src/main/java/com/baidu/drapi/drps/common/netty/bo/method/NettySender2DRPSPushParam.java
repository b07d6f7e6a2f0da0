/*
 * Request bean for a push, carrying the content, its key, the target device tokens, an expiry and
 * the message and db ids. Both constructors set the base operation to 3, the full one by first
 * delegating to the no-arg one.
 */
package com.baidu.drapi.drps.common.netty.bo.method;

import com.baidu.drapi.drps.common.netty.bo.BaseNettyRequestBean;

import java.sql.Timestamp;
import java.util.Arrays;

public class NettySender2DRPSPushParam extends BaseNettyRequestBean{
 
	private static final long serialVersionUID = 527126505302922071L;

	//传给设备的参数
	private String content;
	
	//推送过期时间
	private Timestamp expiredTime;
	//当前发送的msgid
	private long msgid;
	//当前发送的dbid
	private long dbid;
	//目标deviceToken，多个设备
	private String[] targetDeviceToken;
	//内容密钥
	private String password;
	
	public NettySender2DRPSPushParam(String[] targetDeviceToken,String content,String password,Timestamp expiredTime,long msgid, long dbid){
		// Delegating here runs setOperation(3) before the fields are assigned, so a fully built
		// param carries the same operation code as one filled in through setters.
		this();
		this.targetDeviceToken = targetDeviceToken;
		this.content = content;
		this.password = password;
		this.expiredTime = expiredTime;
		this.msgid = msgid;
		this.dbid = dbid;
	}
	
	public NettySender2DRPSPushParam(){
		super.setOperation(3);
	}

	/**
	 * Returns the stored array itself, so a caller's changes to it show up in this bean.
	 */
	public String[] getTargetDeviceToken() {
		return targetDeviceToken;
	}
	public void setTargetDeviceToken(String[] targetDeviceToken) {
		this.targetDeviceToken = targetDeviceToken;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public long getMsgid() {
		return msgid;
	}
	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}
	public long getDbid() {
		return dbid;
	}
	public void setDbid(long dbid) {
		this.dbid = dbid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public Timestamp getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(Timestamp expiredTime) {
		this.expiredTime = expiredTime;
	}

	@Override
	public String toString() {
		// Prints the tokens through Arrays.toString so their contents appear; the label reads
		// NettyPushParam, not the class name.
		return "NettyPushParam [targetDeviceToken="
				+ Arrays.toString(targetDeviceToken) + ", content=" + content
				+ ", password=" + password + ", expiredTime=" + expiredTime
				+ ", msgid=" + msgid + ", dbid=" + dbid + "]";
	}
		
}
