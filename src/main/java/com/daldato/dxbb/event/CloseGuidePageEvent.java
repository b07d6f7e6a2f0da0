/*
 * Empty marker event; its type alone signals that the guide page should close.
 */
package com.daldato.dxbb.event;

public class CloseGuidePageEvent {
}
