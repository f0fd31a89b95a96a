package com.tencent.gallerymanager.ui.main.addtoalbum;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.ui.view.AddToAlbumDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the add-to-album dialog for a selection and reports the outcome in two steps: the album
 * picked, then whether every image was added. Remembers the activity the add started from, where
 * the "added" tip is shown once the album reports back (FrameEvent).
 */
public class AddToAlbumDialogHelper {

    /** The activity of the last add; the tip shows there. */
    public static WeakReference<Activity> currentActivity;

    private static final long TIP_DURATION_MS = 3000L;

    public interface AddToAlbumResultListener {
        void onAlbumSelected(CloudAlbum album);

        /** True when no image failed. */
        void onAddResult(boolean success);
    }

    /**
     * @param addType AddToAlbumDialog.ADD_TYPE_LOCAL (0) or ADD_TYPE_CLOUD (1)
     * @param fromCloudAlbum the selection comes from a cloud album page
     */
    public static void showAddToAlbumDialog(Activity activity, ArrayList<AbsImageInfo> images, int addType,
                                            final AddToAlbumResultListener listener, boolean fromCloudAlbum,
                                            ShareAlbum shareAlbum) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        currentActivity = new WeakReference<>(activity);
        new AddToAlbumDialog.Builder(activity)
                .setSelectList(images)
                .setAddType(addType)
                .setFromCloudAlbum(fromCloudAlbum)
                .setShareAlbum(shareAlbum)
                .setAddCallback(new AddToAlbumDialog.AddCallback() {
                    @Override
                    public void onAlbumChosen(CloudAlbum cloudAlbum, ArrayList<AbsImageInfo> selectList, int type) {
                        if (listener != null) {
                            listener.onAlbumSelected(cloudAlbum);
                        }
                    }

                    @Override
                    public void onAddResult(CloudAlbum cloudAlbum, int imageSize, int successSize, int failSize) {
                        if (listener != null) {
                            listener.onAddResult(failSize == 0);
                        }
                    }
                })
                .build()
                .show();
    }

    /** Cloud images (already uploaded) into a cloud album. */
    public static void addCloudImagesToAlbum(Activity activity, List<? extends AbsImageInfo> images,
                                             AddToAlbumResultListener listener) {
        showAddToAlbumDialog(activity, new ArrayList<AbsImageInfo>(images), AddToAlbumDialog.ADD_TYPE_CLOUD,
                listener, false, null);
    }

    /** Local images into a cloud album (they are uploaded). */
    public static void addImagesToAlbum(Activity activity, List<? extends AbsImageInfo> images,
                                        AddToAlbumResultListener listener) {
        if (images == null) {
            return;
        }
        showAddToAlbumDialog(activity, new ArrayList<AbsImageInfo>(images), AddToAlbumDialog.ADD_TYPE_LOCAL,
                listener, false, null);
    }

    /**
     * A tip along the bottom of the activity saying the images were added; a tap runs onClick.
     * Nothing shows until start(); onShown runs when it does.
     *
     * @param autoHide the tip removes itself after a few seconds
     */
    public static Tip showAddToAlbumTip(Activity activity, boolean autoHide, Runnable onShown,
                                        View.OnClickListener onClick) {
        return new Tip(activity, autoHide, onShown, onClick);
    }

    public static class Tip {
        private final Activity activity;
        private final boolean autoHide;
        private final Runnable onShown;
        private final View.OnClickListener onClick;
        private TextView view;

        Tip(Activity activity, boolean autoHide, Runnable onShown, View.OnClickListener onClick) {
            this.activity = activity;
            this.autoHide = autoHide;
            this.onShown = onShown;
            this.onClick = onClick;
        }

        public void start() {
            if (activity == null || activity.isFinishing() || view != null) {
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            float density = activity.getResources().getDisplayMetrics().density;
            view = new TextView(activity);
            view.setText(R.string.start_add_to_album_tip);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xE0333333);
            view.setGravity(Gravity.CENTER);
            int pad = (int) (12 * density);
            view.setPadding(pad, pad, pad, pad);
            view.setOnClickListener(v -> {
                dismiss();
                if (onClick != null) {
                    onClick.onClick(v);
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            lp.bottomMargin = (int) (64 * density);
            content.addView(view, lp);
            if (onShown != null) {
                onShown.run();
            }
            if (autoHide) {
                view.postDelayed(this::dismiss, TIP_DURATION_MS);
            }
        }

        public void dismiss() {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = null;
        }
    }
}
