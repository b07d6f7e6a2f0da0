package com.daldato.dxbb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
