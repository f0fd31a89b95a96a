/*
 * Plain holder for a list of CloudImageInfo and a separate count; nothing ties count to the list
 * size.
 */
package com.tencent.gallerymanager.event2;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;

import java.util.ArrayList;

public class CloudImagesEvent {
    public ArrayList<CloudImageInfo> images;
    public int count;
}
