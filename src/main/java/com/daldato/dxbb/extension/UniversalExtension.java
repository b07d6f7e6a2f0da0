/*
 * Plugin contract that exposes a launch icon and a method to start the plugin's activity.
 */
package com.daldato.dxbb.extension;

import android.graphics.drawable.Drawable;

import com.daldato.extension.AndroidPlugin;

/**
 * 通用插件.
 */
public interface UniversalExtension extends AndroidPlugin {

    public Drawable getLaunchIcon();

    public void launchActivity();
}
