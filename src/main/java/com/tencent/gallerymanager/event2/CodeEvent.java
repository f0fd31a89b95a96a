/*
 * Wraps a single int code set at construction in a public, mutable field.
 */
package com.tencent.gallerymanager.event2;

public class CodeEvent {
	public int code;

	public CodeEvent(int code) {
		this.code = code;
	}
}
