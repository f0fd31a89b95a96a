package com.tencent.gallerymanager.event2;

/**
 * Event posted on the default EventBus; the code says what happened (200 login, 201 logout,
 * 500-506 login and tip states). Some codes carry data (7), a message (504) or two text
 * parameters (503), set by the poster.
 */
public class EventMessage {
    private final int code;
    private Object data;
    private String message;
    private String firstParam;
    private String secondParam;

    public EventMessage(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * The time text of a cloud-log event: it is the message of 504 (login elsewhere) and the first
     * parameter of 503 (new device).
     */
    public void setTime(String time) {
        this.message = time;
        this.firstParam = time;
    }

    /** The device name of a 503 event, its second parameter. */
    public void setDeviceName(String deviceName) {
        this.secondParam = deviceName;
    }

    public int getCode() {
        return code;
    }

    public int getId() {
        return code;
    }

    public int getType() {
        return code;
    }

    public int getEventId() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getFirstParam() {
        return firstParam;
    }

    public String getSecondParam() {
        return secondParam;
    }

    @Override
    public String toString() {
        return "EventMessage{code=" + code + "}";
    }
}
