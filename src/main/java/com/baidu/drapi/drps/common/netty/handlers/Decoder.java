package com.baidu.drapi.drps.common.netty.handlers;

import com.baidu.drapi.drps.common.log.MyLogger;
import com.baidu.drapi.drps.common.log.MyLoggerFactory;
import com.baidu.drapi.drps.common.netty.bo.Packet;
import com.baidu.drapi.drps.common.utils.aes.AESFactory;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.CorruptedFrameException;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class Decoder extends FrameDecoder {
	
	private static final MyLogger logger = MyLoggerFactory.getLogger(Decoder.class);

	private static final int MAX_PACKET_LENGTH = 1024 * 1024;
	
	/**
	* 数据传输格式协议：
	* PLV--PacketLengthValue
	* 
	* 4     1     1     1     1     1        4     x 字节
	* -+----+-----+-----+-----+-----+--------+-----+------+--
	*  |PLV | TPE | GCM | R1  | R2  | OPCODE | DLV | DATA |
	* -+----+-----+-----+-----+-----+--------+-----+------+--
	* 
	* PLV    表示包的大小(不包含PLV的值).    
	* TPE    表示加密算法.       
	* GCM    表示加密秘钥版本.  
	* R1,R2  表示保留字段.         
	* OPCODE 表示操作码.       
	* DLV    表示加密后DATA的长度.
	* DATA   表示AES加密的数据主体.         
	* 
	*/
	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel,	ChannelBuffer buffer) throws Exception {
		Object packet = null;
		// Fewer than 4 bytes: return null and wait for more input.
		if(buffer.readableBytes()>=4){
			buffer.markReaderIndex();
			
			int packetLength = buffer.readInt();
			// PLV counts the 9 header bytes after itself: TPE, GCM, R1, R2 and OPCODE at 1 each,
			// plus 4 for DLV. Anything smaller cannot be a frame, and anything above
			// MAX_PACKET_LENGTH is not waited for, so the buffer is drained and the frame rejected.
			if(packetLength<9||packetLength>MAX_PACKET_LENGTH){
				buffer.skipBytes(buffer.readableBytes());
				throw new CorruptedFrameException("invalid packet length: " + packetLength);
			}
			// The frame is incomplete. Rewinding to the mark makes the next call read PLV again.
			// Returning null lets FrameDecoder wait for more bytes.
			if(buffer.readableBytes()<packetLength){
				buffer.resetReaderIndex();
			}
			else{
				byte encryptionType = buffer.readByte();
				byte encryptionVersion = buffer.readByte();
				byte reservedByte1 = buffer.readByte();
				byte reservedByte2 = buffer.readByte();
				byte opcode = buffer.readByte();
				
				int messageJsonLength = buffer.readInt();
				// DATA must fit inside PLV. For example, PLV 41 allows at most 32 data bytes.
				if(messageJsonLength<0||messageJsonLength>packetLength-9){
					// The header is already consumed, so skipping PLV-9 bytes drops the rest of
					// this frame before it is rejected.
					buffer.skipBytes(packetLength-9);
					throw new CorruptedFrameException("invalid data length: " + messageJsonLength);
				}
				
				String messageJson = null;
                // A DLV of 0 gives a Packet whose messageJson is null.
                if(messageJsonLength != 0){
                	byte[] aesBytes = new byte[messageJsonLength];
    				for(int i=0; i<messageJsonLength; i++){
    					byte item = buffer.readByte();
    					aesBytes[i] = item;
    				}
    				messageJson = AESFactory.getAESUtil().decrypt(aesBytes, AESFactory.PASSWORD);
    				packet = messageJson;
                }
				packet = new Packet(encryptionType,encryptionVersion,reservedByte1,reservedByte2,opcode,messageJson);
				logger.debug("--------dncode-----packet-- " + packet);
			}
		}
		return packet;
	}
}
