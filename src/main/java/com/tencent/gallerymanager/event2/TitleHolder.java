package com.tencent.gallerymanager.event2;

/**
 * Has no fields, so there is no title to return.
 */
public class TitleHolder {

	// Always throws a NullPointerException.
	public String getTitle() {
		throw null;
	}

}
