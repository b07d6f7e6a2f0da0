package com.baidu.diting.net.proxy;

import java.util.HashMap;

/**
 * Request settings keyed by HttpConnectionSpParameterKeys; the URL is stored at construction.
 */
public class HttpConnectStructProcessParam {
    
	/**
	 * HTTP请求构造参数key值枚举
	 */
	public enum HttpConnectionSpParameterKeys {
		URL, /*请求数据的URL，类型：String*/
		CONTENT,   /*请求的内容，类型：任意JAVA对象，如果没有则不是POST*/
		/**
		 * Read with getBoolean; only a Boolean value counts.
		 */
		GZIP /*是否进行gzip压缩*/
	};
	 
    private HashMap<HttpConnectionSpParameterKeys, Object> params;

    public HttpConnectStructProcessParam(String url) {
        this.params = new HashMap<HttpConnectionSpParameterKeys, Object>();
        params.put(HttpConnectionSpParameterKeys.URL, url);
    }

    /**
     * Putting an existing key replaces its value; a null value makes typed getters return their
     * default.
     */
    public void put(HttpConnectionSpParameterKeys key, Object value) {
        params.put(key, value);
    }
    
    public Object get(HttpConnectionSpParameterKeys key) {
    	return params.get(key);
    }

	/**
	 * 获取一个bool参数值
	 * @param key 参数值关键字
	 * @param defValue 值不存在的默认值
	 * @return 返回参数值，若不存在则返回默认值
	 */
    public boolean getBoolean(HttpConnectionSpParameterKeys key, boolean defValue) {
        boolean b = defValue;
        Object o = params.get(key);
        if (o instanceof Boolean) {
            b = ((Boolean) o).booleanValue();
        }
        return b;
    }

	/**
	 * 获取一个int参数值
	 * @param key 参数值关键字
	 * @param defValue 值不存在的默认值
	 * @return 返回参数值，若不存在则返回默认值
	 */
    public int getInt(HttpConnectionSpParameterKeys key, int defValue) {
        int i = defValue;
        Object o = params.get(key);
        if (o instanceof Integer) {
            i = ((Integer) o).intValue();
        }
        return i;
    }

	/**
	 * 获取一个long参数值
	 * @param key 参数值关键字
	 * @param defValue 值不存在的默认值
	 * @return 返回参数值，若不存在则返回默认值
	 */
    public long getLong(HttpConnectionSpParameterKeys key, long defValue) {
        long l = defValue;
        Object o = params.get(key);
        if (o instanceof Long) {
            l = ((Long) o).longValue();
        }
        return l;
    }

	/**
	 * 获取一个short参数值
	 * @param key 参数值关键字
	 * @param defValue 值不存在的默认值
	 * @return 返回参数值，若不存在则返回默认值
	 */
    public short getShort(HttpConnectionSpParameterKeys key, short defValue) {
        short s = defValue;
        Object o = params.get(key);
        if (o instanceof Short) {
            s = ((Short) o).shortValue();
        }
        return s;
    }

	/**
	 * 获取一个float参数值
	 * @param key 参数值关键字
	 * @param defValue 值不存在的默认值
	 * @return 返回参数值，若不存在则返回默认值
	 */
    public float getFloat(HttpConnectionSpParameterKeys key, float defValue) {
        float b = defValue;
        Object o = params.get(key);
        if (o instanceof Float) {
            b = ((Float) o).floatValue();
        }
        return b;
    }

	/**
	 * 获取一个double参数值
	 * @param key 参数值关键字
	 * @param defValue 值不存在的默认值
	 * @return 返回参数值，若不存在则返回默认值
	 */
    public double getDouble(HttpConnectionSpParameterKeys key, double defValue) {
        double d = defValue;
        Object o = params.get(key);
        if (o instanceof Double) {
            d = ((Double) o).doubleValue();
        }
        return d;
    }

	/**
	 * 获取一个string参数值
	 * @param key 参数值关键字
	 * @param defValue 值不存在的默认值
	 * @return 返回参数值，若不存在则返回默认值
	 */
    public String getString(HttpConnectionSpParameterKeys key, String defValue) {
        String s = defValue;
        Object o = params.get(key);
        if (o instanceof String) {
            s = (String) o;
        }
        return s;
    }
}
