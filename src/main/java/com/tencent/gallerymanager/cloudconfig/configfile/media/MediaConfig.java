/*
 * Holds a total size and the tag records parsed from the media config file's lines.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.media;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.model.TagInfo;

import java.util.ArrayList;

public class MediaConfig extends ConfigResult {

    public long totalSize;
    public ArrayList<TagInfo> items;

}
