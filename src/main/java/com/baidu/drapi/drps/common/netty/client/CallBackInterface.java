/*
 * Single-method callback; DRPSClient keeps two of these typed on NoParam, and ClientHandler
 * invokes them with null on connect and disconnect.
 */
package com.baidu.drapi.drps.common.netty.client;

public interface CallBackInterface<T> {
	void execute(T t);
}
