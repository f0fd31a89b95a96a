/*
 * Pairs an int code with a message string, both taken from the constructor.
 */
package com.tencent.gallerymanager.event2;

public class ErrorMessageEvent {
	public int code;
	public String message;

	public ErrorMessageEvent(int code, String message) {
		this.message = message;
		this.code = code;
	}
}
