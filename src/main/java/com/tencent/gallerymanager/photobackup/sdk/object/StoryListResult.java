/*
 * Serializable pairing of a return code with the story gallery list data.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

import BELVELIA.StoryGalleryListData;

import java.io.Serializable;

public class StoryListResult implements Serializable {
    public int retCode;
    public StoryGalleryListData storyGalleryListData;
}
