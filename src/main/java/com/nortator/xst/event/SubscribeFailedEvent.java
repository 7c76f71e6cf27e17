/*
 * Event payload holding one mutable message string, set and read through its accessors.
 */
package com.nortator.xst.event;

public class SubscribeFailedEvent {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
