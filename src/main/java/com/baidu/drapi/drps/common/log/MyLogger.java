package com.baidu.drapi.drps.common.log;

/**
 * 用户提供的Logger接口
 */
public interface MyLogger {

    /**
     * 获得自己的Logger实例,根据具体类名
     *
     * @param name 类名
     * @return
     */
    MyLogger getLogger(String name);

    /**
     * 获得自己的Logger实例, 根据具体类
     *
     * @param clazz 类
     * @return
     */
    MyLogger getLogger(Class clazz);

    /**
     * 输出TRACE级别日志
     *
     * @param msg 日志信息
     */
    void trace(String msg);

    /**
     * 输出TRACE级别日志
     *
     * @param msg 日志信息
     * @param t   异常
     */
    void trace(String msg, Throwable t);

    /**
     * 输出DEBUG级别日志
     *
     * @param msg 日志信息
     */
    void debug(String msg);

    /**
     * 输出DEBUG级别日志
     *
     * @param msg 日志信息
     * @param t   日志异常
     */
    void debug(String msg, Throwable t);

    /**
     * 输出INFO级别日志
     *
     * @param msg 日志信息
     */
    void info(String msg);

    /**
     * 输出INFO级别日志
     *
     * @param msg 日志信息
     * @param t   日志异常
     */
    void info(String msg, Throwable t);

    /**
     * 输出WARN级别日志
     *
     * @param msg 日志信息
     */
    void warn(String msg);

    /**
     * 输出WARN级别日志
     *
     * @param msg 日志信息
     * @param t   日志异常
     */
    void warn(String msg, Throwable t);

    /**
     * 输出ERROR级别日志
     *
     * @param msg 日志信息
     */
    void error(String msg);

    /**
     * 输出ERROR级别日志
     *
     * @param msg 日志信息
     * @param t   日志异常
     */
    void error(String msg, Throwable t);
}
