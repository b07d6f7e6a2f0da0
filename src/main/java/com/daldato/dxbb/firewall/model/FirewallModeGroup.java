/*
 * Plain holder for a group header: its display title, item count and key.
 */
package com.daldato.dxbb.firewall.model;

public class FirewallModeGroup {

    public CharSequence title;
    public int count;
    public String key;
}
