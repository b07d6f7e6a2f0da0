/*
 * Final step of a request chain: hands the received data to the business-layer adapter, whose
 * processContent result becomes the output; with no adapter the input passes through unchanged.
 */
package com.baidu.diting.net.filter;

import com.baidu.diting.net.proxy.IHttpConnectStructProcessContentAdapter;
import com.baidu.diting.net.session.ISession;

public class ConnectionSpFilter implements IConnectionFilter {

	private IHttpConnectStructProcessContentAdapter adapter;
	
	public ConnectionSpFilter(IHttpConnectStructProcessContentAdapter adapter) {	
		this.adapter = adapter;
	}
	
	@Override
	public Object filter(int id, Object tag, ISession session, Object input)
			throws Exception {
		
		
		// 把解析后的流交还给业务层去解析为想要的格式，即一般的java对象
		if (adapter != null) {
			return adapter.processContent(input);
		}
		
		return input;
	}

}
