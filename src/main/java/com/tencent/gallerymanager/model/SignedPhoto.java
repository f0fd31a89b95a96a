/*
 * Wraps a PhotoSignInfo with starred and locked flags, and all three are set by its one
 * constructor.
 */
package com.tencent.gallerymanager.model;

import BELVELIA.PhotoSignInfo;

public class SignedPhoto {
    public PhotoSignInfo signInfo;
    public boolean starred = false;
    public boolean locked = false;

    public SignedPhoto(PhotoSignInfo signInfo, boolean starred, boolean locked) {
        this.signInfo = signInfo;
        this.starred = starred;
        this.locked = locked;
    }
}
