/*
 * Dispatcher that picks a handler by using a packet's opcode as an index into its array.
 */
package com.baidu.drapi.drps.common.netty.client;

import com.baidu.drapi.drps.common.log.MyLogger;
import com.baidu.drapi.drps.common.log.MyLoggerFactory;
import com.baidu.drapi.drps.common.netty.bo.Packet;
import com.baidu.drapi.drps.common.netty.handlers.PacketHandlerInterface;

import org.jboss.netty.channel.Channel;

public class PacketHandler implements PacketHandlerInterface {
	
	private final MyLogger logger = MyLoggerFactory.getLogger(getClass().getName());
    
	//可以传递的opcode是有限的,并且是连续的.这里数组的大小代表最大可以传递的参数个数.
	//对于空的数组对应的opcode也不可用.
	private PacketHandlerInterface[] handler = null;
	
	public PacketHandler(PacketHandlerInterface... handler) {
		this.handler = handler;
	}

	@Override
	public void handle(Packet packet, Channel channel) {
		int opcode = packet.getOpcode();
		// The opcode must be non-negative and inside the array, and its slot must be non-null.
		// With three handlers, opcode 2 goes to handler[2], while opcode 3 or a null slot is only
		// logged and the packet is dropped.
		if(handler!=null&&opcode>=0&&handler.length>opcode&&handler[opcode]!=null){
			handler[opcode].handle(packet, channel);
		}
		else
		{
			logger.warn("INVALID OPCODE IN THIS PACKET" + packet);
		}
	}

	public PacketHandlerInterface[] getHandler() {
		return handler;
	}

	public void setHandler(PacketHandlerInterface[] handler) {
		this.handler = handler;
	}
}
