/*
 * Holds a count fixed by the constructor; the field's zero initializer runs first, so getCount
 * returns the argument.
 */
package com.tencent.gallerymanager.event2;

public class CountValueHolder {
	public CountValueHolder(int v) {
		this.count = v;
	}

	private int count = 0;

	/**
	 * 获取计数
	 */
	public int getCount() {
		return count;
	}
}
