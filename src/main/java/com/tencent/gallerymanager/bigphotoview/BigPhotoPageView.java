package com.tencent.gallerymanager.bigphotoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.Rotate;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoViewListeners;

/**
 * Zoomable page of the big-photo pagers. setImage shows a screen-sized copy of the photo;
 * loadOriginal replaces it with the full-size file once the page is worth it (the current page or
 * its neighbours).
 */
public class BigPhotoPageView extends PhotoView {
    private AbsImageInfo image;
    private int rotate;
    private boolean originalLoaded;
    private boolean loaded;
    private boolean viewSelected;
    private BigPhotoListeners.OnSingleTapListener singleTapListener;
    private BigPhotoListeners.OnLoadListener loadListener;

    public BigPhotoPageView(Context context) {
        super(context);
    }

    public BigPhotoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(AbsImageInfo info) {
        image = info;
        originalLoaded = false;
        loaded = false;
        load(false);
    }

    public AbsImageInfo getImage() {
        return image;
    }

    /**
     * Degrees the photo is turned by (its EXIF orientation); applied on the next load.
     */
    public void setImageRotate(int degrees) {
        if (rotate != degrees) {
            rotate = degrees;
            if (image != null) {
                load(originalLoaded);
            }
        }
    }

    public void setOnSingleTapListener(BigPhotoListeners.OnSingleTapListener listener) {
        singleTapListener = listener;
        setOnViewTapListener(listener == null ? null : new PhotoViewListeners.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap(getScale() > getMinimumScale());
                }
            }
        });
    }

    public void setOnLoadListener(BigPhotoListeners.OnLoadListener listener) {
        loadListener = listener;
    }

    public boolean needsLoad() {
        return image != null && !originalLoaded;
    }

    public void loadOriginal() {
        if (needsLoad()) {
            originalLoaded = true;
            load(true);
        }
    }

    /**
     * True while no load of the photo has succeeded yet.
     */
    public boolean needsRefresh() {
        return image != null && !loaded;
    }

    public void refresh() {
        if (image != null) {
            load(originalLoaded);
        }
    }

    /**
     * Marks the page as the one shown; a page that is left goes back to its unzoomed size.
     */
    public void setViewSelect(boolean selected) {
        viewSelected = selected;
        if (!selected && getScale() != getMinimumScale()) {
            setScale(getMinimumScale());
        }
    }

    public boolean isViewSelect() {
        return viewSelected;
    }

    private void load(boolean original) {
        String path = image.getDisplayPath();
        if (path == null) {
            notifyLoad(false);
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(getContext()).load(path);
        if (original) {
            request = request.override(Target.SIZE_ORIGINAL);
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            request = request.override(dm.widthPixels, dm.heightPixels);
        }
        if (rotate % 360 != 0) {
            request = request.transform(new Rotate(rotate));
        }
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                notifyLoad(false);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loaded = true;
                notifyLoad(true);
                return false;
            }
        }).into(this);
    }

    private void notifyLoad(final boolean success) {
        if (loadListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (loadListener != null) {
                        loadListener.onLoad(success);
                    }
                }
            });
        }
    }
}
