/*
 * Integer codes for choosing a SIM: ask the user, use the primary, or use the second.
 */
package com.baidu.diting.dualsim;

/**
 * dual sim constants.
 */
public class DualConstants {

    public static final int SELECT_SIM = 0;
    public static final int USE_PRIMARY = 1;
    public static final int USE_SECOND = 2;
}
