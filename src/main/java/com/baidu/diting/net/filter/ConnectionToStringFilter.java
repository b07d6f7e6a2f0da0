/*
 * Converts a response to a String in the given charset. In MODE_STREAM it reads a whole
 * InputStream; in MODE_BYTES it decodes a byte array. Input of any other type is returned as is.
 */
package com.baidu.diting.net.filter;

import com.baidu.diting.net.session.ISession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 连接收数据过滤器，将返回数据转换为字符串
 *
 */
public class ConnectionToStringFilter implements IConnectionFilter {
    public static final int MODE_STREAM = 0;
    public static final int MODE_BYTES = 1;
	
	private int mode;
    private String charset;
    
    public ConnectionToStringFilter(String charset, int mode) {
        // Mode is taken modulo 2, so 3 becomes MODE_BYTES, while -1 stays -1 and reaches the
        // default branch, leaving input unchanged.
        this.mode = mode % 2;
        this.charset = charset;
    }
    
    @Override
    public Object filter(int id, Object tag, ISession session,
            Object input) throws Exception {
    	switch (mode) {
		case MODE_STREAM:
			if(input instanceof InputStream) {
	    		InputStream is = (InputStream) input;
	    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    		byte[] buffer = new byte[4096];
	    		int readBytes = 0;
	    		// Reads to end of stream, holding the entire body in memory before decoding.
	    		while ((readBytes = is.read(buffer)) >= 0) {
	    			bos.write(buffer, 0, readBytes);
	    			bos.flush();
	    		}
	    		
	            input = new String(bos.toByteArray(), charset);
	    	}
			break;
		case MODE_BYTES:
			if(input instanceof byte[]) {
				byte[] result = (byte[])input;
				input = new String(result, charset);
			}
			break;
		default:
			break;
		}
    	return input;
    }

}
