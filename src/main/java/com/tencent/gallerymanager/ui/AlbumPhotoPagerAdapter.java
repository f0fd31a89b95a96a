package com.tencent.gallerymanager.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.tencent.gallerymanager.bean.AlbumImageItem;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;

import java.io.File;

/**
 * AlbumPhotoViewActivity's pages: one zoomable photo per item of its list, the local file when it
 * is on the phone, else the cloud picture; a tap goes to the activity's photo listener.
 */
class AlbumPhotoPagerAdapter extends PagerAdapter {
    private final Activity context;
    private final AlbumPhotoViewActivity activity;

    AlbumPhotoPagerAdapter(Activity context, AlbumPhotoViewActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return AlbumPhotoViewActivity.imageItems == null ? 0 : AlbumPhotoViewActivity.imageItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AlbumImageItem item = (AlbumImageItem) AlbumPhotoViewActivity.imageItems.get(position);
        PhotoView photoView = new PhotoView(context);
        photoView.setOnPhotoTapListener(activity.photoActionListener);
        String source = !TextUtils.isEmpty(item.path) && new File(item.path).exists() ? item.path : item.url;
        if (activity.requestManager != null && !TextUtils.isEmpty(source)) {
            activity.requestManager.clone().load(source).into(photoView);
        }
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
