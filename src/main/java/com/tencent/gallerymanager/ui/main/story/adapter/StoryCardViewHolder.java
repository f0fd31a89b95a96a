/*
 * Shows one story card (date, title, place text and cover image) and drives a muted moment-video
 * preview and the launch of the story moment screen. A load is requested through
 * requestMomentLoad: it queues result callbacks, marks the state as loading and runs initMoment on
 * the common thread pool. initMoment builds a MomentSession from the story's chosen photos and
 * template, then downloads the template. Success stores momentData, sets state 2 and tells every
 * waiter true; failure sets state 3 and tells them false. currentItem, loadState, momentData and
 * pendingCallbacks are shared between the UI and background threads, and they are changed under
 * the holder's monitor. Binding a different item resets all of them, so results from an older
 * binding are dropped.
 */
package com.tencent.gallerymanager.ui.main.story.adapter;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;
import com.tencent.gallerymanager.ui.main.moment.PlayerCallback;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.template.BaseMomentRenderer;
import com.tencent.gallerymanager.ui.main.moment.template.MomentTemplateSelector;
import com.tencent.gallerymanager.ui.main.moment.template.StoryTemplateParser;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateBuilder;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener;
import com.tencent.gallerymanager.ui.main.story.moment.bean.StoryMomentInfo;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StoryCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    private final static String TAG = StoryCardViewHolder.class.getSimpleName();

    private TextView tvDay;
    private TextView tvMonth;
    private View layoutStoryTitle;
    private TextView tvStoryTitle;
    private TextView tvStoryDesc;

    private View layoutVideoPlayer;
    private ImageView ivStoryBg;
    private MomentVideoPlayer videoPlayer;
    private ImageView ivBtnPlay;

    private View layoutShare;

    private ImageView ivNewIcon;

    private ViewClickCallback clickListener;

    private Context context;

    /**
     * The identity of the bound item. Background work compares against it with == and discards its
     * result once the holder has been rebound.
     */
    private StoryAdapterItem currentItem;

    /**
     * Set only when the template download succeeds for the still-bound item. startMomentPlay and
     * the open methods read it.
     */
    private MomentSession momentData;
    private PlayerCallback playerListener;

    // 加载状态: 0-未开始, 1-加载中, 2-已完成, 3-加载失败
    private AtomicInteger loadState = new AtomicInteger(0);

    // 加载完成结果回调（支持多个等待者）
    private java.util.List<ResultCallback> pendingCallbacks;

    /**
     * A weak reference. If it was never set or the adapter has been collected, isParentVisible
     * treats the parent as visible.
     */
    private WeakReference<StoryAdapter> parentFragmentRef;

    /**
     * Receives true only after a completed load (state 2), or, through the open and play wrappers,
     * only when the activity was actually launched.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    public StoryCardViewHolder(@NonNull View itemView, ViewClickCallback callback) {
        super(itemView);
        if (itemView == null) {
            return;
        }
        this.clickListener = callback;
        this.context = itemView.getContext();

        tvDay = itemView.findViewById(R.id.tv_day);
        tvMonth = itemView.findViewById(R.id.tv_month);
        layoutStoryTitle = itemView.findViewById(R.id.layout_story_title);
        tvStoryTitle = itemView.findViewById(R.id.tv_story_title);
        tvStoryDesc = itemView.findViewById(R.id.tv_story_desc);

        layoutVideoPlayer = itemView.findViewById(R.id.layout_video_player);
        ivStoryBg = itemView.findViewById(R.id.iv_story_bg_photo);
        videoPlayer = itemView.findViewById(R.id.moment_video_player_story);
        // The card preview always plays without sound.
        videoPlayer.setMute(true);
        ivBtnPlay = itemView.findViewById(R.id.iv_btn_play);

        layoutShare = itemView.findViewById(R.id.layout_story_share_common);

        ivNewIcon = itemView.findViewById(R.id.iv_story_new_icon);

        // Each reaction is posted through ivStoryBg, so the view changes run on the UI thread
        // rather than on the thread that reported the player event.
        playerListener = new PlayerCallback() {
            @Override
            public void onStopped(MomentVideoPlayer player) {
                ivStoryBg.post(() -> showStoryCover());
            }

            @Override
            public void onCompleted(MomentVideoPlayer player) {
                ivStoryBg.post(() -> playVideo());
            }

            @Override
            public void onReleased(MomentVideoPlayer player) {
                ivStoryBg.post(() -> hideStoryCover());
            }

            private void showStoryCover() {
                ivStoryBg.setVisibility(View.VISIBLE);
                ivBtnPlay.setVisibility(View.VISIBLE);
            }

            private void playVideo() {
                videoPlayer.resumeWithCallback(null);
            }

            private void hideStoryCover() {
                ivStoryBg.setVisibility(View.INVISIBLE);
                ivBtnPlay.setVisibility(View.INVISIBLE);
            }
        };
    }

    /**
     * 内部方法：通知所有等待的回调
     */
    private void notifyCallbacks(int loadState) {
        // Success is reported as loadState == 2, so state 3 and any other state both reach waiters
        // as false. Every caller already holds the holder's monitor.
        if (pendingCallbacks == null || pendingCallbacks.isEmpty()) {
            return;
        }
        synchronized (pendingCallbacks) {
            for (ResultCallback cb : pendingCallbacks) {
                if (cb != null) {
                    cb.onResult(loadState == 2);
                }
            }
        }
    }

    /**
     * 重置当前条目及加载状态
     */
    private void resetHolder() {
        // Queued callbacks are discarded without being called, and the state returns to 0. The
        // next request for the new item therefore starts a fresh load.
        if (videoPlayer != null && videoPlayer.getState() == 4) {
            videoPlayer.pause();
        }
        loadState.set(0);
        momentData = null;
        clearPendingCallbacks();
        currentItem = null;
    }

    private void clearPendingCallbacks() {
        if (pendingCallbacks == null || pendingCallbacks.isEmpty()) {
            return;
        }
        synchronized (pendingCallbacks) {
            pendingCallbacks.clear();
        }
    }

    private boolean openStoryMoment() {
        boolean success = false;
        if (currentItem != null) {
            // The story record is fetched again by monthKey and imageCount. If the store no longer
            // has it, nothing is launched and the method returns false.
            StoryDbItem storyDbItem = StoryManager.getInstance().getStory(currentItem.monthKey, currentItem.imageCount);
            if (storyDbItem == null) {
                return false;
            }
            ArrayList<StoryDbItem> storyList = new ArrayList<>(1);
            storyList.add(storyDbItem);
            StoryMomentInfo info = new StoryMomentInfo(0, storyList);
            // When a load has finished, the activity gets the prepared images and template.
            // Otherwise it gets only the story record.
            if (momentData != null) {
                info.setImages(momentData.getImages());
                info.setTemplate(momentData.getTemplateItem());
            }
            StoryMomentActivity.startFromStory(context, info);
            success = true;
        }
        return success;
    }

    /**
     * Same as openStoryMoment, except that it launches through startFromStoryForShare.
     */
    private boolean openStoryMomentWithPlay() {
        boolean success = false;
        if (currentItem != null) {
            StoryDbItem storyDbItem = StoryManager.getInstance().getStory(currentItem.monthKey, currentItem.imageCount);
            if (storyDbItem == null) {
                return false;
            }
            ArrayList<StoryDbItem> storyList = new ArrayList<>(1);
            storyList.add(storyDbItem);
            StoryMomentInfo info = new StoryMomentInfo(0, storyList);
            if (momentData != null) {
                info.setImages(momentData.getImages());
                info.setTemplate(momentData.getTemplateItem());
            }
            StoryMomentActivity.startFromStoryForShare(context, info);
            success = true;
        }
        return success;
    }

    /**
     * Example: the first call on an unloaded holder queues callback A, sets state 1 and submits
     * initMoment. A second call before completion queues B and submits another task. When the
     * download succeeds, A and B both get true and the queue is emptied. A call made after that
     * gets true at once, with no new task.
     */
    private synchronized void requestMomentLoad(StoryAdapterItem adapterItem, ResultCallback callback) {
        if (adapterItem == null) {
            return;
        }
        if (loadState.get() == 2) {
            // 已完成，直接返回成功
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        // 添加回调到队列
        if (callback != null) {
            if (pendingCallbacks == null) {
                pendingCallbacks = new java.util.ArrayList<>();
            }
            pendingCallbacks.add(callback);
        }
        loadState.set(1);
        //加载中状态
        ThreadPoolManager.getInstance().submitCommon(() -> {
            initMoment(adapterItem);
        }, "story_fragment_init_moment");
    }

    private boolean isParentVisible() {
        boolean visible = true;
        // When a parent is present, the result is the parent's isEditMode() value.
        if (parentFragmentRef != null && parentFragmentRef.get() != null) {
            visible = parentFragmentRef.get().isEditMode();
        }
        return visible;
    }

    /**
     * Used as the load callback from bindViewHolder: playback starts only after a successful load
     * and only while isParentVisible() holds.
     */
    private void playIfParentVisible(boolean success) {
        if (!success) {
            return;
        }
        if (!isParentVisible()) {
            return;
        }
        startMomentPlay();
    }

    private void notifyOpenResult(ResultCallback callback, boolean success) {
        // A successful load still reports false if openStoryMoment finds no story record.
        if (success) {
            success = openStoryMoment();
        }
        if (callback != null) {
            callback.onResult(success);
        }
    }

    private void initMoment(StoryAdapterItem adapterItem) {
        // Runs on a pool thread. If the holder was rebound before the task started, the task
        // returns without touching any shared state.
        if (currentItem != adapterItem) {
            return;
        }
        StoryDbItem storyDbItem = StoryManager.getInstance().getStory(adapterItem.monthKey, adapterItem.imageCount);
        if (storyDbItem != null) {
            // Builds a new session that starts playing at index 0 with a copy of the chosen
            // photos. It stays local until the download succeeds.
            List<ImageInfo> images = MomentResourceManager.getChosenPhotos(storyDbItem.images, storyDbItem.storyId);
            //加载数据
            MomentSession momentData = new MomentSession();
            momentData.setPlaybackIndex(0);
            momentData.setImages(new ArrayList<>(images));
            TemplateConfigItem template = MomentTemplateSelector.getTemplateById(StoryTemplateParser.getTemplateId(storyDbItem));
            // With no template for the story's id, the load fails at once on this pool thread.
            // compareAndSet(1, 3) leaves the state unchanged if a reset already moved it away from
            // loading.
            if (template == null) {
                synchronized (this) {
                    if (currentItem == adapterItem) {
                        loadState.compareAndSet(1, 3);
                        notifyCallbacks(loadState.get());
                        clearPendingCallbacks();
                    }
                }
                return;
            }
            momentData.setTemplateItem(template);

            MomentResourceManager.getInstance().downloadTemplateOnly(template,
                    new MomentMessageListener() {
                        @Override
                        public void onFailed(Message msg) {
                            // MomentResourceManager reports a failed template through onFailed:
                            // the load fails (3) and the waiters are told false.
                            synchronized (StoryCardViewHolder.this) {
                                if (currentItem == adapterItem && loadState.compareAndSet(1, 3)) {
                                    notifyCallbacks(loadState.get());
                                    clearPendingCallbacks();
                                }
                            }
                        }

                        @Override
                        public void onSucceeded(Message msg) {
                            // The session is published only if the holder is still bound to the
                            // same item and still loading. A reset in between discards it, and the
                            // waiters are not called.
                            synchronized (StoryCardViewHolder.this) {
                                if (currentItem == adapterItem && loadState.compareAndSet(1, 2)) {
                                    StoryCardViewHolder.this.momentData = momentData;
                                    notifyCallbacks(loadState.get());
                                    clearPendingCallbacks();
                                }
                            }
                        }
                    });
        } else {
            // If the story record is gone, the load fails the same way as with a missing template.
            synchronized (this) {
                if (currentItem == adapterItem) {
                    loadState.compareAndSet(1, 3);
                    notifyCallbacks(loadState.get());
                    clearPendingCallbacks();
                }
            }
        }
    }

    private void notifyPlayResult(ResultCallback callback, boolean success) {
        if (success) {
            success = openStoryMomentWithPlay();
        }
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * Does nothing until a load has succeeded. Removing the listener before adding it keeps
     * repeated calls from registering it twice.
     */
    private void startMomentPlay() {
        if (momentData == null) {
            return;
        }
        videoPlayer.removeListener(playerListener);
        videoPlayer.addListener(playerListener);
        if (momentData != null) {
            videoPlayer.setMomentData(momentData);
            // 构建播放器
            final BaseMomentRenderer director = TemplateBuilder.buildSession(momentData);
            // If no renderer can be built from the session, playback is not started.
            if (director == null) {
                return;
            }
            // The renderer is installed and playback started on the player's own handler thread.
            videoPlayer.getPlayerHandler().post(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.setDirector(director);
                    videoPlayer.startPlayback();
                    videoPlayer.resume();
                }
            });
        }
    }

    /**
     * Pauses only when the player reports state 4; any other state is left alone.
     */
    private void stopPlayback() {
        if (videoPlayer != null) {
            if(videoPlayer.getState() == 4){
                videoPlayer.pause();
            }
        }
    }

    public void bindViewHolder(StoryAdapterItem adapterItem, GlideImageLoader imageLoader) {
        if (adapterItem == null) {
            return;
        }

        // Rebinding the same object keeps its load state and session, so a finished load survives
        // rebinds. A different object starts from a clean state.
        if (currentItem != adapterItem) {
            resetHolder();
        }
        currentItem = adapterItem;
        // Needs at least 8 characters. Indices 4–5 fill the month view (with 月 appended) and 6–7
        // fill the day view; shorter text leaves both views unchanged.
        if (!TextUtils.isEmpty(adapterItem.extraText) && adapterItem.extraText.length() >= 8) {
            String day = adapterItem.extraText.substring(6, 8);
            String month = adapterItem.extraText.substring(4, 6);
            tvDay.setText(day);
            tvMonth.setText(month + "月");
        }
        tvStoryTitle.setText(adapterItem.title);
        tvStoryDesc.setText(adapterItem.placeText);
        // The cover shows a preview of the first image, if there is one.
        if (imageLoader != null && adapterItem.images != null && !adapterItem.images.isEmpty()) {
            imageLoader.displayPreview(ivStoryBg, adapterItem.images.get(0));
        }
        layoutStoryTitle.setOnClickListener(this);
        layoutVideoPlayer.setOnClickListener(this);
        layoutShare.setOnClickListener(this);

        // Only pinned items load and play automatically. When the load is done and the player
        // reports state 5, the player is restarted; otherwise it plays if the parent counts as
        // visible. An unfinished load is requested with playIfParentVisible as its callback.
        if (adapterItem.pinned) {
            if (loadState.get() == 2) {
                if (videoPlayer != null) {
                    if (videoPlayer.getState() == 5) {
                        videoPlayer.getPlayerHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The state is checked again on the player thread, because it may
                                // change before the posted task runs.
                                if (videoPlayer.getState() == 5) {
                                    videoPlayer.restartPlaybackWithCallback(null);
                                }
                            }
                        });
                    } else if (isParentVisible()) {
                        startMomentPlay();
                    }
                }
            } else {
                requestMomentLoad(adapterItem, this::playIfParentVisible);
            }
        }

        if (adapterItem.pinned) {
            // The new badge is hidden when the stored string is non-empty and sorts at or after
            // extraText. For example, a stored value equal to extraText hides it. Items that are
            // not pinned never show it.
            String lastStoryDate = PrefStore.getInstance().getString("M_T_L_S_L_S_D", "");
            if (!TextUtils.isEmpty(lastStoryDate) && lastStoryDate.compareTo(adapterItem.extraText) >= 0) {
                ivNewIcon.setVisibility(View.GONE);
            } else {
                ivNewIcon.setVisibility(View.VISIBLE);
            }
        } else {
            ivNewIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Showing the card restarts a player in state 5 or otherwise starts playback, which is a no-op
     * before a load has succeeded. Hiding it only pauses.
     */
    public void setUserVisible(boolean show) {
        if (show) {
            if (videoPlayer.getState() == 5) {
                videoPlayer.getPlayerHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPlayer.getState() == 5) {
                            videoPlayer.restartPlaybackWithCallback(null);
                        }
                    }
                });
            } else {
                startMomentPlay();
            }
        } else {
            stopPlayback();
        }

    }

    public void requestStoryOpen(ResultCallback callback) {
        // Loads if needed, then tries to open the story screen. With no bound item,
        // requestMomentLoad returns at once and the callback is never called.
        requestMomentLoad(currentItem, (ok) -> {
            notifyOpenResult(callback, ok);
        });
    }

    public void onViewRecycled() {
        // Only pauses. The item and its loaded session are kept until a different item is bound.
        stopPlayback();
    }

    public void setParentFragment(StoryAdapter fragment) {
        this.parentFragmentRef = new WeakReference<>(fragment);
    }

    public void requestPlay(ResultCallback callback) {
        // Like requestStoryOpen, but on success it launches the share entry point instead.
        requestMomentLoad(currentItem, (ok) -> {
            notifyPlayResult(callback, ok);
        });
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Clicks on the title, video and share areas all come here. The listener receives the
            // clicked view and the current layout position.
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }
}
