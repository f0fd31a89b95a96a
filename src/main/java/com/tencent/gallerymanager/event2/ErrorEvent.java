/*
 * Wraps a single int code passed at construction, left public and mutable.
 */
package com.tencent.gallerymanager.event2;

public class ErrorEvent {
	public int code;

	public ErrorEvent(int code) {
		this.code = code;
	}
}
