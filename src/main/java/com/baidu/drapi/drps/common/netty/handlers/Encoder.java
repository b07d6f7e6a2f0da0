/*
 * Turns an outgoing Packet into the framed wire format: a 4-byte length that excludes itself, five
 * single header bytes, a 4-byte data length, then the AES-encrypted JSON. The 9 added to the data
 * length covers the five header bytes plus the data-length int. A 32-byte cipher thus gives a
 * length field of 41 and a 45-byte frame. A null or empty message goes out as a 13-byte frame
 * whose length fields are 9 and 0.
 */
package com.baidu.drapi.drps.common.netty.handlers;

import com.baidu.drapi.drps.common.log.MyLogger;
import com.baidu.drapi.drps.common.log.MyLoggerFactory;
import com.baidu.drapi.drps.common.netty.bo.Packet;
import com.baidu.drapi.drps.common.utils.aes.AESFactory;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class Encoder extends OneToOneEncoder { 
	
	private static final MyLogger logger = MyLoggerFactory.getLogger(Encoder.class);
    
	@Override
	protected ChannelBuffer encode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
		
		ChannelBuffer buffer = null;
		
		// Only Packet is accepted; any other message type fails on this cast.
		Packet packet = (Packet)msg; 
		logger.debug("--------encode-----packet-- " + packet);
		int messageJsonLength = 0;
		byte[] aesBytes = null;
		if(packet.getMessageJson() != null && packet.getMessageJson().length() != 0){
			aesBytes = AESFactory.getAESUtil().encrypt(packet.getMessageJson(), AESFactory.PASSWORD);
			messageJsonLength = aesBytes.length;
		}
    	
    	buffer = ChannelBuffers.dynamicBuffer();
        
    	buffer.writeInt(9+messageJsonLength);
        buffer.writeByte(packet.getEncryptionType());
        buffer.writeByte(packet.getEncryptionVersion());
        buffer.writeByte(packet.getReservedByte1());
        buffer.writeByte(packet.getReservedByte2());
        
        buffer.writeByte(packet.getOpcode());
        
        buffer.writeInt(messageJsonLength);
        
        // The write is guarded because aesBytes stays null when there is no message to encrypt.
        if(messageJsonLength>0) {
        	buffer.writeBytes(aesBytes);
        }
    
		return buffer;
	}
	
	/**
	 * Builds a frame by hand from the raw string bytes in the platform default charset instead of
	 * AES output, then reads back the length field. If the string encodes to n bytes it prints n,
	 * then n+9, then n+9 again as the bytes left after the length int.
	 */
	public static void main(String[] args){
		String str = "张三";
		byte[] bytes = str.getBytes();
		System.out.println(bytes.length);
		
		Packet p = new Packet((byte)1, (byte)1, (byte)0, (byte)0, (byte)2, "zhangsan");
		
		ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
        
    	buffer.writeInt(str.getBytes().length+9);
        buffer.writeByte(p.getEncryptionType());
        buffer.writeByte(p.getEncryptionVersion());
        buffer.writeByte(p.getReservedByte1());
        buffer.writeByte(p.getReservedByte2());
        
        buffer.writeByte(p.getOpcode());
        
        buffer.writeInt(str.getBytes().length);
        
        buffer.writeBytes(str.getBytes());
		
        buffer.markReaderIndex();
        int t = buffer.readInt();
        System.out.println(t);
        System.out.println(buffer.readableBytes());
        
	}
}
