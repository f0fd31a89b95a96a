/*
 * Shows songs found on the device in a bottom sheet, previews the one the user taps and hands the
 * final pick to other screens as a MusicHolder event on EventBus. onViewCreated builds the list,
 * then scanLocalMusic queries MediaStore on a pool thread, fills musicList and posts back to the
 * UI thread to refresh the adapter and the loading, empty or list state. Row taps move the checked
 * flag and restart a preview through one MediaPlayer, whose every create, reset, pause, start and
 * release runs under playerLock. The use button posts the selection; the edit button opens
 * MusicEditDialog, whose callback either posts the edited music or resumes the preview.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.model.MomentMusicWrapper;
import com.tencent.gallerymanager.ui.adapter.MomentMusicAdapter;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.moment.data.MusicHolder;
import com.tencent.gallerymanager.ui.main.moment.music.audioedit.MusicEditDialog;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MomentLocalMusicDialog extends BottomSheetDialogFragment {
    private final static String TAG = MomentLocalMusicDialog.class.getSimpleName();

    private View rootView;
    /**
     * Guards mediaPlayer, which is reached both from the UI thread and from the scan thread when a
     * scanned file matches the incoming selection.
     */
    private Object playerLock = new Object();

    private DialogInterface.OnDismissListener dismissListener;

    private View hideView;
    private RecyclerView musicRecyclerView;
    private MomentMusicAdapter musicAdapter;
    private CustomLoadingView loadingView;
    private View statusLayout;
    private View emptyView;
    /**
     * Created lazily by prepareAudio and set back to null by releasePlayer, so each user of it
     * checks for null first.
     */
    private MediaPlayer mediaPlayer;

    private MomentMusicInfo selectedMusic; // 手机存储的音乐
    /**
     * Stays -1 until a row is tapped or the scan finds a file whose path matches the incoming
     * local selection.
     */
    private int selectedIndex = -1;  // 选中的音乐
    private ArrayList<MomentMusicWrapper> musicList = new ArrayList<>();  // 音乐 列表数据
    /**
     * scanning stops a second scan from starting while one runs; scanned switches updateViewState
     * from the loading state to the list or empty state.
     */
    private boolean scanning = false;
    private boolean scanned = false;

    /**
     * Acts only when the dialog is the ViewPagerBottomSheetDialog built in onCreateDialog; the
     * edit flow uses it to restore the sheet when editing fails.
     */
    private void cancelCollapsed() {
        Dialog dialog = getDialog();
        if (dialog instanceof ViewPagerBottomSheetDialog) {
            ((ViewPagerBottomSheetDialog) dialog).cancelCollapsedState();
        }
    }

    /**
     * Collapses the sheet while MusicEditDialog is shown over it.
     */
    private void setCollapsed() {
        Dialog dialog = getDialog();
        if (dialog instanceof ViewPagerBottomSheetDialog) {
            ((ViewPagerBottomSheetDialog) dialog).setCollapsedState();
        }
    }

    /**
     * Needs rootView from onCreateView. The adapter is given the same musicList the scan fills,
     * and updateViewState at the end shows the loading state because scanned is still false.
     */
    private void initViews() {
        hideView = rootView.findViewById(R.id.layout_hide);
        hideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // recyclerview 设置
        musicRecyclerView = rootView.findViewById(R.id.rv_music_list);
        LinearLayoutManager tabManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        musicRecyclerView.setLayoutManager(tabManager);
        musicAdapter = new MomentMusicAdapter();
        musicAdapter.setItems(musicList);
        musicAdapter.setItemListener(itemClickListener);
        musicRecyclerView.setAdapter(musicAdapter);
        musicRecyclerView.setNestedScrollingEnabled(false);

        // 底部状态布局
        statusLayout = rootView.findViewById(R.id.status_layout);
        emptyView = statusLayout.findViewById(R.id.empty_view);
        loadingView = statusLayout.findViewById(R.id.loading_view);

        updateViewState();
    }

    /**
     * 点击音乐
     */
    private ViewClickCallback itemClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int position) {
            // One callback serves the row root and its use and edit buttons, told apart by the
            // clicked view's id.
            switch (view.getId()) {
                case R.id.holder_music_item_root:
                    // Tapping the row that is already selected does nothing, so its preview is not
                    // restarted.
                    if (selectedIndex == position) {
                        return;
                    }
                    ReportFacade.addItem(82312);
                    // The old row is unchecked and redrawn first, so it no longer shows as
                    // checked; the null checks skip positions for which the adapter returns no
                    // item.
                    MomentMusicWrapper oldMusic = musicAdapter.getItem(selectedIndex);
                    if (oldMusic != null) {
                        oldMusic.checked = false;
                        musicAdapter.notifyItemChanged(selectedIndex);
                    }
                    MomentMusicWrapper mbi = musicAdapter.getItem(position);
                    if (mbi != null) {
                        selectedMusic = mbi.musicInfo;
                        // Resets the shared player to the new file; sound starts later from the
                        // onPrepared listener, not here.
                        prepareAudioIfAlive();
                        mbi.checked = true;
                        musicAdapter.notifyItemChanged(position);
                    }
                    // Recorded even when the adapter returned no item for this position.
                    selectedIndex = position;
                    ReportFacade.addItem(82265);
                    break;
                // Posts whatever selectedMusic holds, which is the music passed to
                // setSelectedMusic if no row was tapped, then frees the player before dismissing.
                case R.id.btn_moment_music_item_use:
                    EventBus.getDefault().post(new MusicHolder(selectedMusic));
                    ReportFacade.addItem(82524);
                    ReportFacade.addItem(82475);
                    releasePlayer();
                    dismiss();
                    break;
                case R.id.btn_moment_music_item_edit:
                    ReportFacade.addItem(82474);
                    final MusicEditDialog editDialog = new MusicEditDialog();
                    // The sheet is collapsed while the edit dialog is up; onFailure expands it
                    // again.
                    setCollapsed();
                    editDialog.setMusicInfo(selectedMusic);
                    editDialog.show(getFragmentManager(), "dialog");

                    editDialog.setCallback(new MusicDownloadCallback() {
                        @Override
                        public void onStart() {
                            // Editing has begun, so the preview is paused rather than released.
                            pausePlayback();
                        }

                        @Override
                        public void onSuccess(MomentMusicInfo moment) {
                            // A null result is ignored and this dialog stays open.
                            if (moment == null) {
                                return;
                            }
                            // The edited music replaces the selection and is posted just as the
                            // use button would post it.
                            selectedMusic = moment;
                            prepareAudioIfAlive();
                            EventBus.getDefault().post(new MusicHolder(moment));
                            ReportFacade.addItem(82524);
                            releasePlayer();
                            dismiss();
                        }

                        @Override
                        public void onFailure() {
                            // On failure the sheet is expanded and the current player starts again
                            // from the offset startPlayback seeks to.
                            cancelCollapsed();
                            startPlayback();
                        }
                    });
                    break;
            }

        }
    };

    /**
     * Any exception from pause is caught and printed rather than thrown.
     */
    private void pausePlayback() {
        synchronized (playerLock) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips preparing audio once the host activity is finishing or destroyed, or whenever
     * isActivityAlive reports false.
     */
    private void prepareAudioIfAlive() {
        if (!isActivityAlive(getActivity())) {
            return;
        }
        prepareAudio();
    }

    /**
     * Does nothing when no music is selected. Otherwise points the shared player at
     * selectedMusic.fileUrl and prepares it without blocking; playback begins in onPrepared.
     */
    private void prepareAudio() {
        if (this.selectedMusic == null) {
            return;
        }
        synchronized (playerLock) {
            long startTime = System.currentTimeMillis();
            String audioPath = this.selectedMusic.fileUrl;
            // reset returns an existing player to the idle state that setDataSource requires; a
            // new player is built only when none exists.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            } else {
                mediaPlayer = new MediaPlayer();
            }
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        startPlayback();
                    }
                });
                // On completion startPlayback seeks back and starts again, so the preview repeats
                // until it is paused or released.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        startPlayback();
                    }
                });
                // prepareAsync returns at once, so the lock is held while the player is
                // configured, not while the file loads.
                mediaPlayer.prepareAsync();
                String log = "readyAudio time = " + (System.currentTimeMillis() - startTime);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by the use button, the edit success path, onDismiss and onDestroy; once the field is
     * null, repeat calls do nothing.
     */
    private void releasePlayer() {
        synchronized (playerLock) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                    // Clearing the field makes the next prepareAudio build a new player, and turns
                    // pause and start into no-ops until then.
                    mediaPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the activity before taking the lock; any exception from seeking or starting is caught
     * and printed.
     */
    private void startPlayback() {
        if (!isActivityAlive(getActivity())) {
            return;
        }
        synchronized (playerLock) {
            try {
                if (mediaPlayer != null) {
                    // MediaPlayer.seekTo takes milliseconds, and the position used is
                    // selectedMusic.duration, which the scan copies from the incoming selection
                    // onto the matched file.
                    mediaPlayer.seekTo((int) selectedMusic.duration);
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call before the dialog is shown: the scan matches this by fileUrl, and only when its type is
     * -2, to check and scroll to the same row.
     */
    public void setSelectedMusic(MomentMusicInfo musicInfo) {
        this.selectedMusic = musicInfo;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    // 扫描本地音乐
    private void scanLocalMusic() {
        // Does nothing if the activity is gone or a scan is already running; scanning is only
        // cleared after the pool task has finished the query.
        if (!isActivityAlive(getActivity())) {
            return;
        }
        if (scanning) {
            return;
        }
        String timeLog = "start scan:" + SystemClock.uptimeMillis();
        scanning = true;
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                // Keeps rows whose IS_MUSIC column is not 0, sorted by DISPLAY_NAME.
                String selection = MediaStore.Audio.Media.IS_MUSIC + "<>" + 0;
                Cursor cursor = null;
                try {
                    cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, MediaStore.Audio.Media.DISPLAY_NAME);
                    // The list is cleared before refilling, so a later scan replaces rather than
                    // appends.
                    musicList.clear();
                    int count = 0;
                    while (cursor != null && cursor.moveToNext()) {
                        // String.valueOf turns a null MIME type into the text "null", so
                        // toLowerCase cannot throw; only types containing mpeg with a duration of
                        // at least 10,000 ms pass, so a 9,500 ms clip is skipped.
                        String mimeType = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE))).toLowerCase();
                        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                        if (!mimeType.contains("mpeg") || duration < 10 * 1000) {
                            continue;//10s才是一首歌啊
                        }
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        // Rows missing a name or path are dropped without advancing count, so
                        // count equals the index the wrapper will take in musicList.
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(path)) {
                            MomentMusicInfo musicInfo = new MomentMusicInfo();
                            musicInfo.name = name;
                            musicInfo.fileUrl = path;
                            ArrayList<Integer> maType = new ArrayList<>();
                            maType.add(-2);
                            musicInfo.beatPoints = maType;
                            musicInfo.type = -2; // 本地音乐
                            // Each kept file's MD5 is computed here, on the pool thread rather
                            // than the UI thread.
                            musicInfo.md5 = FileHashUtil.getFileMd5(new File(path));
                            MomentMusicWrapper musicWrapper = new MomentMusicWrapper();
                            musicWrapper.musicInfo = musicInfo;
                            // A local incoming selection with the same path checks this row,
                            // records its index, copies over the incoming duration and swaps
                            // selectedMusic for the scanned info before starting the preview; a
                            // match on the third kept file sets selectedIndex to 2.
                            if (selectedMusic != null && selectedMusic.type == -2 && TextUtils.equals(musicWrapper.musicInfo.fileUrl, selectedMusic.fileUrl)) {
                                selectedIndex = count;
                                musicWrapper.checked = true;
                                musicWrapper.musicInfo.duration = selectedMusic.duration;
                                selectedMusic = musicWrapper.musicInfo;
                                prepareAudioIfAlive();
                            }
                            musicList.add(musicWrapper);
                            count++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally, so an exception partway through the rows still closes the
                    // cursor.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Both flags are set whether the query succeeded or threw, so a failed scan shows
                // whatever rows were added, or the empty view.
                scanning = false;
                scanned = true;
                if (musicList == null || musicList.isEmpty()) {
                    ReportFacade.addItem(82523);
                } else {
                    ReportFacade.addItem(82522);
                }
                String TAG = MomentLocalMusicDialog.TAG;
                String log = "end scan:" + SystemClock.uptimeMillis();

                Activity activity = getActivity();
                // Views are touched only on the UI thread and only while the activity is alive;
                // otherwise the results stay in musicList without a refresh.
                if (isActivityAlive(activity)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            musicAdapter.setItems(musicList);
                            musicAdapter.notifyDataSetChanged();
                            // Scrolls to the preselected row only when the index lies inside the
                            // adapter's range.
                            if (selectedIndex >= 0 && selectedIndex < musicAdapter.getItemCount()) {
                                musicRecyclerView.scrollToPosition(selectedIndex);
                            }

                            updateViewState();
                        }
                    });
                }
            }
        });

    }

    /**
     * Picks one of three states: loading while no scan has finished, the empty view after a scan
     * that found nothing, otherwise the list with the status area hidden.
     */
    private void updateViewState() {
        if (!scanned) {
            musicRecyclerView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            loadingView.show();
            emptyView.setVisibility(View.GONE);
        } else {
            if (loadingView.isLoadingVisible()) {
                loadingView.hide();
            }
            if (musicList == null || musicList.isEmpty()) {
                musicRecyclerView.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                musicRecyclerView.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Activity.isDestroyed exists only from API 17, so on older versions this returns false and
     * the scan, prepareAudioIfAlive and startPlayback are all skipped.
     */
    public boolean isActivityAlive(Activity activity) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity != null && !activity.isDestroyed() && !activity.isFinishing());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewPagerBottomSheetDialog dialog = new ViewPagerBottomSheetDialog(getContext());
        // Sheet height is the screen height less 41 dp.
        dialog.setHeight(ScreenUtils.getScreenHeight() - GalleryActionUtils.dpToPxNoActivity(41.0F));
        return dialog;
    }

    /**
     * 添加布局
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.moment_music_local_bottom_dialog_fragment, null);
        // The window background is made transparent so that only the inflated layout's own
        // background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The outside listener hears about the dismiss before the player is released.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview pauses in onPause and restarts in onResume, where the sheet is also
        // expanded.
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        startPlayback();
        Dialog dialog = getDialog();
        if (dialog instanceof ViewPagerBottomSheetDialog) {
            ((ViewPagerBottomSheetDialog) dialog).setExpandedState();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must exist before the scan starts, because its UI-thread step uses musicAdapter
        // and musicRecyclerView.
        initViews();
        scanLocalMusic();
    }
}
