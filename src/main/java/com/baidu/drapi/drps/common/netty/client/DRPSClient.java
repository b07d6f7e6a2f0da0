/*
 * Abstract base for a Netty 3 TCP client. The constructor wires a bootstrap whose pipeline
 * contains a ClientHandler that routes packets by opcode and fires this object's callbacks.
 * connect validates its param, blocks until the attempt ends and keeps the resulting channel.
 * disconnect and close then act on that channel, and close also releases the bootstrap's
 * resources, so it must be the last call.
 */
package com.baidu.drapi.drps.common.netty.client;

import com.baidu.drapi.drps.common.log.MyLogger;
import com.baidu.drapi.drps.common.log.MyLoggerFactory;
import com.baidu.drapi.drps.common.netty.errorcode.NettyErrorCode;
import com.baidu.drapi.drps.common.netty.handlers.PacketHandlerInterface;
import com.baidu.drapi.drps.common.service.bo.BaseResponse;
import com.baidu.drapi.drps.common.service.bo.method.ConnectParam;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public abstract class DRPSClient {
	private static final MyLogger logger = MyLoggerFactory.getLogger(DRPSClient.class);
	
	private Channel channel = null; 
	
	private CallBackInterface<NoParam> connectCallback = null;
	
	private CallBackInterface<NoParam> disconnectCallback = null;
	
	private NioClientSocketChannelFactory factory = null;
		
	private ClientBootstrap bootstrap = null;
	
	private ClientPipelineFactory clientPipelineFactory = null;

	/**
	 * Each handler's position in phis becomes the opcode it serves: phis[0] handles opcode 0,
	 * phis[2] opcode 2, and so on.
	 */
	public DRPSClient(PacketHandlerInterface... phis){
		// The two cached pools back the NIO factory, one for the boss thread and one for the
		// worker threads; close releases them.
		factory = new NioClientSocketChannelFactory(
				Executors.newCachedThreadPool(), 
				Executors.newCachedThreadPool());
        
		bootstrap = new ClientBootstrap(factory);
        
        PacketHandler packetHandler = new PacketHandler(phis);
        ClientHandler clientHandler = new ClientHandler(packetHandler,this);
        clientPipelineFactory = new ClientPipelineFactory(clientHandler);
        bootstrap.setPipelineFactory(clientPipelineFactory);
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public CallBackInterface<NoParam> getConnectCallback() {
		return connectCallback;
	}

	public void setConnectCallback(CallBackInterface<NoParam> connectCallback) {
		this.connectCallback = connectCallback;
	}

	public CallBackInterface<NoParam> getDisconnectCallback() {
		return disconnectCallback;
	}

	public void setDisconnectCallback(CallBackInterface<NoParam> disconnectCallback) {
		this.disconnectCallback = disconnectCallback;
	}
	
	/**
	 * Bad input is reported in the response rather than thrown: a null param, a blank host or port
	 * 0 each give PARAM_IS_NULL with the offending field's path as the message, and data stays
	 * unset.
	 */
	public BaseResponse<Boolean> connect(ConnectParam connectParam) throws Throwable{
		BaseResponse<Boolean> response = new BaseResponse<Boolean>();
		if(connectParam==null){
			response.setErrorCode(NettyErrorCode.PARAM_IS_NULL);
			response.setErrorMsg("connectParam");
		}
		else if(connectParam.getHost()==null||connectParam.getHost().trim().length()==0){
			response.setErrorCode(NettyErrorCode.PARAM_IS_NULL);
			response.setErrorMsg("connectParam.host");
		}
		else if(connectParam.getPort()==0){
			response.setErrorCode(NettyErrorCode.PARAM_IS_NULL);
			response.setErrorMsg("connectParam.port");
		}
		else{
			ChannelFuture future = bootstrap.connect(new InetSocketAddress(connectParam.getHost(),connectParam.getPort()));
			// The channel is stored before the outcome is checked, so it is kept even when the
			// attempt failed.
			channel = future.awaitUninterruptibly().getChannel();
			// A failure that has a cause is thrown to the caller; only an attempt that ends
			// unsuccessfully without a cause returns data false.
			if(future.getCause()!=null){
				throw future.getCause();
			}
		    if(future.isSuccess()){
		    	response.setData(true);
			}
			else{
				response.setData(false);
			}
		}
		return response;
	}
	
	public boolean disconnect() throws Throwable{
		boolean result = true;
		if(channel!=null){
			// Unlike close, this leaves the bootstrap and its thread pools in place.
			ChannelFuture future = channel.disconnect();
			future.awaitUninterruptibly();
			if(future.getCause()!=null){
				throw future.getCause();
			}
			if(!future.isSuccess()){
				result = false;
			}
		}
		return result;
	}
	
	public boolean close() throws Throwable{
		boolean result = true;
		if(channel!=null){
			ChannelFuture future = channel.close();
			future.awaitUninterruptibly();
			// Releasing external resources shuts down the factory's thread pools, so this client
			// can't connect again. It runs before the cause check, so the pools are freed even
			// when close fails. It is skipped entirely when no channel was ever set.
			if(bootstrap!=null){
		        bootstrap.releaseExternalResources();
		    }
			if(future.getCause()!=null){
				throw future.getCause();
			}
			if(!future.isSuccess()){
				result = false;
			}
		}
		return result;
	}
}
