/*
 * Event that carries one string payload, fixed when create(data) builds it and read back through
 * getData(); it also exposes two public string constants.
 */
package com.daldato.dxbb.update.event;

/**
 * 升级成功
 */
public class UpdateSuccessEvent {
    private String data;
    
    private UpdateSuccessEvent() {
	
    }
    
    public static UpdateSuccessEvent create(String data) {
	UpdateSuccessEvent event = new UpdateSuccessEvent();
	event.data = data;
	return event;
    }
    
    public String getData() {
	return data;
    }
    
    public static final String EVENT_LOCATION_UPDATE = "phone_location_update";
    public static final String EVENT_LABEL_UPDATE = "phone_label_update";
}
