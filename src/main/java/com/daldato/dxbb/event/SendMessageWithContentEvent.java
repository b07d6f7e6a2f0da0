/*
 * Carries the phone number to message and optional message content.
 */
package com.daldato.dxbb.event;

public class SendMessageWithContentEvent {
    private String number;
    private String content;

    private SendMessageWithContentEvent() {
    }

    /**
     * content stays null with this factory.
     */
    public static SendMessageWithContentEvent of(String number) {
        SendMessageWithContentEvent event = new SendMessageWithContentEvent();
        event.number = number;
        return event;
    }

    /**
     * Builds through of, so the number is set the same way, then adds the content. A null content
     * here gives the same result as of.
     */
    public static SendMessageWithContentEvent ofWithContent(String number, String content) {
        SendMessageWithContentEvent event = of(number);
        event.content = content;
        return event;
    }

    public String getNumber() {
        return number;
    }

    public String getContent() {
        return content;
    }
}
