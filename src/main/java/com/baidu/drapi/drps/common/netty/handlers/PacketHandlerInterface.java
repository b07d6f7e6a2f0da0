/*
 * Contract for acting on one decoded Packet together with the channel it came in on; PacketHandler
 * both implements it and dispatches to an array of it.
 */
package com.baidu.drapi.drps.common.netty.handlers;

import com.baidu.drapi.drps.common.netty.bo.Packet;

import org.jboss.netty.channel.Channel;

public interface PacketHandlerInterface {
	
	void handle(Packet packet,Channel channel);

}
