/*
 * Wraps a single image list that starts out null.
 */
package com.tencent.gallerymanager.service.classification.obj;

import com.tencent.gallerymanager.model.AbsImageInfo;

import java.util.ArrayList;

public class ImageList {

    public ArrayList<AbsImageInfo> images = null;
}
