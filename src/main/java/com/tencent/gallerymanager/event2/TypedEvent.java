/*
 * Holds an int type fixed at construction and readable only through getType.
 */
package com.tencent.gallerymanager.event2;

public class TypedEvent {

	private int type;

	public TypedEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

}
