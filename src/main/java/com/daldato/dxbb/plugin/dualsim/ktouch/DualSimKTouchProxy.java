/*
 * Declares the per-device contract that DualSimKTouchPlugin forwards to, matching the
 * DualSimExtension methods one for one. A model-specific class such as DualSimKTouchW619Proxy can
 * then be placed behind the plugin without changing it.
 */
package com.daldato.dxbb.plugin.dualsim.ktouch;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.daldato.dxbb.extension.DualSimExtension;

/**
 * An interface containing the API methods defined in {@link DualSimExtension}, implemented per device.
 */
public interface DualSimKTouchProxy {

    /**
     * The W619 implementation stores the context and builds its resource loader here, so this
     * comes before the other calls.
     */
    public void setContext(Context context);

    public boolean isCompatible();

    public boolean isDualMode();

    public String getName(boolean primary);

    public Drawable getDrawable(DualSimExtension.DrawableType type, boolean primary);

    public boolean isSimReady(boolean primary);

    public void loadCallLog();

    public DualSimExtension.Sim getSimForCallLog(long id);

    public DualSimExtension.Sim getCallPref();

    public void call(String number);

    public void call(String number, boolean primary);

    public void launchSettings();

}
