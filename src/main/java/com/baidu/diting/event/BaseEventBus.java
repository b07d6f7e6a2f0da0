package com.baidu.diting.event;

import android.os.Handler;
import android.os.Looper;

import com.baidu.android.debug.DebugLog;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * 扩展了OttoBus的事件总线
 */
public abstract class BaseEventBus extends Bus {

    /**
     * Null when the no-argument constructor is used.
     */
    private String identifier = null;

    /**
     * 构造函数
     */
    public BaseEventBus() {
        super();
    }

    /**
     * 带线程调度器和标识符的构造函数
     * 
     * @param threadEnforcer 线程调度器
     * @param identifier 标识符
     */
    protected BaseEventBus(ThreadEnforcer threadEnforcer, String identifier) {
        super(threadEnforcer, identifier);
        this.identifier = identifier;
    }

    /**
     * 带标识符的构造函数
     * 
     * @param identifier 标识符
     */
    public BaseEventBus(String identifier) {
        super(identifier);
        this.identifier = identifier;
    }

    /**
     * 派发事件函数
     * 
     * @param event 派发的事件
     */
    @Override
    public void post(final Object event) {
        // Runs super.post on the handler's thread. From any other thread this returns before the
        // event is handled.
        dispatch(new Runnable() {

            @Override
            public void run() {
                postAndLog(event);
            }
        });
    }

    /**
     * 派发事件并记录派发信息函数
     * 
     * @param event 派发的事件
     */
    private void postAndLog(Object event) {
        // Exceptions from super.post are printed and swallowed, so they never reach the caller.
        try {
            super.post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.debug("THD:" + Thread.currentThread().getId());
    }

    /**
     * 注册事件并记录注册信息函数
     * 
     * @param object 注册事件的订阅者
     */
    private void registerAndLog(Object object) {
        try {
            super.register(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.debug("THD:" + Thread.currentThread().getId());
    }

    /**
     * 反注册事件函数
     * 
     * @param object 反注册事件的订阅者
     */
    private void unregisterQuietly(Object object) {
        try {
            super.unregister(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void register(final Object object) {
        // Routed like post. From another thread, the registration takes effect only when the
        // handler's queue reaches it.
        dispatch(new Runnable() {

            @Override
            public void run() {
                registerAndLog(object);
            }
        });
    }

    @Override
    public void unregister(final Object object) {
        dispatch(new Runnable() {

            @Override
            public void run() {
                unregisterQuietly(object);
            }
        });
    }

    private void dispatch(Runnable runnable) {

        // Runs inline when already on the handler's looper and queues otherwise. A thread without
        // a looper gets null from myLooper and always queues. getHandler is read on every call, so
        // it must not return null.
        if (Looper.myLooper() == getHandler().getLooper())
            runnable.run();
        else
            getHandler().post(runnable);
    }

    /**
     * Chooses the thread on which every post, register and unregister call runs.
     */
    protected abstract Handler getHandler();
}
