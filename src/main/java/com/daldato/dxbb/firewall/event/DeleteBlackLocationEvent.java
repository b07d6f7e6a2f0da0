/*
 * Delete request posted by a list row whose row id is not positive, so the entry is identified by
 * its phone number and list type rather than by a database row.
 */
package com.daldato.dxbb.firewall.event;

import com.daldato.dxbb.firewall.model.FirewallBlackWhiteListModel;

public class DeleteBlackLocationEvent {
    private String number;
    private FirewallBlackWhiteListModel.Type type;

    private DeleteBlackLocationEvent() {
    }

    public static DeleteBlackLocationEvent create(String number, FirewallBlackWhiteListModel.Type type) {
        DeleteBlackLocationEvent o = new DeleteBlackLocationEvent();
        o.number = number;
        o.type = type;
        return o;
    }

    public String getNumber() {
        return number;
    }

    public FirewallBlackWhiteListModel.Type getType() {
        return type;
    }
}
