/*
 * Integer error codes set on responses; DRPSClient.connect uses PARAM_IS_NULL alike for a null
 * param, a blank host and a zero port.
 */
package com.baidu.drapi.drps.common.netty.errorcode;

public class NettyErrorCode {
	
	/**系统大错误，多是算法有误程序崩溃引起的**/
	public static final int SYSTEM_ERROR = 3;
	/**参数为null**/
	public static final int PARAM_IS_NULL = 4;
	/**网络错误,可能连接失败,或者是没有连接上,或者连接断开了**/
	public static final int NETWORK_ERROR = 5;
	/**数据量不足,包括接收的数据包不足,接收的数据的非必须数据不足**/
	public static final int DATA_NOT_ENOUGH = 6;
	/**devicetoken无效，无权限进入系统**/
	public static final int DEVICETOKEN_NOT_EXIST = 7;

}
