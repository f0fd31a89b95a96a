/*
 * Holds two ints: the first constructor argument goes to primary, the second to secondary.
 */
package com.tencent.gallerymanager.event2;

/**
 * 一个双值事件
 */
public class PairEvent {
	public PairEvent(int one, int other){
		this.primary = one;
		this.secondary = other;
	}

	public int primary;
	public int secondary;

}
