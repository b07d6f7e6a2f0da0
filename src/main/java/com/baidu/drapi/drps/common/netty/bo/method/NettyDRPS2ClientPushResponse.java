/*
 * Response bean carrying a map from a month key to arrays of message ids; toString relies on the
 * map's own toString, so the Long[] values print as array identities, not their contents.
 */
package com.baidu.drapi.drps.common.netty.bo.method;

import com.baidu.drapi.drps.common.netty.bo.BaseNettyResponseBean;

import java.util.Map;

public class NettyDRPS2ClientPushResponse extends BaseNettyResponseBean {

	private static final long serialVersionUID = -5264364875087935519L;
	
	//表示需要pullMsgs的month和id
	Map<String, Long[]> month2MsgIds;

	public Map<String, Long[]> getMonth2MsgIds() {
		return month2MsgIds;
	}

	public void setMonth2MsgIds(Map<String, Long[]> month2MsgIds) {
		this.month2MsgIds = month2MsgIds;
	}

	@Override
	public String toString() {
		return "NettyDRPS2ClientPushResponse [month2MsgIds=" + month2MsgIds
				+ "]";
	}
	
}
