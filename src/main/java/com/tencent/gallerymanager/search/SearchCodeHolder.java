/*
 * Holds one int fixed at construction; there is no setter.
 */
package com.tencent.gallerymanager.search;

public class SearchCodeHolder {
	private int value;

	public SearchCodeHolder(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
