/*
 * Callbacks the presenter uses to push state to the view side: loading, empty, loaded card, chosen
 * image and push result.
 */
package com.tencent.gallerymanager.ui.main.postcard.bridge;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.model.AbsImageInfo;

/**
 * layer communicate with view layer
 */
public interface PostCardView {
    void setLoading(boolean isLoading);

    void showEmpty();

    void showContent(PostCardItem photoDeleteContext);

    void onImageSelected(AbsImageInfo dImage);

    void setPushEnabled(boolean isEnabled);
}
