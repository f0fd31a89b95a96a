/*
 * Wraps one int value set at construction, left public and mutable.
 */
package com.tencent.gallerymanager.event2;

public class SimpleEvent {

	public int value;

	public SimpleEvent(int value) {
		this.value = value;
	}
}
