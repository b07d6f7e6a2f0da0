/*
 * Callbacks that ConnectionProxy.request uses in order: getParam, configureHeaders and
 * configureFilters before sending, then processContent on the data reaching the chain's end.
 */
package com.baidu.diting.net.proxy;

import com.baidu.diting.net.filter.ConnectionFilterChain;

import java.util.HashMap;

public interface IHttpConnectStructProcessContentAdapter {
	
	/**
	 * 获取请求的参数
	 */
	public HttpConnectStructProcessParam getParam();
	
	/**
	 * 对服务器返回的内容进行解析处理
	 */
	public Object processContent(Object source);
	
	public void configureHeaders(HashMap<String, String> headers);
	
	public void configureFilters(ConnectionFilterChain filters);
}
