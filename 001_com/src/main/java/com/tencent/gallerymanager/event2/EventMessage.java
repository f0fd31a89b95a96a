package com.tencent.gallerymanager.event2;

/**
 * Event posted on the default EventBus; the code says what happened (200 login, 201 logout,
 * 500-506 login and tip states). Some codes carry data, a message or two text parameters.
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

    public EventMessage(int code, Object data) {
        this.code = code;
        this.data = data;
        if (data instanceof String) {
            this.message = (String) data;
        }
    }

    public EventMessage(int code, String firstParam, String secondParam) {
        this.code = code;
        this.firstParam = firstParam;
        this.secondParam = secondParam;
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
