/*
 * Compile-time constants: debug output off, three environment names, and production as the default
 * environment.
 */
package com.daldato.dxbb;

public class Config {
    public static final boolean DEBUG = false;

    public static final String ENV_PROD = "prod";
    public static final String ENV_DEV = "dev";
    public static final String ENV_TEST = "test";

    public static final String DEFAULT_ENV = ENV_PROD;
}
