/*
 * Holds a public, mutable list of ImageInfo entries with no behavior.
 */
package com.tencent.gallerymanager.facerect;

import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;

public class FaceImageList {
    public ArrayList<ImageInfo> images;
    
}
