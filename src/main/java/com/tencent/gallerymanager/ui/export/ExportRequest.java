/*
 * Gathers the inputs for one export action: the calling Activity, the images or cloud share items
 * to export, a sourceType and display options such as sort order, span count, selection flags, a
 * maximum count and an anchor view. The constructor creates both lists empty, so the add methods
 * can append right away. Each add method also stores the activity it is given, and the mode
 * variants and setActivityWithShareItems overwrite sourceType.
 */
package com.tencent.gallerymanager.ui.export;

import android.app.Activity;
import android.view.View;

import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.model.AbsImageInfo;

import java.util.ArrayList;

public class ExportRequest {

    public int sortOrder;
    public int type;
    /**
     * Starts at 0; setActivityWithShareItems sets 1 and the two mode methods store whatever value
     * the caller passes.
     */
    public int sourceType = 0;
    public boolean hasHeader;
    public boolean isMultiSelect;
    public boolean isSelectable;
    public boolean isCompleted;
    public boolean isPrivate;
    public int spanCount;
    public View anchorView;
    public ShareAlbum shareAlbum;
    public CloudAlbum cloudAlbum;
    public ArrayList<CloudImageItem> shareItems;
    public ArrayList<AbsImageInfo> images;
    public int maxCount;
    public Activity activity;

    public ExportRequest(int type) {
        this.type = type;
        this.images = new ArrayList<>();
        this.shareItems = new ArrayList<>();
    }

    public void setActivityWithShareItems(Activity activity, ArrayList<CloudImageItem> items) {
        this.activity = activity;
        // Appends rather than replaces, so repeated calls accumulate items; items must be non-null
        // or addAll throws.
        this.shareItems.addAll(items);
        this.sourceType = 1;
    }

    public void addSingleImage(Activity activity, AbsImageInfo item) {
        this.activity = activity;
        this.images.add(item);
    }

    public void addImageWithMode(Activity activity, AbsImageInfo item, int sourceTye) {
        this.activity = activity;
        this.images.add(item);
        this.sourceType = sourceTye;
    }

    public void addImages(Activity activity,ArrayList<? extends AbsImageInfo> items){
        this.activity = activity;
        this.images.addAll(items);
    }

    public void addImagesWithMode(Activity activity,ArrayList<? extends AbsImageInfo> items,int mode){
        this.activity = activity;
        this.images.addAll(items);
        this.sourceType = mode;
    }
}
