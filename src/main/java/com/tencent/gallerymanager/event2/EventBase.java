/*
 * Generic event with an id, an int return code and an untyped data payload. The static helpers
 * build one and post it on the shared default EventBus, which hands it to subscribers registered
 * for EventBase. Fields a helper does not take keep Java defaults.
 */
package com.tencent.gallerymanager.event2;

import org.greenrobot.eventbus.EventBus;

public class EventBase {
	public int eventId;

	public int retCode;

	public Object data;

	public EventBase(int id) {
		this.eventId = id;
	}

	/**
	 * retCode stays 0 and data null here, so receivers can't tell this apart from a posted code of
	 * 0.
	 */
	public static void postEvent(int id) {
		EventBase s = new EventBase(id);
		EventBus.getDefault().post(s);
	}

	public static void postEventWithCode(int id, int code) {
		EventBase s = new EventBase(id, code);
		EventBus.getDefault().post(s);
	}

	public static void postEventWithData(int id, int code, Object data) {
		EventBase s = new EventBase(id, code, data);
		EventBus.getDefault().post(s);
	}

	public EventBase(int id, int code) {
		this.eventId = id;
		this.retCode = code;
	}

	public EventBase(int id, int code, Object data) {
		this.eventId = id;
		this.retCode = code;
		this.data = data;
	}
}
