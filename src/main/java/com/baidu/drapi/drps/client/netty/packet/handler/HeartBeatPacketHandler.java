/*
 * Handles heartbeat replies by firing the heartbeat callback held by PushClient; the packet
 * contents and channel are never read, and nothing happens when no callback is set.
 */
package com.baidu.drapi.drps.client.netty.packet.handler;

import com.baidu.drapi.drps.client.PushClient;
import com.baidu.drapi.drps.common.netty.bo.Packet;
import com.baidu.drapi.drps.common.netty.client.CallBackInterface;
import com.baidu.drapi.drps.common.netty.client.NoParam;
import com.baidu.drapi.drps.common.netty.handlers.PacketHandlerInterface;

import org.jboss.netty.channel.Channel;

/**
 * handles heartbeat packets returned by the server
 */
public class HeartBeatPacketHandler implements PacketHandlerInterface {

	public HeartBeatPacketHandler() {
	}

	@Override
	public void handle(Packet packet, Channel channel) {
		 CallBackInterface<NoParam> callback = PushClient.getInstance().getReturnHeartBeatCallback();
		 if (callback!=null) {
		     // Passes null because the callback is typed NoParam and receives no data.
		     callback.execute(null);
		 }
	}

}
