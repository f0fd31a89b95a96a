/*
 * Drives the music step of the moment editor through three panels, only one of which is visible at
 * a time: a recycler list with a local-music entry at position 0 followed by up to ten fetched
 * tracks, a volume-balance panel, and a waveform panel for choosing where the track starts.
 * Tapping an unchecked row starts a download task on a pool thread, and its status messages return
 * through uiHandler to applyMusic. applyMusic moves the check mark, reloads the waveform and
 * notifies the player's AudioChangeListener. The volume toggles and bars keep paired current and
 * last values and notify the same listeners. A background HandlerThread polls the playback
 * position for the waveform panel.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.model.MomentMusicWrapper;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;
import com.tencent.gallerymanager.ui.main.moment.data.IndexHolder;
import com.tencent.gallerymanager.ui.main.moment.data.MusicHolder;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.music.MomentMusicDialog;
import com.tencent.gallerymanager.ui.main.moment.music.MomentLocalMusicDialog;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDataManager;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDataManager.MusicListCallback;
import com.tencent.gallerymanager.ui.main.moment.music.MusicUtils;
import com.tencent.gallerymanager.ui.main.moment.music.audioedit.TimeRange;
import com.tencent.gallerymanager.ui.main.moment.music.audioedit.VolumeBarVertical;
import com.tencent.gallerymanager.ui.main.moment.music.audioedit.WaveView;
import com.tencent.gallerymanager.ui.main.moment.music.MusicCategory;
import com.tencent.gallerymanager.ui.main.moment.music.MusicItem;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.sharpP.SharpPImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MomentEditMusicFragment extends MomentVideoView implements View.OnClickListener {
    private static final String TAG = MomentEditMusicFragment.class.getSimpleName();

    // 音乐数据
    private MomentMusicInfo selectedMusic;
    private MusicCategory currentCategory;
    private MusicListCallback musicListCallback;
    /**
     * Set when the last album callback delivered no usable category; a later network event
     * re-registers the callback only while this is true.
     */
    private boolean emptyMusicList = false;
    /**
     * Row for the music the player is currently using; refreshPlayerState fills it, and
     * updateMusicList puts it in front of the fetched tracks when no fetched track equals it.
     */
    private MomentMusicWrapper previewMusicItem;

    // 音量平衡
    private boolean volumeChanged = false;
    private boolean videoVoiceOn = true;
    private boolean bgmOn = true;
    /**
     * Current levels sent to the listeners, where zero means muted. The last values are what a
     * checkbox toggle restores, and they reset to these same defaults (0.2 video, 0.8 music)
     * whenever a bar is dragged to zero.
     */
    private float videoVolume = 0.2f;
    private float lastVideoVolume = 0.2f;
    private float bgmVolume = 0.8f;
    private float lastBgmVolume = 0.8f;

    /**
     * Fetched tracks after filtering, at most ten. It is replaced under its own lock, and
     * refreshPlayerState passes a copy of it back into updateMusicList.
     */
    private List<MomentMusicWrapper> musicItems = new ArrayList<>();
    /**
     * Recycler position of the checked row. Position 0 is the local-music entry, so kept track i
     * sits at i + 1, or at i + 2 when the preview row is prepended.
     */
    private int selectedIndex = 0;
    /**
     * Hash codes of wrappers whose download is in flight; read and written only through the
     * synchronized markDownloading and removeDownloading, because tasks finish on pool threads.
     */
    private HashSet<Integer> downloadingIds = new HashSet<>();

    private WaveView waveView;
    private View titleBarBack;

    /**
     * Runs on handlerThread and re-posts UPDATE_PROGRESS to itself to poll the playback position.
     */
    private Handler playbackHandler;
    /**
     * Main-looper handler that receives download status messages from sendStatus.
     */
    private Handler uiHandler;
    private HandlerThread handlerThread;
    private View rootView;
    private MomentEditMusicRecyclerView musicRecyclerView;
    private View musicLayout;

    private View volumeTitleBarBack;
    private View volumeTitleBarOk;

    private View volumeBalanceLayout;

    private View allMusicButton;

    private View bgmLayout;
    private ImageView bgmCheckbox;
    private VolumeBarVertical bgmVolumeBar;

    private View videoVoiceLayout;
    private ImageView videoCheckbox;
    private VolumeBarVertical videoVolumeBar;

    private View volumeBalanceButton;

    private View waveformLayout;
    private TextView musicNameView;

    private boolean hasAudioContent;

    private List<AudioChangeListener> audioChangeListeners;

    /**
     * Message code and delay for the waveform position polling loop.
     */
    private static final int UPDATE_PROGRESS = 200;
    private static final int UPDATE_PROGRESS_INTERVAL = 100;

    /**
     * Download status codes, package-visible so MusicDownloadTask and MusicDownloadCallback can
     * post them; arg1 carries the recycler position.
     */
    static final int MSG_DOWNLOAD_SUCCESS = 100;
    static final int MSG_DOWNLOAD_FAIL = 101;
    static final int MSG_DOWNLOAD_START = 102;

    /**
     * Runs initPlaybackState before any view exists, so it only sets flags and handlers; the views
     * are wired later in onCreateView.
     */
    public MomentEditMusicFragment() {
        initPlaybackState();
    }

    /**
     * Rebuilds the recycler list from fetched tracks. It drops null entries from musics in place,
     * keeps the first ten, sets each checked flag against selectedMusic, and prepends the preview
     * row when no fetched track equals it. Example: the preview is absent from the list and the
     * selected track has kept index 2, so selectedIndex becomes 2 + 1 + 1 = 4.
     */
    private void updateMusicList(List<MomentMusicWrapper> musics) {
        int i = 0;
        boolean inList = false;
        int selected = -1;
        if (musics != null && !musics.isEmpty()) {
            Iterator<MomentMusicWrapper> it = musics.iterator();
            while (it.hasNext()) {
                MomentMusicWrapper music = it.next();
                // Removing through the iterator keeps musics aligned with the count i, so
                // subList(0, i) below takes exactly the kept entries.
                if (music == null || music.musicInfo == null) {
                    it.remove();
                } else {
                    if (previewMusicItem != null && previewMusicItem.musicInfo != null) {
                        if (music.musicInfo.equals(previewMusicItem.musicInfo)) {
                            inList = true;
                        }
                    }
                    if (music.musicInfo.equals(selectedMusic)) {
                        music.checked = true;
                        selected = i;
                        // Shifted by one for the local-music entry at position 0; it is shifted
                        // again below if the preview row goes first.
                        selectedIndex = i + 1;
                    } else {
                        music.checked = false;
                    }
                    i++;
                    // at most 10 entries are kept
                    if (i >= 10) {
                        break;
                    }
                }
            }
        }

        if (musicItems == null) {
            musicItems = new ArrayList<>(i);
        }
        // Cleared and refilled under the list lock. The argument must not be this same list, or
        // clear() would empty it before addAll.
        synchronized (musicItems) {
            musicItems.clear();
            if (i > 0) {
                musicItems.addAll(musics.subList(0, i));
            }
        }
        List<MomentMusicWrapper> wrappers = new ArrayList<>(i + 1);
        // The preview row only goes in when it holds music and no fetched track equals it, so the
        // same music never shows twice.
        if (previewMusicItem != null && previewMusicItem.musicInfo != null) {
            if (!inList) {
                wrappers.add(previewMusicItem);
                if (previewMusicItem.musicInfo.equals(selectedMusic)) {
                    previewMusicItem.checked = true;
                    // A selected preview is the first row after the local-music entry.
                    selectedIndex = 1;
                } else {
                    if (selected >= 0) {
                        selectedIndex = selected + 1 + 1;
                    }
                }
            }
        }
        wrappers.addAll(musicItems);
        musicRecyclerView.setMusicList(wrappers);
    }

    /**
     * Handles a tap on an unchecked row. A file already present at fileUrl is applied at once, and
     * a wrapper already downloading only re-shows its progress state. Otherwise a
     * MusicDownloadTask runs on the shared pool and reports back through sendStatus.
     */
    private void startDownload(int position) {
        MomentMusicWrapper wrapper = musicRecyclerView.getMusic(position);
        if (wrapper == null || wrapper.musicInfo == null) {
            return;
        }
        File dest = TextUtils.isEmpty(wrapper.musicInfo.fileUrl) ? null
            : new File(wrapper.musicInfo.fileUrl);
        if (dest != null && dest.exists()) {
            sendStatus(position, MSG_DOWNLOAD_SUCCESS);
            return;
        }
        // markDownloading also claims the hash when it is free, so only the first tap for a
        // wrapper submits a task.
        if (markDownloading(wrapper.hashCode())) {
            wrapper.playing = true;
            sendStatus(position, MSG_DOWNLOAD_START);
            return;
        }
        ThreadPoolManager.getInstance().submitLegacyCommon(new MusicDownloadTask(this, dest, wrapper, position));
    }

    /**
     * Returns true when the hash was already claimed; otherwise it claims the hash and returns
     * false. Being synchronized with removeDownloading makes the check and the insert act as one
     * step.
     */
    private synchronized boolean markDownloading(Integer hash) {
        if (downloadingIds.contains(hash)) {
            return true;
        } else {
            downloadingIds.add(hash);
            return false;
        }
    }

    /**
     * Called by MusicDownloadTask at the end of run to release the claim, so a later tap can start
     * a fresh download.
     */
    final synchronized void removeDownloading(Integer hash) {
        if (downloadingIds.contains(hash)) {
            downloadingIds.remove(hash);
        }
    }

    /**
     * Hands a status code and a position to the main-looper handler, so the recycler and the
     * selection are updated on the main thread. Messages are dropped once the activity is no
     * longer alive.
     */
    final void sendStatus(int position, int msg) {
        if (!isActivityAlive()) {
            return;
        }
        Message m = uiHandler.obtainMessage();
        m.what = msg;
        m.arg1 = position;
        uiHandler.sendMessage(m);
    }

    /**
     * Video sound starts on only when some clip is a video; otherwise initViews leaves the toggle
     * off and disabled.
     */
    private void initPlaybackState() {
        hasAudioContent = hasAudioContent();
        if (hasAudioContent) {
            videoVoiceOn = true;
        } else {
            videoVoiceOn = false;
        }
        initHandlers();
    }

    private void initHandlers() {
        // SUCCESS applies the downloaded track, FAIL shows a tip and redraws every row to clear
        // the progress state, and START redraws only the tapped row.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DOWNLOAD_SUCCESS:
                        int position = msg.arg1;
                        MomentMusicWrapper musicItem = musicRecyclerView.getMusic(position);
                        if (musicItem != null) {
                            applyMusic(musicItem.musicInfo);
                        }
                        break;
                    case MSG_DOWNLOAD_FAIL:
                        ToastUtils.showBottomTip("音乐下载失败，请检查网络", ToastUtils.TipType.TYPE_ORANGE);
                        musicRecyclerView.getAdapter().notifyDataSetChanged();
                        break;
                    case MSG_DOWNLOAD_START:
                        int pos = msg.arg1;
                        musicRecyclerView.getAdapter().notifyItemChanged(pos);
                        break;
                    default:
                        break;
                }
            }
        };

        // Polling runs on its own thread. onDestroy quits it and nulls the field, so onCreateView
        // can build it again.
        handlerThread = ThreadPoolManager.getInstance().newHandlerThread("audio_status_handler_thread");
        handlerThread.start();
        playbackHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_PROGRESS: {
                        MomentVideoPlayer player1 = player != null ? player.get() : null;
                        // The marker moves only while the player reports state 4 and the waveform
                        // panel is visible; otherwise the loop just keeps polling.
                        if (player1 != null && player1.getState() == 4
                                && waveformLayout.getVisibility() == View.VISIBLE) {
                            int pos = player1.getAudioPlayerPos();
                            // The committed start offset is stored in selectedMusic.duration (see
                            // onPositionCommitted), so adding it maps the player position onto the
                            // whole track. Example: a start of 30000 with the player at 5000 gives
                            // 35000.
                            if (selectedMusic != null) {
                                pos += selectedMusic.duration;
                            }
                            String log = "curPos:" + pos;
                            if (pos >= 0 && waveView != null) {
                                waveView.setSelectedEnd(pos);
                            }
                        } else {
                            if (player1 != null) {
                                player1.getState();
                            }
                            waveformLayout.getVisibility();
                        }
                        // Re-posts itself after each 100 interval, so a single UPDATE_PROGRESS
                        // keeps the loop alive until onDestroy removes pending messages.
                        playbackHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, UPDATE_PROGRESS_INTERVAL);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Needs rootView inflated first. It binds the music list, volume-balance and waveform panels,
     * whose visibility onClick and onKeyDown switch, seeds the controls from the current flags and
     * volumes, and registers with EventBus.
     */
    private void initViews() {
        rootView.findViewById(R.id.iv_ok).setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        musicLayout = rootView.findViewById(R.id.layout_music);
        allMusicButton = rootView.findViewById(R.id.layout_all_music);
        allMusicButton.setOnClickListener(this);
        musicRecyclerView = (MomentEditMusicRecyclerView) rootView.findViewById(R.id.music_recycler_view);
        musicRecyclerView.setOnItemClickListener(new MomentEditMusicRecyclerView.MusicClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 is the local-music entry. It opens the local picker and pauses
                // playback, which restarts when the dialog is dismissed.
                if (position == 0) {
                    ReportFacade.addItem(82521);
                    MomentLocalMusicDialog musicDialog2 = new MomentLocalMusicDialog();
                    musicDialog2.setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            MomentVideoPlayer player = MomentEditMusicFragment.this.player != null ? MomentEditMusicFragment.this.player.get() : null;
                            if (player != null) {
                                player.restartPlaybackWithCallback(null);
                            }
                        }
                    });
                    if (selectedMusic != null) {
                        musicDialog2.setSelectedMusic(selectedMusic);
                    }
                    musicDialog2.show(getFragmentManager(), "localMusic");
                    MomentVideoPlayer player = MomentEditMusicFragment.this.player != null ? MomentEditMusicFragment.this.player.get() : null;
                    if (player != null) {
                        player.pauseWithCallback(null);
                    }
                } else {
                    MomentMusicWrapper wrapper = musicRecyclerView.getMusic(position);
                    if (wrapper == null) {
                        return;
                    }
                    // Tapping the already checked row opens the waveform panel to trim where the
                    // music starts and kicks off position polling; any other row is downloaded and
                    // then applied.
                    if (wrapper.checked) {
                        musicLayout.setVisibility(View.GONE);
                        volumeBalanceLayout.setVisibility(View.GONE);
                        waveformLayout.setVisibility(View.VISIBLE);
                        playbackHandler.sendEmptyMessage(UPDATE_PROGRESS);
                        ReportFacade.addItem(82474);
                    } else {
                        startDownload(position);
                        ReportFacade.addItem(82844);
                    }
                }
            }
        });
        // Music of type -2 has no list row, so it is shown by marking the first entry as selected.
        if (selectedMusic != null && selectedMusic.type == -2) {
            musicRecyclerView.setFirstSelected(true);
        }
        videoVoiceLayout = rootView.findViewById(R.id.layout_video_voice);
        videoVoiceLayout.setOnClickListener(this);
        videoCheckbox = (ImageView) videoVoiceLayout.findViewById(R.id.video_checkbox);
        // Without video clips the video toggle and bar are disabled, and onClick then ignores the
        // toggle.
        videoCheckbox.setEnabled(hasAudioContent);
        videoCheckbox.setSelected(videoVoiceOn);
        bgmLayout = rootView.findViewById(R.id.layout_bgm);
        bgmLayout.setOnClickListener(this);
        bgmCheckbox = (ImageView) bgmLayout.findViewById(R.id.bgm_checkbox);
        bgmCheckbox.setEnabled(true);
        if (bgmOn) {
            bgmCheckbox.setSelected(true);
        } else {
            bgmCheckbox.setSelected(false);
        }

        volumeBalanceButton = rootView.findViewById(R.id.volume_balance);
        volumeBalanceButton.setOnClickListener(this);

        volumeBalanceLayout = rootView.findViewById(R.id.layout_volume_balance);
        videoVolumeBar = (VolumeBarVertical) volumeBalanceLayout.findViewById(R.id.video_volume_bar);
        videoVolumeBar.setVolume(videoVolume);
        videoVolumeBar.setIsAjustEnable(hasAudioContent);
        videoVolumeBar.addListener(new VolumeBarVertical.VerticalVolumeListener() {
            @Override
            public void onVolumeChanged(float volume) {
                // Dragging to zero mutes the video and resets lastVideoVolume to 0.2, so the
                // checkbox later restores 0.2 rather than zero. Rising from zero turns the
                // checkbox back on.
                if (volume <= 0) {
                    videoVoiceOn = false;
                    videoCheckbox.setSelected(videoVoiceOn);
                    videoVolume = 0;
                    lastVideoVolume = 0.2f;
                } else {
                    if (videoVolume <= 0) {
                        videoVoiceOn = true;
                        videoCheckbox.setSelected(videoVoiceOn);
                    }
                    videoVolume = volume;
                }

                // Each change goes to the player's listener and to every non-null entry in
                // audioChangeListeners.
                AudioChangeListener audioChangeListener = getAudioChangeListener();
                if (audioChangeListener != null) {
                    audioChangeListener.onVideoVolumeChanged(videoVolume);
                }
                if (audioChangeListeners != null && !audioChangeListeners.isEmpty()) {
                    for (AudioChangeListener listener : audioChangeListeners) {
                        if (listener == null) {
                            continue;
                        }
                        listener.onVideoVolumeChanged(videoVolume);
                    }
                }
                // Reported once, when the panel is closed with back or ok.
                volumeChanged = true;
            }
        });
        bgmVolumeBar = (VolumeBarVertical) volumeBalanceLayout.findViewById(R.id.bgm_volume_bar);
        bgmVolumeBar.setVolume(bgmVolume);
        bgmVolumeBar.addListener(new VolumeBarVertical.VerticalVolumeListener() {
            @Override
            public void onVolumeChanged(float volume) {
                // Same rules as the video bar, with 0.8 as the level restored after a drag to
                // zero.
                if (volume <= 0) {
                    bgmOn = false;
                    bgmCheckbox.setSelected(bgmOn);
                    bgmVolume = 0;
                    lastBgmVolume = 0.8f;
                } else {
                    if (bgmVolume <= 0) {
                        bgmOn = true;
                        bgmCheckbox.setSelected(bgmOn);
                    }
                    bgmVolume = volume;
                }

                AudioChangeListener audioChangeListener = getAudioChangeListener();
                if (audioChangeListener != null) {
                    audioChangeListener.onBgmVolumeChanged(bgmVolume);
                }
                if (audioChangeListeners != null && !audioChangeListeners.isEmpty()) {
                    for (AudioChangeListener listener : audioChangeListeners) {
                        if (listener == null) {
                            continue;
                        }
                        listener.onBgmVolumeChanged(bgmVolume);
                    }
                }
                volumeChanged = true;
            }
        });
        volumeBalanceLayout.findViewById(R.id.volume_title_bar).setOnClickListener(this);
        volumeTitleBarBack = volumeBalanceLayout.findViewById(R.id.volume_title_bar_back);
        volumeTitleBarBack.setOnClickListener(this);
        volumeTitleBarOk = volumeBalanceLayout.findViewById(R.id.volume_title_bar_ok);
        volumeTitleBarOk.setOnClickListener(this);

        waveformLayout = rootView.findViewById(R.id.layout_waveform_edit);
        waveView = (WaveView) waveformLayout.findViewById(R.id.wave_view);
        // With no local file the wave view gets a fixed range from 0 to 22000 instead of loaded
        // audio.
        if (selectedMusic != null && !TextUtils.isEmpty(selectedMusic.fileUrl)) {
            waveView.loadAudio(selectedMusic.fileUrl, selectedMusic.duration);
        } else {
            TimeRange timeRange = new TimeRange(0L, 22000L);
            waveView.setCurrentRange(timeRange);
        }
        waveView.addListener(new WaveView.WaveListener() {
            @Override
            public void onPositionCommitted(long duration) {
                if (selectedMusic != null) {
                    selectedMusic.duration = duration;
                    MomentVideoPlayer player = MomentEditMusicFragment.this.player != null ? MomentEditMusicFragment.this.player.get() : null;
                    if (player != null) {
                        player.setMusicStartTime((int) duration);
                        player.resumeWithCallback(null);
                    }
                }
                ReportFacade.addItem(82476);
            }

            @Override
            public void onScrollStart() {
                MomentVideoPlayer player = MomentEditMusicFragment.this.player != null ? MomentEditMusicFragment.this.player.get() : null;
                if (player != null) {
                    player.pauseWithCallback(null);
                }
            }
        });
        waveformLayout.findViewById(R.id.waveform_title_bar).setOnClickListener(this);
        titleBarBack = waveformLayout.findViewById(R.id.waveform_title_bar_back);
        titleBarBack.setOnClickListener(this);
        musicNameView = (TextView) waveformLayout.findViewById(R.id.waveform_music_name);
        if (selectedMusic != null) {
            String name = TextUtils.isEmpty(selectedMusic.name) ? getString(R.string.default_music) : selectedMusic.name;
            musicNameView.setText(name);
        }
        SharpPImageView imageIcon1 = (SharpPImageView) waveformLayout.findViewById(R.id.music_play_icon);
        imageIcon1.setSharpPImage(R.raw.music_playing);
        // Guarded because initViews runs on every onCreateView, while only onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Makes musicInfo the selection when it is a different track or only its duration differs. It
     * unchecks the old row (or the first entry for type -2), reloads the waveform, checks the
     * matching row, shows its name and notifies the player's listener. Called on download success
     * and on MusicHolder events.
     */
    private void applyMusic(MomentMusicInfo musicInfo) {
        if (musicInfo != null
                && (selectedMusic == null || !selectedMusic.equals(musicInfo) || selectedMusic.duration != musicInfo.duration)) {
            // Only a different track marks the moment as using custom music; a change in duration
            // alone skips this.
            if (!musicInfo.equals(selectedMusic)) {
                MomentVideoPlayer player = this.player != null ? this.player.get() : null;
                if (player != null) {
                    player.getMomentData().setCustomMusic(true);
                }
            }

            MomentMusicWrapper musicItem = musicRecyclerView.getMusic(selectedIndex);
            if (musicItem != null) {
                musicItem.checked = false;
                musicRecyclerView.getAdapter().notifyItemChanged(selectedIndex);
            } else {
                if (selectedMusic != null && selectedMusic.type == -2) {
                    musicRecyclerView.setFirstSelected(false);
                    musicRecyclerView.getAdapter().notifyItemChanged(0);
                }
            }
            // Reset before searching, so it stays 0 when the new music has no row.
            selectedIndex = 0;
            selectedMusic = musicInfo;
            loadWaveform();
            if (musicInfo.type == -2) {
                musicRecyclerView.setFirstSelected(true);
                musicRecyclerView.getAdapter().notifyItemChanged(0);
            } else {
                int i = 0;
                // Row i of the music list sits at recycler position i + 1, behind the local-music
                // entry.
                for (MomentMusicWrapper item : musicRecyclerView.getMusicList()) {
                    if (item == null) {
                        continue;
                    }
                    if (item.musicInfo != null && selectedMusic != null && item.musicInfo.equals(selectedMusic)) {
                        item.checked = true;
                        selectedIndex = i + 1;
                        musicRecyclerView.getAdapter().notifyItemChanged(selectedIndex);
                        String name = TextUtils.isEmpty(selectedMusic.name) ? getString(R.string.default_music) : selectedMusic.name;
                        musicNameView.setText(name);
                        break;
                    }
                    i++;
                }
            }

            AudioChangeListener audioChangeListener = getAudioChangeListener();
            if (audioChangeListener != null) {
                audioChangeListener.onMusicChanged(selectedMusic);
                MomentVideoPlayer player = this.player != null ? this.player.get() : null;
                if (player != null) {
                    player.getMomentData().setCustomMusic(true);
                }
            }
        }
    }

    /**
     * Only sets the field. initViews reads it when building the views; later changes to the views
     * go through applyMusic.
     */
    public void setSelectedMusic(MomentMusicInfo selectedMusic) {
        this.selectedMusic = selectedMusic;
    }

    @Override
    public void onClick(View v) {
        // Close and ok post IndexHolder events with distinct codes; the view checks below then
        // compare by identity, and these two views match none of them.
        int viewID = v.getId();
        if (viewID == R.id.iv_close) {
            EventBus.getDefault().post(new IndexHolder(1006));
        } else if (viewID == R.id.iv_ok) {
            EventBus.getDefault().post(new IndexHolder(1005));
        }

        if (v == allMusicButton) {
            // The full catalogue dialog gets a copy of the selection and pauses playback, which
            // restarts when the dialog is dismissed.
            final MomentMusicDialog dialog = new MomentMusicDialog();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MomentVideoPlayer player = MomentEditMusicFragment.this.player != null ? MomentEditMusicFragment.this.player.get() : null;
                    if (player != null) {
                        player.restartPlaybackWithCallback(null);
                    }
                }
            });
            if (selectedMusic != null) {
                dialog.setMusicInfo(new MomentMusicInfo(selectedMusic));
            }
            dialog.show(getFragmentManager(), "allMusic");
            MomentVideoPlayer player = this.player != null ? this.player.get() : null;
            if (player != null) {
                player.pauseWithCallback(null);
            }
            ReportFacade.addItem(82845);
        } else if (v == videoVoiceLayout) {
            if (!videoCheckbox.isEnabled()) {
                return;
            }
            // Turning off saves the current level in lastVideoVolume, and turning on restores it.
            // Example: at 0.5, off then on returns to 0.5.
            if (videoVoiceOn) {
                videoCheckbox.setSelected(false);
                videoVoiceOn = false;
                lastVideoVolume = videoVolume;
                videoVolume = 0;
            } else {
                videoCheckbox.setSelected(true);
                videoVoiceOn = true;
                videoVolume = lastVideoVolume;
            }
            videoVolumeBar.setVolume(videoVolume);
            AudioChangeListener audioChangeListener = getAudioChangeListener();
            if (audioChangeListener != null) {
                audioChangeListener.onVideoVolumeChanged(videoVolume);
            }
            if (audioChangeListeners != null && !audioChangeListeners.isEmpty()) {
                for (AudioChangeListener listener : audioChangeListeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onVideoVolumeChanged(videoVolume);
                }
            }
        } else if (v == bgmLayout) {
            // The music toggle follows the same rules, but unlike the video toggle it is never
            // disabled.
            if (bgmOn) {
                bgmCheckbox.setSelected(false);
                bgmOn = false;
                lastBgmVolume = bgmVolume;
                bgmVolume = 0;
            } else {
                bgmCheckbox.setSelected(true);
                bgmOn = true;
                bgmVolume = lastBgmVolume;
            }
            bgmVolumeBar.setVolume(bgmVolume);
            AudioChangeListener audioChangeListener = getAudioChangeListener();
            if (audioChangeListener != null) {
                audioChangeListener.onBgmVolumeChanged(bgmVolume);
            }
            if (audioChangeListeners != null && !audioChangeListeners.isEmpty()) {
                for (AudioChangeListener listener : audioChangeListeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onBgmVolumeChanged(bgmVolume);
                }
            }
        } else if (v == volumeBalanceButton) {
            // Each branch below leaves exactly one of the three panels visible.
            musicLayout.setVisibility(View.GONE);
            volumeBalanceLayout.setVisibility(View.VISIBLE);
            waveformLayout.setVisibility(View.GONE);
        } else if (v == volumeTitleBarBack || v == volumeTitleBarOk) {
            musicLayout.setVisibility(View.VISIBLE);
            volumeBalanceLayout.setVisibility(View.GONE);
            waveformLayout.setVisibility(View.GONE);
            if (volumeChanged) {
                ReportFacade.addItem(82478);
                volumeChanged = false;
            }
        } else if (v == titleBarBack) {
            musicLayout.setVisibility(View.VISIBLE);
            volumeBalanceLayout.setVisibility(View.GONE);
            waveformLayout.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.moment_edit_music_fragment, null);
        // The editor reuses this instance, so the thread quit in onDestroy is started again.
        if (handlerThread == null) {
            initHandlers();
        }
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the polling loop before quitting its thread. Nulling handlerThread is the signal
        // for onCreateView to rebuild the handlers.
        super.onDestroy();
        if (playbackHandler != null) {
            playbackHandler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicHolder holder) {
        if (holder != null) {
            applyMusic(holder.musicInfo);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (volumeBalanceLayout != null) {
                if (volumeBalanceLayout.getVisibility() == View.VISIBLE) {
                    musicLayout.setVisibility(View.VISIBLE);
                    volumeBalanceLayout.setVisibility(View.GONE);
                    waveformLayout.setVisibility(View.GONE);
                    return true;
                }
                if (waveformLayout.getVisibility() == View.VISIBLE) {
                    musicLayout.setVisibility(View.VISIBLE);
                    volumeBalanceLayout.setVisibility(View.GONE);
                    waveformLayout.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPlayerState();
    }

    /**
     * Called on resume to sync with the player. The player's current music becomes the preview
     * row, and the list is rebuilt whenever that changes. The video sound toggle is then
     * re-derived from the clips.
     */
    private void refreshPlayerState() {
        MomentVideoPlayer player = this.player != null ? this.player.get() : null;
        if (player != null) {
            MomentMusicInfo musicInfo = player.getMusicInfo();
            if (musicInfo != null) {
                if (musicInfo.equals(selectedMusic)) {
                    // Reusing the selectedMusic instance keeps duration edits shared between the
                    // preview row and the selection.
                    musicInfo = selectedMusic;
                }
                if (previewMusicItem == null) {
                    previewMusicItem = new MomentMusicWrapper();
                }
                if (!musicInfo.equals(previewMusicItem.musicInfo)) {
                    previewMusicItem.musicInfo = musicInfo;
                    // Passes a copy because updateMusicList clears musicItems before filling it
                    // from its argument.
                    updateMusicList(new ArrayList<>(musicItems));
                }
            } else {
                previewMusicItem = null;
                updateMusicList(new ArrayList<>(musicItems));
            }
        }

        // A video track the user muted keeps its state while audio exists. Otherwise the toggle is
        // recomputed and turned on whenever video clips exist.
        if (hasAudioContent && !videoVoiceOn) {
            return;
        }
        hasAudioContent = hasAudioContent();
        if (hasAudioContent) {
            videoCheckbox.setEnabled(true);
            videoVoiceOn = true;
            videoCheckbox.setSelected(true);
            videoVolumeBar.setIsAjustEnable(true);
        } else {
            videoCheckbox.setEnabled(false);
            videoVoiceOn = false;
            videoCheckbox.setSelected(false);
            videoVolumeBar.setIsAjustEnable(false);
        }
    }

    private void loadWaveform() {
        if (selectedMusic != null && !TextUtils.isEmpty(selectedMusic.fileUrl)) {
            waveView.loadAudio(selectedMusic.fileUrl, selectedMusic.duration);
        }
    }

    /**
     * The player's own listener, or null while the player is unavailable.
     */
    private AudioChangeListener getAudioChangeListener() {
        MomentVideoPlayer player = this.player != null ? this.player.get() : null;
        if (player != null) {
            return player.getAudioChangedListener();
        }
        return null;
    }

    /**
     * True when a non-null content item with its selected flag clear holds a video. Any exception,
     * such as a missing player, yields false.
     */
    private boolean hasAudioContent() {
        try {
            List<ContentInfo> data = player.get().getDirector().getContents();
            if (data != null && !data.isEmpty()) {
                for (ContentInfo contentInfo : data) {
                    if (contentInfo == null || contentInfo.selected) {
                        continue;
                    }
                    ImageInfo info = contentInfo.getImageInfo();
                    if (info != null && ImageInfoUtils.isVideo(info)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initMusicListener();
    }

    /**
     * Registers for the music catalogue. Only the first category is used: its items are converted
     * with MusicUtils and passed to updateMusicList. An empty result sets emptyMusicList, so a
     * later network event retries.
     */
    public void initMusicListener() {
        musicListCallback = new MusicDataManager.MusicListCallback(1) {
            @Override
            public void onAlbumsReady(List<MusicCategory> categories, int total) {
                if (categories == null || categories.isEmpty() || categories.get(0) == null) {
                    emptyMusicList = true;
                    return;
                }
                if (categories != null && !categories.isEmpty()) {
                    MusicCategory category = categories.get(0);
                    if (category != null) {
                        emptyMusicList = false;
                        currentCategory = category;
                        List<MusicItem> items = category.items;
                        if (items != null && !items.isEmpty()) {
                            List<MomentMusicWrapper> wrappers = new ArrayList<>(items.size());
                            for (MusicItem item : items) {
                                MomentMusicWrapper musicinfo = MusicUtils.toMusicItem(item);
                                if (musicinfo != null) {
                                    wrappers.add(musicinfo);
                                }
                            }
                            updateMusicList(wrappers);
                        }
                    }
                }
            }
        };
        MusicDataManager.getInstance().registerListCallback(musicListCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaEvent event) {
        if (event == null) {
            return;
        }
        // Events reporting no network are ignored. Otherwise the catalogue is requested again, but
        // only if the last result was empty.
        if (event.mediaInfo == NetworkUtils.NetworkType2.NONE) {
            return;
        }
        if (emptyMusicList) {
            MusicDataManager.getInstance().registerListCallback(musicListCallback);
        }
    }

    /**
     * Receives mix and track changes; the fragment calls both the player's listener and the
     * entries in audioChangeListeners.
     */
    public static interface AudioChangeListener {
        void onVideoVolumeChanged(float volume);

        void onBgmVolumeChanged(float volume);

        void onMusicChanged(MomentMusicInfo music);
    }
}
