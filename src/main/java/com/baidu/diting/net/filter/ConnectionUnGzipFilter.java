/*
 * Wraps a stream input in a GZIPInputStream so later filters read decompressed bytes; the GZIP
 * header is read on wrapping, so a non-gzip body throws here.
 */
package com.baidu.diting.net.filter;

import com.baidu.diting.net.session.ISession;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * 连接收数据过滤器，解析GZIP压缩的内容
 */
public class ConnectionUnGzipFilter implements IConnectionFilter {

	@Override
	public Object filter(int id, Object tag, ISession session, Object input)
			throws IOException {
		
		if (input instanceof InputStream) {
			InputStream is = (InputStream) input;
			input = new GZIPInputStream(is);
		}
		return input;
	}

}
