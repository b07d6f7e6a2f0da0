/*
 * Lists the three named mobile operators, plus UNKNOWN.
 */
package com.daldato.dxbb.enums;

public enum Operator {
    UNKNOWN,
    CHINA_MOBILE,
    CHINA_UNICOM,
    CHINA_TELECOM;
}
