/*
 * Message posted on the firewall bus by the group header's add button. It carries which list,
 * white or black, the user wants to add a number to.
 */
package com.daldato.dxbb.firewall.event;

import com.daldato.dxbb.firewall.model.FirewallBlackWhiteListModel;

public class AddBlackWhiteNumberEvent {
    private FirewallBlackWhiteListModel.Type type;

    private AddBlackWhiteNumberEvent() {
    }

    public static AddBlackWhiteNumberEvent create(FirewallBlackWhiteListModel.Type type) {
        AddBlackWhiteNumberEvent o = new AddBlackWhiteNumberEvent();
        o.type = type;
        return o;
    }

    public FirewallBlackWhiteListModel.Type getType() {
        return type;
    }
}
