/*
 * Holds one int code given to the constructor, left public and mutable.
 */
package com.tencent.gallerymanager.event2;

public class CodeHolder {
	public int code;

	public CodeHolder(int code) {
		this.code = code;
	}
}
