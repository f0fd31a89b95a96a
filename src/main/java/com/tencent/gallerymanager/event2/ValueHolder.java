/*
 * Holds a value fixed by the constructor; the field's zero initializer runs first, so getValue
 * returns the argument.
 */
package com.tencent.gallerymanager.event2;

public class ValueHolder {
	public ValueHolder(int v) {
		this.value = v;
	}

	private int value = 0;

	/**
	 * 获取这个事件的值
	 */
	public int getValue() {
		return value;
	}
}
