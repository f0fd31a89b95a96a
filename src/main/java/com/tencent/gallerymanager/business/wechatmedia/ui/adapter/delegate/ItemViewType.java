/*
 * Lets an item report its own integer view type.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate;

public interface ItemViewType {
    int getItemViewType();
}
