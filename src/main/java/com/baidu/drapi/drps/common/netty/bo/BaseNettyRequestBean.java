package com.baidu.drapi.drps.common.netty.bo;

import java.io.Serializable;

/**
 * base request bean carrying the operation code
 */
public class BaseNettyRequestBean  implements Serializable {

	private static final long serialVersionUID = 9053183977815366615L;
     
	
 /**
  * operation code, see OperationConstants; -1 when not set
  */
	private int operation = -1;

	public int getOperation() {
		return operation;
	}

	/**
	 * Only subclasses and classes in this package can set the operation. It stays -1 until one
	 * does.
	 */
	protected void setOperation(int operation) {
		this.operation = operation;
	}

	
	
	public BaseNettyRequestBean() {
		super();
	}


	@Override
	public String toString() {
		return "BaseNettyRequestBean [operation=" + operation + "]";
	}




	
}
