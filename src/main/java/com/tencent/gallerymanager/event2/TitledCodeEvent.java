/*
 * Carries a code and a title from the constructor; extra stays null until set.
 */
package com.tencent.gallerymanager.event2;

public class TitledCodeEvent {
	public int code;
	public String title;
	public String extra;

	public TitledCodeEvent(int code, String title) {
		this.code = code;
		this.title = title;
	}
}
