/*
 * Contract for request parameters that can be validated and reset.
 */
package com.baidu.diting.net.parameter;

public interface IConnectionParameter {
	boolean isValid();
	void reset();
}
