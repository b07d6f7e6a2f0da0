/*
 * Location data that can be reloaded from its source and that reports the version of the data it
 * currently holds.
 */
package com.daldato.phonelocation.codec;

import android.content.Context;

import java.io.IOException;

/**
 * Location data that can be reloaded after an update and tells the version of the data it holds.
 */
public interface LocationCodec {

    void reload(Context context) throws IOException;

    int getDataVersion();
}
