/*
 * Integer operation codes for the bean operation field; CommandPacketHandler dispatches on
 * REGISTER_METHOD and REREGISTER_METHOD.
 */
package com.baidu.drapi.drps.common.netty.bo;

public class OperationConstants {
	public static final int REGISTER_METHOD = 0X01;
	public static final int REREGISTER_METHOD = 0X02;
	public static final int PUSH_METHOD = 0x03;
	

	
    public OperationConstants() {
	}
}
