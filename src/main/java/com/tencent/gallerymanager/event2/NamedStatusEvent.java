/*
 * Carries an int status from the constructor and a name that stays null until set.
 */
package com.tencent.gallerymanager.event2;

public class NamedStatusEvent {
	public String name;
	public int status;

	public NamedStatusEvent(int status) {
		this.status = status;
	}
}
