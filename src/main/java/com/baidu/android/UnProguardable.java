package com.baidu.android;

/**
 * 标记接口：实现该接口的类不做混淆，保留类名。
 */
public interface UnProguardable {
}
