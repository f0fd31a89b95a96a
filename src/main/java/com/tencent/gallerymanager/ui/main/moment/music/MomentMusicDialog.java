/*
 * Shows a bottom-sheet music picker with one tab per music category and one page of songs per tab.
 * Categories come from MusicDataManager through a list callback, and parseMusicList turns them
 * into one wrapper list per tab in musicGroups. A tab RecyclerView and a ViewPager of per-tab
 * RecyclerViews display those lists. Tapping a song marks it checked; prepareMusic then posts a
 * play message for an existing file, or hands a MusicDownloadTask to the thread pool, which
 * reports back through the main-thread handler. A single looping MediaPlayer, guarded by
 * playerLock, plays the selection, and "use" or a successful edit posts a MusicHolder on EventBus
 * and dismisses.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.model.MomentMusicWrapper;
import com.tencent.gallerymanager.ui.adapter.MomentMusicAdapter;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.moment.data.MusicHolder;
import com.tencent.gallerymanager.ui.main.moment.music.audioedit.MusicEditDialog;
import com.tencent.gallerymanager.ui.main.moment.music.MusicCategory;
import com.tencent.gallerymanager.ui.main.moment.music.MusicItem;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lifecycle order: onCreate sets the sheet theme, onCreateDialog builds the sized dialog,
 * onCreateView inflates the layout, and onViewCreated wires the views before the data. onResume
 * resumes playback and expands the sheet, onPause pauses, and onDismiss and onDestroy release the
 * player.
 */
public class MomentMusicDialog extends BottomSheetDialogFragment {
    static final String TAG = MomentMusicDialog.class.getSimpleName();
    /**
     * Keyed by tab index 0..n-1, in the order of the non-empty categories, so the same integers
     * also appear in tabIds and serve as page view ids.
     */
    public SparseArray<ArrayList<MomentMusicWrapper>> musicGroups = new SparseArray<>();
    /**
     * Package-visible so MusicDownloadTask can post to it. Message codes: 0 is a play or failure
     * result, 1 refreshes a downloading row, 2 replaces the tabs, 3 sets the loading and empty
     * views.
     */
    Handler handler;
    private View rootView;
    private RecyclerView tabRecyclerView;
    private ViewPager viewPager;
    private RecyclerView.Adapter tabAdapter;
    private MediaPlayer mediaPlayer;

    /**
     * Song being played or to be preselected; parseMusicList compares it with equals against every
     * parsed song.
     */
    private MomentMusicInfo currentMusic;
    /**
     * tabTitles and tabIds are replaced together in handler case 2 and locked on themselves while
     * replaced and while tabs are bound.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<Integer> tabIds = new ArrayList<>();
    /**
     * Hash codes of wrappers with a download in flight, touched only through the synchronized mark
     * and unmark methods, because the task runs on a pool thread.
     */
    private HashSet<Integer> downloadingIds = new HashSet<>();
    private MusicDataManager.MusicListCallback listCallback;
    /**
     * Every create, reset, start, pause and release of mediaPlayer happens while holding this
     * lock.
     */
    private Object playerLock = new Object();
    /**
     * Page currently shown, used to highlight and center its tab; currentTabIndex below is instead
     * the page that holds the selected song.
     */
    private int currentTab = 0;

    private int currentTabIndex = 0;
    /**
     * -1 means no song is selected yet.
     */
    private int selectedItemPos = -1;
    private CustomLoadingView loadingView;
    private View emptyView;
    private View hideView;
    /**
     * True when the last list had no playable category; onEvent uses it to retry loading when the
     * network returns.
     */
    private boolean noMusicFlag = false;
    private DialogInterface.OnDismissListener dismissListener;

    private ViewClickCallback tabClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int position) {
            scrollToTab(position);
        }
    };

    /**
     * Number of completed loops of the current online song since its last report; it starts at 1
     * and goes back to 1 after each report.
     */
    private int playCount = 1;
    /**
     * Dispatches by the id of the clicked view: use button, edit button, or the row itself.
     */
    private ViewClickCallback itemClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int position) {
            switch (view.getId()) {
                case R.id.btn_moment_music_item_use:
                    // releasePlayer runs before dismiss so that the play statistics for the
                    // current song are reported first.
                    EventBus.getDefault().post(new MusicHolder(currentMusic));
                    ReportFacade.addItem(82475);
                    releasePlayer();
                    dismiss();
                    break;
                case R.id.btn_moment_music_item_edit:
                    ReportFacade.addItem(82474);
                    MusicEditDialog dialog = new MusicEditDialog();
                    // The sheet is collapsed while the editor is open; onFailure re-expands it and
                    // resumes playback, and onStart pauses playback for the editor.
                    setCollapsed();
                    dialog.setMusicInfo(currentMusic);
                    dialog.show(getFragmentManager(), "dialog");
                    dialog.setCallback(new MusicDownloadCallback() {
                        @Override
                        public void onStart() {
                            pausePlayback();
                        }

                        @Override
                        public void onSuccess(MomentMusicInfo musicInfo) {
                            // A null result does nothing, leaving the sheet collapsed and playback
                            // paused.
                            if (null == musicInfo) {
                                return;
                            }
                            EventBus.getDefault().post(new MusicHolder(musicInfo));
                            releasePlayer();
                            dismiss();
                        }

                        @Override
                        public void onFailure() {
                            playAudio();
                            cancelCollapse();
                        }
                    });
                    break;
                case R.id.holder_music_item_root:
                    // Tapping the row that is already selected, on the page that holds it, is
                    // ignored.
                    if (selectedItemPos == position && viewPager.getCurrentItem() == currentTabIndex) {
                        break;
                    }
                    ReportFacade.addItem(82312);
                    // Clears the old check in the previously selected tab; the bounds test covers
                    // selectedItemPos being -1 before any selection.
                    if (tabIds.get(currentTabIndex) != null) {
                        ArrayList<MomentMusicWrapper> oldGroup = musicGroups.get(tabIds.get(currentTabIndex));
                        if (oldGroup != null && (selectedItemPos >= 0 && selectedItemPos < oldGroup.size())) {
                            oldGroup.get(selectedItemPos).checked = false;
                        }
                    }
                    // Pages are looked up by view id because instantiateItem sets each page's id
                    // to its position.
                    RecyclerView oldRv = (RecyclerView) viewPager.findViewById(currentTabIndex);
                    if (oldRv != null) {
                        oldRv.getAdapter().notifyItemChanged(selectedItemPos);
                    }
                    // The new selection comes from the page shown now, which may differ from the
                    // old tab. Example: song 3 selected on tab 0, user swipes to tab 2 and taps
                    // row 1, so tab 0 row 3 is unchecked, tab 2 row 1 is checked, selectedItemPos
                    // becomes 1 and currentTabIndex becomes 2.
                    ArrayList<MomentMusicWrapper> group = musicGroups.get(tabIds.get(viewPager.getCurrentItem()));
                    if (group == null || group.isEmpty()) {
                        break;
                    }
                    MomentMusicWrapper item = group.get(position);
                    item.checked = true;

                    RecyclerView currentRv = currentPageView();
                    currentRv.getAdapter().notifyItemChanged(position);

                    selectedItemPos = position;
                    currentTabIndex = viewPager.getCurrentItem();

                    // The tab index is passed along so the download's progress refresh targets the
                    // page that holds the row.
                    prepareMusic(item, position, currentTabIndex);
                    ReportFacade.addItem(82265);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * getItemPosition returns POSITION_NONE, so notifyDataSetChanged after a new category list
     * destroys and rebuilds every page instead of keeping stale ones.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        // Holds only the adapter of the most recently created page; each page gets its own
        // MomentMusicAdapter.
        private MomentMusicAdapter adapter;

        @Override
        public int getCount() {
            return tabIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView pageView = new RecyclerView(getContext());
            adapter = new MomentMusicAdapter();
            // The id equals the page position, which is how the click handler, currentPageView and
            // handler case 1 find a page.
            pageView.setId(position);
            pageView.setAdapter(adapter);
            // With no item animator, the frequent notifyItemChanged calls for check and download
            // state run without change animations.
            pageView.setItemAnimator(null);
            NCLinearLayoutManager linearLayoutManager = new NCLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            linearLayoutManager.setModuleName("moment_music");
            pageView.setLayoutManager(linearLayoutManager);
            pageView.setHasFixedSize(true);
            pageView.setNestedScrollingEnabled(false);

            ArrayList<MomentMusicWrapper> group = musicGroups.get(tabIds.get(position));
            adapter.setItems(group);
            // Only the page holding the selected song scrolls it into view, and only when the
            // position is inside the group.
            if (position == currentTabIndex) {
                if (null != group) {
                    if (selectedItemPos >= 0 && selectedItemPos < group.size()) {
                        pageView.scrollToPosition(selectedItemPos);
                    }
                }
            }
            adapter.setItemListener(itemClickListener);
            adapter.notifyDataSetChanged();
            container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    /**
     * Reports playback only for online songs. Song length in seconds is (endTime - startTime) /
     * 1000, for example (70000 - 10000) / 1000 = 60, falling back to the player's duration / 1000
     * when that is not positive. On the first loop, played time is the position minus the seek
     * offset in duration, for example (45000 - 15000) / 1000 = 30. After looping, it is the full
     * length, and a non-positive result becomes 5.
     */
    private void reportPlayStats(MomentMusicInfo momentMusicInfo) {
        if (momentMusicInfo != null) {
            if (!momentMusicInfo.isOnline()) {
                /// 本地音乐不需要统计播放量
                return;
            }
            // Nothing is reported, and playCount is not reset, when no player exists.
            MediaPlayer local = mediaPlayer;
            if (null != local) {
                int localTotalEndTime = local.getDuration();
                int totalEndTime = (momentMusicInfo.endTime - momentMusicInfo.startTime) / 1000;
                if (totalEndTime <= 0) {
                    totalEndTime = localTotalEndTime / 1000;
                }
                int playTotalTime = playCount;
                int currentTime = mediaPlayer.getCurrentPosition();
                int playTime;
                if (playTotalTime == 1) {
                    playTime = (int) ((currentTime - momentMusicInfo.duration) / 1000);
                } else {
                    playTime = totalEndTime;
                }
                if (playTime <= 0) {
                    playTime = 5;
                }

                MusicDataManager.PlayRecord playRecord = new MusicDataManager.PlayRecord();

                /// 歌曲ID
                playRecord.songId = momentMusicInfo.musicId;

                /// 歌曲名称
                playRecord.songListId = momentMusicInfo.title;

                /// 播放时间戳
                playRecord.timestamp = System.currentTimeMillis();

                playRecord.bitrate = "MP3-320K-FTD-P";

                /// 播放时长
                playRecord.durationOfPlay = playTime;

                /// 音乐总长度
                playRecord.songDuration = totalEndTime;

                /// 播放总次数
                playRecord.playCount = playTotalTime;

                MusicDataManager.getInstance().reportPlay(playRecord);
                /// 上报后，次数重置
                playCount = 1;
            }
        }
    }

    /**
     * Every start seeks to currentMusic.duration first, so resuming after a pause and each loop
     * restart from that offset rather than from where playback stopped.
     */
    private void playAudio() {
        if (!isActivityAlive()) {
            return;
        }

        synchronized (playerLock) {
            try {
                if (null != mediaPlayer) {
                    mediaPlayer.seekTo((int) currentMusic.duration);
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                // Exceptions from the player's state are printed and swallowed, so a call before
                // preparation simply does nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * Three paths: an existing file posts a ready message straight away; a download already in
     * flight only marks the row as playing and redraws it; otherwise a MusicDownloadTask is queued
     * on the pool.
     */
    private void prepareMusic(MomentMusicWrapper musicWrapper, int pos, int tabIndex) {
        if (null == musicWrapper || null == musicWrapper.musicInfo) {
            return;
        }

        File file = null;
        if (!TextUtils.isEmpty(musicWrapper.musicInfo.fileUrl)) {
            file = new File(musicWrapper.musicInfo.fileUrl);
        }

        if (file != null && file.exists()) {
            sendPlayMessage(pos, 1, musicWrapper);
            return;
        }

        // markDownloading both tests and records the wrapper's hash code, so a second tap on the
        // same song during its download queues no second task.
        if (markDownloading(musicWrapper.hashCode())) {
            String logMessage = "alex:exist:" + musicWrapper.musicInfo.name;
            musicWrapper.playing = true;
            RecyclerView current = currentPageView();
            current.getAdapter().notifyItemChanged(pos);
            return;
        }
        String logMessage = "alex:download:" + musicWrapper.musicInfo.name;
        ThreadPoolManager.getInstance().submitLegacyCommon(new MusicDownloadTask(this, file, musicWrapper, pos, tabIndex));
    }

    /**
     * arg2 1 means the file is ready to play and 0 means the download failed. Posting through the
     * handler moves the result from the pool thread to the main thread. Nothing is posted once the
     * activity is gone.
     */
    final void sendPlayMessage(int pos, int arg2, MomentMusicWrapper musicWrapper) {
        if (!isActivityAlive()) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = 0; /// 开始准备音频
        message.arg1 = pos;
        message.arg2 = arg2;
        message.obj = musicWrapper;
        handler.sendMessage(message);
    }

    /**
     * Posts rather than touching views directly, so the list callback can call it from any thread
     * and case 3 applies it on the handler's thread.
     */
    private void updateLoadingState(boolean isLoading, boolean isShowEmpty) {
        Message message = Message.obtain();
        message.what = 3; /// 通告刷新
        message.arg1 = isLoading ? 1 : 0;
        message.arg2 = isShowEmpty ? 1 : 0;
        handler.sendMessage(message);
    }

    private void scrollToTab(int i) {
        // Negative indexes are clamped to the first tab; the pager and tab bar are moved together.
        if (i < 0) {
            i = 0;
        }
        if (null != viewPager) {
            viewPager.setCurrentItem(i);
        }

        if (null != tabRecyclerView) {
            tabRecyclerView.smoothScrollToPosition(i);
        }
    }

    private void cancelCollapse() {
        Dialog dialog = getDialog();
        // Both collapse helpers act only on ViewPagerBottomSheetDialog, which is the type
        // onCreateDialog creates.
        if (dialog instanceof ViewPagerBottomSheetDialog) {
            ((ViewPagerBottomSheetDialog) dialog).cancelCollapsedState();
        }
    }

    private void setCollapsed() {
        Dialog dialog = getDialog();
        if (dialog instanceof ViewPagerBottomSheetDialog) {
            ((ViewPagerBottomSheetDialog) dialog).setCollapsedState();
        }
    }

    /**
     * Returns true if the id is already marked, meaning a duplicate request; otherwise it marks
     * the id and returns false.
     */
    private synchronized boolean markDownloading(Integer pos) {
        if (downloadingIds.contains(pos)) {
            return true;
        } else {
            downloadingIds.add(pos);
            return false;
        }
    }

    private void initData() {
        // Created with the no-argument constructor during onViewCreated, so it is bound to the
        // main looper and every case below runs on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: /// 播放音频
                        int pos = msg.arg1;
                        int arg2 = msg.arg2;
                        // A ready file is played only if it is still the selection: the same
                        // position, inside the group of currentTabIndex, and the very same wrapper
                        // object. If the user has moved on, the file is kept but not played; the
                        // whole page is redrawn in either case to clear the download state.
                        if (arg2 == 1) {
                            MomentMusicWrapper w = (MomentMusicWrapper) msg.obj;
                            // musicGroups is keyed by tab index, so currentTabIndex works directly
                            // as the key.
                            ArrayList<MomentMusicWrapper> selGroup = musicGroups.get(currentTabIndex);
                            if (selectedItemPos == pos && selGroup != null && pos >= 0 && pos < selGroup.size()
                                    && selGroup.get(pos) == w) {
                                playMusic(w.musicInfo);
                            }
                        } else {
                            ToastUtils.showBottomTip("音乐下载失败，请检查网络", ToastUtils.TipType.TYPE_ORANGE);
                        }
                        RecyclerView currentRV = currentPageView();
                        if (null != currentRV) {
                            RecyclerView.Adapter adapter = currentRV.getAdapter();
                            if (null != adapter) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;

                    case 1: /// 下载音频
                        int tabIndex = msg.arg2;
                        int position = msg.arg1;
                        // Redraws only the row being downloaded, on the page given by arg2;
                        // nothing happens if that page is not attached.
                        RecyclerView tabRv = (RecyclerView) viewPager.findViewById(tabIndex);
                        if (tabRv != null) {
                            RecyclerView.Adapter adapter = tabRv.getAdapter();
                            adapter.notifyItemChanged(position);
                        }
                        break;

                    case 2: /// 重绘tab标签
                        Object payload = msg.obj;
                        // Replaces titles and ids with the Pair built in parseMusicList, rebuilds
                        // every page, then reselects the tab holding the selected song. A bad
                        // payload type throws from the unchecked casts and is caught.
                        if (payload instanceof Pair) {
                            try {
                                Pair pair = (Pair) payload;
                                if (pair.first != null) {
                                    synchronized (tabTitles) {
                                        tabTitles.clear();
                                        tabTitles.addAll((Collection<? extends String>) pair.first);
                                    }
                                    tabAdapter.notifyDataSetChanged();
                                }
                                if (pair.second != null) {
                                    synchronized (tabIds) {
                                        tabIds.clear();
                                        tabIds.addAll((Collection<? extends Integer>) pair.second);
                                    }
                                    pagerAdapter.notifyDataSetChanged();
                                }
                                scrollToTab(currentTabIndex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case 3: /// 刷新loading状态
                        boolean isLoading = (msg.arg1 == 1);
                        boolean isShowEmpty = (msg.arg2 == 1);
                        if (isLoading) {
                            loadingView.show();
                        } else {
                            loadingView.hide();
                        }

                        if (isShowEmpty) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // The loading view is shown before any list arrives; case 3 consumes this after initView
        // has found the views.
        updateLoadingState(true, false);
        // An empty or null list shows the empty view. Otherwise parseMusicList sets noMusicFlag,
        // which is true when every category was dropped, and that flag decides whether the empty
        // view shows.
        listCallback = new MusicDataManager.MusicListCallback(0) {
            @Override
            public void onAlbumsReady(List<MusicCategory> albums, int total) {
                if (albums == null || albums.isEmpty()) {
                    noMusicFlag = true;
                    updateLoadingState(false, true);
                    return;
                }
                parseMusicList(albums);
                updateLoadingState(false, noMusicFlag);
            }
        };
        MusicDataManager.getInstance().registerListCallback(listCallback);

        // Registers for MediaEvent only once; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        hideView = rootView.findViewById(R.id.layout_hide);
        hideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tabAdapter = new MusicTabAdapter();
        tabRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_music_tab);
        NCLinearLayoutManager llm = new NCLinearLayoutManager(getContext(), NCLinearLayoutManager.HORIZONTAL, false);
        llm.setModuleName("moment_music_tab");
        tabRecyclerView.setLayoutManager(llm);
        tabRecyclerView.setAdapter(tabAdapter);
        tabRecyclerView.setNestedScrollingEnabled(false);
        tabRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_moment_music);
        viewPager.setAdapter(pagerAdapter);
        scrollToTab(currentTabIndex);
        // currentTab starts equal to currentTabIndex, and parseMusicList may later move both to
        // the preselected song's tab.
        currentTab = currentTabIndex;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the tab bar so the highlight follows the page, then centers the new tab.
                currentTab = position;
                tabAdapter.notifyDataSetChanged();
                scrollTabToCenter(llm);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        View statusLayout = rootView.findViewById(R.id.status_layout);
        emptyView = statusLayout.findViewById(R.id.empty_view);
        loadingView = (CustomLoadingView) statusLayout.findViewById(R.id.loading_view);
    }

    private void pausePlayback() {
        // Statistics are reported before pausing, so the played time is measured up to the pause.
        reportPlayStats(currentMusic);
        synchronized (playerLock) {
            try {
                if (null != mediaPlayer) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the shown page's view is not attached to the pager.
     */
    private RecyclerView currentPageView() {
        return (RecyclerView) viewPager.findViewById(viewPager.getCurrentItem());
    }

    private void playMusic(MomentMusicInfo info) {
        if (!isActivityAlive()) {
            return;
        }
        // Reports the previous song before switching, so each song's statistics use its own
        // playCount and position.
        reportPlayStats(currentMusic);
        currentMusic = info;
        startPlayer();
    }

    /**
     * Drops null or empty categories from the caller's list and numbers the remaining ones
     * consecutively. For example, categories A (empty), B and C give B tab 0 and C tab 1. A song
     * equal to currentMusic is checked, its tab and row are recorded, and playback starts. If
     * several categories contain it, each match restarts playback and the last match wins.
     */
    private void parseMusicList(List<MusicCategory> albums) {
        Iterator<MusicCategory> iterator = albums.iterator();
        musicGroups.clear();
        ArrayList<String> tempTabs = new ArrayList<>(albums.size());
        ArrayList<Integer> tempTabIds = new ArrayList<>(albums.size());
        int pos = 0;
        while (iterator.hasNext()) {
            MusicCategory album = iterator.next();
            if (album == null || album.items == null || album.items.isEmpty()) {
                iterator.remove();
                continue;
            }
            tempTabIds.add(pos);
            tempTabs.add(MusicUtils.normalizeCategory(album.name));
            ArrayList<MomentMusicWrapper> group = new ArrayList<>();
            for (Iterator<MusicItem> itemIterator = album.items.iterator(); itemIterator.hasNext(); ) {
                MusicItem musicItem = itemIterator.next();
                if (null == album) {
                    itemIterator.remove();
                    continue;
                } else {
                    MomentMusicWrapper wrapper = MusicUtils.toMusicItem(musicItem);
                    group.add(wrapper);
                    /// 判断是否是选择的那一首
                    if (null != currentMusic) {
                        /// 相等即为选中的项
                        if (currentMusic.equals(wrapper.musicInfo)) {
                            wrapper.checked = true;
                            /// 正确设置pager和page的index
                            currentTabIndex = pos;
                            currentTab = pos;
                            // The matched wrapper was just appended, so its row is the group's
                            // last index.
                            selectedItemPos = group.size() - 1;

                            playMusic(currentMusic);
                            continue;
                        }
                    }
                    // Every non-matching song is explicitly unchecked, so no checks survive from
                    // earlier wrappers.
                    wrapper.checked = false;
                }
            }
            musicGroups.append(pos, group);
            pos++;
        }
        // Sets noMusicFlag if every category was dropped.
        noMusicFlag = musicGroups.size() == 0;
        /// 刷新分类标签
        Message msg = Message.obtain();
        // Tabs are applied on the handler's thread in case 2, not here.
        msg.what = 2;
        /// 讲tabs和ids
        msg.obj = new Pair(tempTabs, tempTabIds);
        handler.sendMessage(msg);
    }

    /**
     * Reuses the existing player after reset, or creates one, and sets the source to
     * currentMusic.fileUrl. prepareAsync returns at once, and onPrepared starts playback through
     * playAudio. On completion, an online song adds one to playCount and playback restarts from
     * the seek offset, so it loops until paused or released. An IOException from setDataSource is
     * printed and leaves the player reset.
     */
    private void startPlayer() {
        synchronized (playerLock) {
            long readyTime = System.currentTimeMillis();
            String uri = currentMusic.fileUrl;

            if (null != mediaPlayer) {
                mediaPlayer.reset();
            } else {
                mediaPlayer = new MediaPlayer();
            }
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(uri);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        playAudio();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (null != currentMusic) {
                            /// 网络歌曲才累计上报次数
                            if (currentMusic.isOnline()) {
                                playCount++;
                            }
                        }
                        /// 音乐循环播放
                        playAudio();
                    }
                });
                mediaPlayer.prepareAsync();
                String logMessage = "readyAudio time = " + (System.currentTimeMillis() - readyTime);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports statistics, then releases and nulls the player so the next startPlayer creates a new
     * one. Later calls, for example onDestroy after onDismiss, find no player and report nothing.
     */
    private void releasePlayer() {
        reportPlayStats(currentMusic);
        synchronized (playerLock) {
            if (null != mediaPlayer) {
                try {
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called by MusicDownloadTask when its run ends; an id that is not marked is left alone.
     */
    final synchronized void unmarkDownloading(Integer pos) {
        if (downloadingIds.contains(pos)) {
            downloadingIds.remove(pos);
        }
    }

    /** Scrolls the tab bar so that the selected tab sits in the middle of the screen. */
    public void scrollTabToCenter(LinearLayoutManager llm) {
        if (tabRecyclerView != null) {
            // getChildAt counts only attached children, so the tab's child index is currentTab
            // minus the first visible position; for example, with the first visible at 2 and
            // currentTab 4, child index 2 is used.
            int firstChild = llm.findFirstVisibleItemPosition();
            View child = tabRecyclerView.getChildAt(currentTab - firstChild);
            if (child != null) {
                // The offset is the tab's center minus half the screen width; for example, a tab
                // centered at 300 px on a 1080 px screen gives 300 - 540 = -240, which scrolls
                // left. A tab that is not on screen is scrolled into view instead.
                int childCenter = (child.getRight() + child.getLeft()) / 2;
                int recyclerCenter = ScreenUtils.getScreenWidth() / 2;
                int move = childCenter - recyclerCenter;
                tabRecyclerView.smoothScrollBy(move, 0);
            } else {
                tabRecyclerView.smoothScrollToPosition(currentTab);
            }
        }
    }

    /**
     * Set before the dialog is shown; parseMusicList uses it to preselect and start the matching
     * song.
     */
    public void setMusicInfo(MomentMusicInfo musicInfo) {
        this.currentMusic = new MomentMusicInfo(musicInfo);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewPagerBottomSheetDialog dialog = new ViewPagerBottomSheetDialog(getContext());
        // The sheet is the screen height minus 41 dp.
        dialog.setHeight(ScreenUtils.getScreenHeight() - GalleryActionUtils.dpToPxNoActivity(41.0F));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.moment_music_all_bottom_dialog_fragment, null);

        Window window = getDialog().getWindow();
        // Transparent window background, so only the inflated layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Forwards the dismiss to the external listener, then stops and releases playback.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != dismissListener) {
            dismissListener.onDismiss(dialog);
        }
        releasePlayer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaEvent event) {
        // Any network type other than NONE triggers a retry, but only when the last load found no
        // music.
        if (event != null) {
            if (event.mediaInfo != NetworkUtils.NetworkType2.NONE) {
                if (noMusicFlag) {
                    MusicDataManager.getInstance().registerListCallback(listCallback);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        /// 关闭播放的音乐
        pausePlayback();
    }

    /**
     * Playback resumes from the seek offset through playAudio, not from where onPause stopped, and
     * only if a player exists; the sheet is then expanded.
     */
    @Override
    public void onResume() {
        super.onResume();
        /// 播放当前的音乐
        playAudio();
        Dialog dialog = getDialog();
        if (dialog instanceof ViewPagerBottomSheetDialog) {
            ((ViewPagerBottomSheetDialog) dialog).setExpandedState();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    /**
     * Returns false on all API levels below 17, since isDestroyed needs that level, so no playback
     * or play message ever starts there.
     */
    public boolean isActivityAlive() {
        Activity activity = getActivity();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * Binds each title with a highlight flag that is true only for currentTab; the position check
     * runs under the same lock used when the titles are replaced.
     */
    public class MusicTabAdapter extends RecyclerView.Adapter<MusicTabViewHolder> {
        @Override
        public MusicTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_music_tab_item, parent, false);
            return new MusicTabViewHolder(view, tabClickListener);
        }

        @Override
        public void onBindViewHolder(MusicTabViewHolder holder, int position) {
            synchronized (tabTitles) {
                if (position >= 0 && position < tabTitles.size()) {
                    holder.bind(tabTitles.get(position), currentTab == position, null);
                }
            }
        }

        @Override
        public int getItemCount() {
            return tabTitles.size();
        }
    }
}
