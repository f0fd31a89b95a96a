/*
 * Drives the post-card screen behind a PostCardView. loadCachedContent recomputes today's card or
 * reads the cached one, then shows it or the empty state. loadData uploads on a ThreadPoolManager
 * worker and posts the result through the Handler to setPushEnabled. showSelectPhoto opens a
 * one-image picker and passes the first chosen image to the view. After onDestroy clears the
 * handler, finished uploads are no longer delivered.
 */
package com.tencent.gallerymanager.ui.main.postcard.presenter;

import BELNONOR.UploadMemeResp;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.postcard.bridge.PostCardView;
import com.tencent.gallerymanager.ui.main.postcard.model.PostCardRequest;
import com.tencent.gallerymanager.ui.main.postcard.PostCardPrefs;
import com.tencent.gallerymanager.ui.main.postcard.PostCardConfigUtils;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.PrefsUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.List;

/**
 * 贺卡中间层
 */
public class PostCardPresenterImpl implements PostCardPresenter {

    private final Context context;
    private PostCardView view;
    /**
     * The no-argument Handler binds to the Looper of the thread creating the presenter, which must
     * have one, normally the main thread.
     */
    private Handler uiHandler = new Handler();

    public PostCardPresenterImpl(PostCardView view, Context context) {
        this.view = view;
        this.context = context;

        if (null == uiHandler) {
            uiHandler = new Handler();
        }
    }

    private void uploadMeme(final PostCardRequest request) {
        // Runs on the worker thread; only handling of the response moves to the UI thread.
        UploadMemeResp response = IdolMemeManager.uploadMeme(DeviceInfo2.getImei(AppContextHolder.appContext),
                request.text, request.image);
        // Copying the field to a local guards against onDestroy nulling it between the check and
        // the post.
        Handler handler = uiHandler;
        if (null != handler) {
            handler.post(() -> onUploadResult(response));
        }
    }

    private void onUploadResult(UploadMemeResp resp) {
        if (view != null) {
            if (resp != null) {
                // Only retCode 0 counts as success; any other code or a null response turns the
                // switch off.
                view.setPushEnabled(resp.retCode == 0);
            } else {
                view.setPushEnabled(false);
            }
        }
    }

    @Override
    public void loadData(PostCardRequest request) {
        if (null == request) return;
        // Upload work is kept off the calling thread; a null request submits nothing.
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> uploadMeme(request));
    }

    @Override
    public void showSelectPhoto() {
        // The picker allows one image, auto-selected, with edit, sort, check-all, select-all and
        // video hidden.
        SelectPhotoManager.getInstance()
                .setAlbumName(context.getString(R.string.go_try))
                .setShowEdit(false)
                .setShowSort(false)
                .setShowCheckAll(false)
                .setMaxSelect(1)
                .setAutoSelect(Boolean.TRUE)
                .setMultiSelect(true)
                .setShowSelectAll(false)
                .setFullScreen(false)
                .setShowVideo(false)
                .startCloudSelect(context, new SelectListener() {
                    @Override
                    public void onStart(Context context) {
                        super.onStart(context);
                        ToastUtils.showTopTipByRes(R.string.post_card_select_one_image, ToastUtils.TipType.TYPE_ORANGE);
                    }

                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> photoSelected) {
                        // Only the first image is used; an empty selection changes nothing.
                        if (CollectionUtils.isCollectionNotEmpty(photoSelected) && view != null) {
                            AbsImageInfo image = photoSelected.get(0);
                            view.onImageSelected(image);
                        }
                    }

                    @Override
                    public void onConfirmWithContext(Context context, List<AbsImageInfo> photoSelected) {
                    }
                });
    }

    @Override
    public void markLoginHintShown() {
        // Both the flag write and the loading call happen only while a view is set.
        if (view != null) {
            PrefStore.getInstance().putBooleanValue("I_P_C_H_L", true);
            view.setLoading(true);
        }
    }

    @Override
    public void loadCachedContent() {
        // 获取贺卡
        PostCardItem cardItem = null;
        // On an expired interval the flags are reset and today's card is looked up anew; otherwise
        // the last cached card object is read from the "post_card_file_cache" prefs. Either source
        // may yield null, which shows the empty state.
        if (PostCardConfigUtils.isCheckIntervalExpired()) {
            PostCardPrefs.resetPostCardFlags();
            cardItem = PostCardConfigUtils.findPostCardByDate(PostCardConfigUtils.getTodayDateKey());
        } else {
            // 读缓存
            cardItem = (PostCardItem) PrefsUtil.getInstance(AppContextHolder.appContext, "post_card_file_cache")
                    .getObject("last_post_card_content");
        }

        // The timestamp is stored on both paths and before the view check, so it updates even with
        // no view attached.
        PrefStore.getInstance().putLong("L_P_C_P_C_C", System.currentTimeMillis());

        if (view == null) {
            return;
        }

        if (cardItem == null) {
            view.showEmpty();
        } else {
            view.showContent(cardItem);
        }
    }

    @Override
    public void onDestroy() {
        if (null != uiHandler) {
            // Passing null removes every pending callback and message, including undelivered
            // upload results; nulling the field then makes uploadMeme skip posting.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }
}
