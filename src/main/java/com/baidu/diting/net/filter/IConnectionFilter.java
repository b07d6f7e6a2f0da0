/*
 * One chain step: takes the current value for a request and returns the next.
 */
package com.baidu.diting.net.filter;

import com.baidu.diting.net.session.ISession;

/**
 * 连接收发过程中的过滤器
 */
public interface IConnectionFilter {
    Object filter(int id, Object tag, ISession session, Object input)
            throws Exception;
}
