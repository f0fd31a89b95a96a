package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.view.BaseBottomDialog;

/**
 * Bottom sheet behind the big photo's "set as wallpaper" entry (menu type 9, MoreMenuHandler): set
 * the photo as wallpaper, or as lock screen, the last entry, shown only when showLastItem(true) was
 * called. The entries go to the listener given in setClickListener, which tells them apart by view
 * id; cancel only closes. Both settings may come before show(): the views exist only from then on.
 */
public class BigPhotoMoreDialog extends BaseBottomDialog implements View.OnClickListener {
    private boolean lastItemVisible;
    private View.OnClickListener clickListener;
    private View wallpaperView;
    private View lockScreenView;

    public BigPhotoMoreDialog(Activity activity, ImageInfo photoInfo, int sortOrder) {
        // The photo and the list's sort order are not read here: the listener acts on the photo
        // the caller holds.
        super(activity);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_big_photo_more;
    }

    @Override
    protected void initView() {
        wallpaperView = findViewById(R.id.big_photo_more_wallpaper);
        lockScreenView = findViewById(R.id.big_photo_more_lock_screen);
        findViewById(R.id.big_photo_more_cancel).setOnClickListener(this);
        wallpaperView.setOnClickListener(clickListener);
        lockScreenView.setOnClickListener(clickListener);
        lockScreenView.setVisibility(lastItemVisible ? View.VISIBLE : View.GONE);
    }

    public void showLastItem(boolean show) {
        lastItemVisible = show;
        if (lockScreenView != null) {
            lockScreenView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
        if (wallpaperView != null) {
            wallpaperView.setOnClickListener(listener);
            lockScreenView.setOnClickListener(listener);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
