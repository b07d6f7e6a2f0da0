/*
 * Implements the adapter's encode and decode with Gson: objects are written as JSON text, and
 * responses are read back into the given class.
 */
package com.baidu.diting.net.proxy;

import com.google.gson.Gson;

public class JsonConnectionAdapter<T> extends AbsConnectionAdapter {

	private Gson gson;
	
	public JsonConnectionAdapter(Object source, Class type) {
		super(source, type);
		gson = new Gson();
	}

	@Override
	protected String encode(Object d) {
		return gson.toJson(d);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T decode(String response, Class type) {
		return (T) gson.fromJson(response, type);
	}
}
