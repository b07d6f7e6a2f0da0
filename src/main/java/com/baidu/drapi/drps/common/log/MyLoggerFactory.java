package com.baidu.drapi.drps.common.log;

/**
 * Logger工厂，通过该工厂获得Logger实例，第三方实现的日志系统必须实现MyLogger接口
 */
public class MyLoggerFactory {

    /**
     * Stays a NoOutputLogger until setMyLoggerAPI replaces it.
     */
    private static MyLogger myLogger = new NoOutputLogger();

    /**
     * 当前构造函数以private修饰，这样外部就不能直接new这个工厂类对象
     */
    private MyLoggerFactory() {
    }

    /**
     * 获取myLogger实例对象
     *
     * @return the myLogger
     */
    public static MyLogger getMyLogger() {
        return myLogger;
    }

    /**
     * 设置用户自定的Logger
     *
     * @param myLogger the myLogger to set
     */
    public static void setMyLoggerAPI(MyLogger myLogger) {
        // Loggers already returned by getLogger keep the old instance. Classes holding loggers in
        // static fields must load after this call. Passing null makes later getLogger calls throw
        // NullPointerException.
        MyLoggerFactory.myLogger = myLogger;
    }

    /**
     * 获得自己的Logger实例,根据具体类名
     *
     * @param name 类名
     * @return
     */
    public final static MyLogger getLogger(String name) {
        return myLogger.getLogger(name);
    }

    /**
     * 获得自己的Logger实例, 根据具体类
     *
     * @param clazz 类
     * @return
     */
    public final static MyLogger getLogger(Class clazz) {
        return myLogger.getLogger(clazz);
    }
}
