/*
 * Empty serializable marker used as the type argument of the connect and disconnect callbacks,
 * which receive null.
 */
package com.baidu.drapi.drps.common.netty.client;

import java.io.Serializable;

public class NoParam implements Serializable {
}
