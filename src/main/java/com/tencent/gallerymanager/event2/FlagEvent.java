/*
 * Pairs an int code with a boolean that starts true until cleared.
 */
package com.tencent.gallerymanager.event2;

public class FlagEvent {
	public int code;
	public boolean enabled = true;

	public FlagEvent(int code) {
		this.code = code;
	}
}
