/*
 * Holds one named event bus per app module as static constants created when the class loads.
 * Publishers and subscribers of a module therefore share the same instance.
 */
package com.daldato.dxbb;

import com.baidu.diting.event.EventBus;
import com.squareup.otto.Bus;

public class EventBusFactory {

    // Module
    public final static Bus globalBus = new EventBus("global");

    public final static Bus keyboardBus = new EventBus("keyboard");

    public final static Bus firewallBus = new EventBus("firewall");

    public final static Bus badgeBus = new EventBus("badge");

    public final static Bus widgetBus = new EventBus("widget");

    public final static Bus timelineBus = new EventBus("timeline");

    public final static Bus yellowPageBus = new EventBus("yellowpage");

    public final static Bus preferenceBus = new EventBus("preference");

}
