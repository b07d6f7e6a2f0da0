/*
 * Memberless marker interface; HttpSession is its one shown implementation.
 */
package com.baidu.diting.net.session;

public interface ISession {

}
