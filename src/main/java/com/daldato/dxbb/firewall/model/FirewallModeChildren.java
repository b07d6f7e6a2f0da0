/*
 * Wrapper exposing a list of child rows as one public field.
 */
package com.daldato.dxbb.firewall.model;

import java.util.List;

public class FirewallModeChildren {
    public List<FirewallModeChild> children;
}
