/*
 * Turns a server push packet into a NettyDRPS2ClientPushParam and hands it to the message callback
 * held by PushClient. A packet with a null body is skipped. An exception thrown while parsing or
 * inside the callback is caught and logged as an error, so handle never lets it escape.
 */
package com.baidu.drapi.drps.client.netty.packet.handler;

import com.baidu.drapi.drps.client.PushClient;
import com.baidu.drapi.drps.common.log.MyLogger;
import com.baidu.drapi.drps.common.log.MyLoggerFactory;
import com.baidu.drapi.drps.common.netty.bo.Packet;
import com.baidu.drapi.drps.common.netty.bo.method.NettyDRPS2ClientPushParam;
import com.baidu.drapi.drps.common.netty.client.CallBackInterface;
import com.baidu.drapi.drps.common.netty.handlers.PacketHandlerInterface;
import com.baidu.drapi.drps.common.utils.JacksonUtil;

import org.jboss.netty.channel.Channel;

/**
 * handles messages pushed by the server
 */
public class MessagePacketHandler implements PacketHandlerInterface {
	private static final MyLogger logger = MyLoggerFactory.getLogger(MessagePacketHandler.class);

	@Override
	public void handle(Packet packet, Channel channel) {
		String messageJson = packet.getMessageJson();
		if (messageJson != null) {
			try {
				NettyDRPS2ClientPushParam resp = JacksonUtil.str2Obj(messageJson,
						NettyDRPS2ClientPushParam.class);
			  // Fetched only after a successful parse, so a malformed body never reaches the
			  // callback.
			  CallBackInterface<NettyDRPS2ClientPushParam> callback = PushClient.getInstance().getMessagePacketCallback();
			  if (callback!=null) {
				  callback.execute(resp);
			}
			} catch (Exception e) {
				// This also catches failures thrown by the callback itself, which are logged under
				// the same parser message.
				logger.error("ERROR IN JACKSON PARSER", e);
			}
		}

	}

}
