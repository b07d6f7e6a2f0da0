/*
 * Decodes command packets, which carry the server's answers to register and re-register requests,
 * and passes each answer to the callback PushClient holds for that operation. The JSON body is
 * parsed twice: first as BaseNettyResponseBean only to read the operation code, then again as the
 * concrete response type that code selects. Other operation codes are dropped without logging. A
 * missing callback produces a warning, and parse failures are printed rather than rethrown, so
 * handle never throws a checked exception to its caller.
 */
package com.baidu.drapi.drps.client.netty.packet.handler;

import com.baidu.drapi.drps.client.PushClient;
import com.baidu.drapi.drps.common.log.MyLogger;
import com.baidu.drapi.drps.common.log.MyLoggerFactory;
import com.baidu.drapi.drps.common.netty.bo.BaseNettyResponseBean;
import com.baidu.drapi.drps.common.netty.bo.OperationConstants;
import com.baidu.drapi.drps.common.netty.bo.Packet;
import com.baidu.drapi.drps.common.netty.bo.method.NettyRegisterResponse;
import com.baidu.drapi.drps.common.netty.bo.method.NettyReregisterResponse;
import com.baidu.drapi.drps.common.netty.client.CallBackInterface;
import com.baidu.drapi.drps.common.netty.handlers.PacketHandlerInterface;
import com.baidu.drapi.drps.common.utils.JacksonUtil;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.jboss.netty.channel.Channel;

/**
 * control command is the response of register/re-register
 */
public class CommandPacketHandler  implements PacketHandlerInterface {
	
	/**
	 * Taken from MyLoggerFactory once, when the class loads, so a logger set through
	 * setMyLoggerAPI later does not reach this handler.
	 */
	private static final MyLogger logger = MyLoggerFactory.getLogger(CommandPacketHandler.class);

	  @Override
	  public void handle(Packet packet, Channel channel) {
		  String messageJson = packet.getMessageJson();
		  try {
			BaseNettyResponseBean baseResp = JacksonUtil.str2Obj(messageJson, BaseNettyResponseBean.class);
			    System.out.println("======COMMAND=========type: "+baseResp);
		    	// Switches on the int code, so a body with operation 1 takes the register branch,
		    	// 2 the re-register branch, and 3 (PUSH_METHOD) or the unset -1 falls through to
		    	// default.
		    	switch (baseResp.getOperation()) {
				case OperationConstants.REGISTER_METHOD:{
					// Reparsing replaces baseResp with the subtype, so the callback receives every
					// field of the register response and not just the base fields.
					baseResp = JacksonUtil.str2Obj(messageJson, NettyRegisterResponse.class);
					// The callback is looked up by the same code the switch used; when it is null
					// the response is logged and discarded.
					CallBackInterface callback = PushClient.getInstance().getCommandPacketCallbackMap(OperationConstants.REGISTER_METHOD);
					if (null!=callback) {
					    callback.execute(baseResp);
					}
					else{
						logger.warn("CallBack is null");
					}
					
					break;
				}
				case OperationConstants.REREGISTER_METHOD:{
					baseResp = JacksonUtil.str2Obj(messageJson, NettyReregisterResponse.class);
					CallBackInterface callback = PushClient.getInstance().getCommandPacketCallbackMap(OperationConstants.REREGISTER_METHOD);
					if (null!=callback) {
					 callback.execute(baseResp);
					}
					else{
						logger.warn("CallBack is null");
					}
					break;
				}

				default:
					break;
				}
			  
			  
		    	
			  } catch (JsonParseException e) {
					// JsonParseException and JsonMappingException extend IOException in this
					// Jackson version, so they must be caught first; all three branches only print
					// the stack trace.
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	
	  }
}
