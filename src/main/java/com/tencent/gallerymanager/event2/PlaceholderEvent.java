/*
 * Has no fields, so an instance conveys nothing beyond its type.
 */
package com.tencent.gallerymanager.event2;

public class PlaceholderEvent {
	public PlaceholderEvent(int notUse) {
	}
}
