/*
 * A callback contract through which postcard views report a loaded card, switch, save and
 * visibility changes, refresh requests and a picked image.
 */
package com.tencent.gallerymanager.ui.main.postcard.view;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.model.AbsImageInfo;

public interface PostCardListener {

    void onCardLoaded(PostCardItem item);

    void onSwitchChanged(boolean open);

    void onSaveStateChanged(boolean saved);

    void onVisibilityChanged(boolean visible);

    void onRefresh();

    void onImageSelected(AbsImageInfo item);

}
