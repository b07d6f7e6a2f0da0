/*
 * Netty 3 upstream handler for a DRPSClient: decoded Packets go to the PacketHandler for opcode
 * dispatch, connect and disconnect events fire the client's callbacks, and exceptions are only
 * logged.
 */
package com.baidu.drapi.drps.common.netty.client;

import com.baidu.drapi.drps.common.log.MyLogger;
import com.baidu.drapi.drps.common.log.MyLoggerFactory;
import com.baidu.drapi.drps.common.netty.bo.Packet;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class ClientHandler extends SimpleChannelHandler
{ 

    private static final MyLogger logger = MyLoggerFactory.getLogger(ClientHandler.class);
    
    private PacketHandler packetHandler = null;
    
    private DRPSClient client = null;
    
    public ClientHandler(PacketHandler packetHandler, DRPSClient client){
    	this.packetHandler = packetHandler;
        this.client = client;
    }
   
    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        // The cast assumes the pipeline has already turned frames into Packet objects; any other
        // message type throws ClassCastException here.
        Packet packet = (Packet)e.getMessage();
        if(packet != null){
        	packetHandler.handle(packet,ctx.getChannel());
        }
    }
    
    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
    	logger.info("---Netty Channel Connected---") ;
    	// Callbacks are read from the client when the event fires, so ones set after construction
    	// are still used; null means none is registered.
    	if(client.getConnectCallback()!=null){
    		client.getConnectCallback().execute(null);
    	}
    }
    
    @Override
	public void channelDisconnected(ChannelHandlerContext ctx,ChannelStateEvent e) {
    	logger.info("---Netty Channel Disconnected---") ;
    	if(client.getDisconnectCallback()!=null){
    		client.getDisconnectCallback().execute(null);
    	}
	}
   
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
    	// Only logs; nothing here closes the channel.
    	logger.error("---Netty Exception---",e.getCause()) ;
    }
}
