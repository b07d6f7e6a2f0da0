/*
 * Builds outgoing packets with encryption type 1, version 1 and both reserved values 0, varying
 * only the opcode: 0x00 command, 0x01 message, 0x02 heartbeat, 0x03 message acknowledgement. Each
 * call returns a new Packet.
 */
package com.baidu.drapi.drps.common.netty.bo;

/**
 * packet factory for netty send packet 
 */
public class PacketFactory {
	
	
	public static Packet getCommandPacket(String messageJson) {
		Packet packet = new Packet(1, 1, 0x00, 0x00, 0x00, messageJson);
		
		return packet;
	}
	
	public static Packet getMessagePacket(String messageJson) {
		Packet packet = new Packet(1, 1, 0x00, 0x00, 0x01, messageJson);
		return packet;
	}
	
	public static Packet getHeartBeatPacket(String messageJson) {
		Packet packet = new Packet(1, 1, 0x00, 0x00, 0x02, messageJson);
		return packet;
	}
	
	/**
	 * packet acknowledging a received push message
	 */
	public static Packet getMessageACKPacket(String messageJson) {
		Packet packet = new Packet(1, 1, 0x00, 0x00, 0x03, messageJson);
		return packet;
	}
}
