/*
 * Mutable holder for one selectable contact row: name, number, type and selection flag.
 */
package com.daldato.dxbb.firewall.model;

public class FirewallModeChild {

    public String name;
    public String number;
    public int type;
    public boolean selected;
}
