package com.tencent.gallerymanager.community.edit;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.AddItem;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.FeedImageBean;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.FeedTextBean;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import common.feed.list.FeedListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of the community post editor's grid: the text header first (full row), then one cell per
 * picture, then the add tile while fewer than the maximum pictures are picked. Item positions are
 * one more than picture positions, because of the header.
 */
public class CommunityEditViewModel extends AndroidViewModel {
    /** The most pictures one post holds. */
    private static final int MAX_IMAGE_COUNT = 9;

    private final MutableLiveData<List<FeedListItem>> items = new MutableLiveData<>();
    private ArrayList<AbsImageInfo> images = new ArrayList<>();
    private CharSequence content = "";
    private boolean dragging;

    public CommunityEditViewModel(Application application) {
        super(application);
    }

    public ArrayList<AbsImageInfo> getImages() {
        return images;
    }

    /** A null list empties the pictures. */
    public void setImages(ArrayList<AbsImageInfo> images) {
        this.images = images != null ? images : new ArrayList<AbsImageInfo>();
    }

    public void setContent(CharSequence content) {
        this.content = content != null ? content : "";
    }

    public int getMaxImageCount() {
        return MAX_IMAGE_COUNT;
    }

    /** The header spans the 3 columns; pictures and the add tile take one each. */
    public int getSpanSize(int position) {
        return position == 0 ? 3 : 1;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /** Rebuilds the grid's items from the text and the pictures and hands them to the observers. */
    public LiveData<List<FeedListItem>> loadItems() {
        List<FeedListItem> list = new ArrayList<>();
        list.add(new FeedTextBean(content.toString(), 0));
        for (AbsImageInfo info : images) {
            String type = ImageInfoUtils.isGif(info) ? GalleryActionUtils.getStringRes(R.string.gif) : "";
            list.add(new FeedImageBean(info, type, ImageInfoUtils.isVideo(info), ""));
        }
        if (images.size() < MAX_IMAGE_COUNT) {
            list.add(new AddItem());
        }
        items.setValue(list);
        return items;
    }

    /** Drops the picture at the given item position; the header and the add tile are not pictures. */
    public void removeItem(int position) {
        int index = position - 1;
        if (index >= 0 && index < images.size()) {
            images.remove(index);
        }
    }

    /** Moves a picture from one item position to another. */
    public void moveItem(int from, int to) {
        int fromIndex = from - 1;
        int toIndex = to - 1;
        if (fromIndex < 0 || fromIndex >= images.size() || toIndex < 0 || toIndex >= images.size()) {
            return;
        }
        images.add(toIndex, images.remove(fromIndex));
    }

    /**
     * Opens the picture viewer on the tapped picture with all pictures selected; unselecting one
     * there takes it out of the post, selecting it again puts it back at the end.
     */
    public void previewImage(FragmentActivity activity, FeedImageBean item) {
        AbsImageInfo info = item != null ? item.getImageInfo() : null;
        if (info == null) {
            return;
        }
        ArrayList<GalleryItem> selected = new ArrayList<>();
        for (AbsImageInfo image : images) {
            TimeLineItem timeLineItem = new TimeLineItem(image, 1, "");
            timeLineItem.selected = true;
            selected.add(timeLineItem);
        }
        SelectCommonPhotoViewActivity.startWithPageType(activity, info.getKey(), 1, true, false, selected,
                new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                    @Override
                    public void onSelectionChanged(AbsImageInfo absImageInfo, boolean isSelected) {
                        if (isSelected) {
                            if (!images.contains(absImageInfo)) {
                                images.add(absImageInfo);
                            }
                        } else {
                            images.remove(absImageInfo);
                        }
                        loadItems();
                    }
                });
    }
}
