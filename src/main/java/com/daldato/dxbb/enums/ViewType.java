/*
 * Distinguishes the call log view from the search view.
 */
package com.daldato.dxbb.enums;

public enum ViewType {
    CALL_LOG, SEARCH;
}
