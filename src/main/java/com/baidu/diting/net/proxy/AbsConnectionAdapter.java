package com.baidu.diting.net.proxy;

/**
 * Converts an outgoing object to a string and a response string back into type T.
 */
public abstract class AbsConnectionAdapter<T> {

	private Object source;
	private Class<T> type;

	public AbsConnectionAdapter(Object source, Class<T> type) {
		this.source = source;
		this.type = type;
	}
	
	/**
	 * 对发送的数据进行编码
	 * @return 转换过的字符串
	 */
	public String encodeSource() {
		// A null source yields null without calling encode.
		if(source == null) {
			return null;
		}
		
		return encode(source);
	}
	
	/**
	 * 根据类型将数据进行解析
	 * @param response 服务器返回的原始数据，能够根据数据的类型进行解析
	 * @return 解析过后的数据
	 */
	public T parse(String response) {
		return decode(response, type);
	}
	
	/**
	 * 将发送JAVA对象转换为字符串方式
	 * @param d 发送的JAVA对象
	 * @return 转换过的字符串
	 */
	protected abstract String encode(Object d);
	
	/**
	 * 解析服务器返回的数据
	 * @param response 服务器返回的原始数据
	 * @param type 类型标识，用以确定对何种类型数据解析
	 * @return 解析过后的数据
	 */
	protected abstract T decode(String response, Class<T> type);
}
