/*
 * Bottom-sheet dialog that plays a music file in a loop from a chosen start offset and lets the
 * user move that offset on a waveform. setMusicInfo supplies the path and offset that
 * onViewCreated uses to load the waveform, start a handler thread and prepare a MediaPlayer, whose
 * prepared and completion events both restart playback from startPosition. A handler on that
 * thread polls the player every 100 ms and pushes the current position into the waveform view, so
 * mediaPlayer is shared between threads under playerLock. Confirm writes the chosen offset back
 * into the info's duration field and passes the info to the callback.
 */
package com.tencent.gallerymanager.ui.main.moment.music.audioedit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDownloadCallback;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.sharpP.SharpPImageView;

import java.io.IOException;

public class MusicEditDialog extends BottomSheetDialogFragment {
    private WaveView waveView;
    private View rootView;
    private TextView cancelButton;
    private TextView confirmButton;
    private MediaPlayer mediaPlayer;
    private String musicPath;
    private MomentMusicInfo musicInfo;
    private BottomSheetBehavior behavior;
    private MusicDownloadCallback callback;

    private HandlerThread playbackThread;
    private Handler handler;
    /**
     * Guards mediaPlayer, which both the main thread and the polling handler thread touch; each
     * use checks for null inside the lock because releasePlayer may already have cleared it.
     */
    private Object playerLock = new Object();
    /**
     * Playback start offset passed to MediaPlayer.seekTo in milliseconds; it is seeded from the
     * info's duration and replaced on each committed waveform drag.
     */
    private long startPosition;
    private String musicName;
    private TextView nameView;
    private SharpPImageView playIcon;
    /**
     * Set by every committed drag and cleared when confirm sends its report, so confirm reports a
     * changed offset at most once until the next drag.
     */
    private boolean hasSeeked = false;

    private void startPlaybackThread() {
        playbackThread = ThreadPoolManager.getInstance().newHandlerThread("audio_status_handler_thread");
        playbackThread.start();
        handler = new Handler(playbackThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 is the position poll: while the player is playing it updates the
                // waveform's selected end and reschedules itself 100 ms later. Once playback stops
                // it no longer reschedules, and the next startPlayback sends a new message.
                if (msg.what == 1) {
                    synchronized (playerLock) {
                        try {
                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    int ms = mediaPlayer.getCurrentPosition();
                                    if (waveView != null) {
                                        waveView.setSelectedEnd(ms);
                                    }
                                    handler.sendEmptyMessageDelayed(1, 100);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    private void initViews() {
        nameView = (TextView) rootView.findViewById(R.id.current_music_name);
        nameView.setText(musicName);
        playIcon = (SharpPImageView) rootView.findViewById(R.id.music_play_icon);
        playIcon.setSharpPImage(R.raw.music_playing);
        waveView = (WaveView) rootView.findViewById(R.id.wave_view);
        waveView.setCurrentRange(new TimeRange(0, 22000L));
        waveView.addListener(new WaveView.WaveListener() {
            @Override
            public void onPositionCommitted(long newPosition) {
                // A committed drag restarts playback from the new offset, which also restarts the
                // position poll.
                startPosition = newPosition;
                startPlayback();
                hasSeeked = true;
                ReportFacade.addItem(82476);
            }

            @Override
            public void onScrollStart() {
                // Playback pauses on scroll start only when a callback has been set.
                if (null != callback) {
                    pausePlayback();
                }
            }
        });
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton = (TextView) rootView.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // musicInfo is written only when a callback is set; the chosen offset travels back
                // in its duration field.
                if (null != callback) {
                    musicInfo.duration = startPosition;
                    callback.onSuccess(musicInfo);
                    if (hasSeeked) {
                        ReportFacade.addItem(82477);
                        hasSeeked = false;
                    }
                }
            }
        });
    }

    /**
     * Running total of play time in uptime milliseconds, added to on each pause; playStartTime is
     * -1 while no play span is open. Example: a start at 1000 and a pause at 4500 add 3500.
     */
    private long playedMillis = 0;
    private long playStartTime = -1;

    private void pausePlayback() {
        if (playStartTime > 0) {
            playedMillis += (SystemClock.uptimeMillis() - playStartTime);
            playStartTime = -1;
        }
        synchronized (playerLock) {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startPlayback() {
        // Opens a play span before touching the player. The seek to startPosition makes every
        // start, including loop restarts and resumes, begin at the chosen offset rather than where
        // playback stopped.
        playStartTime = SystemClock.uptimeMillis();
        synchronized (playerLock) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo((int) startPosition);
                    mediaPlayer.start();
                    // Posts to handler, which startPlaybackThread creates in onViewCreated before
                    // preparePlayer runs and before onResume can call this method.
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadWaveform() {
        if (!TextUtils.isEmpty(musicPath)) {
            waveView.loadAudio(musicPath, startPosition);
        }
    }

    private void preparePlayer() {
        synchronized (playerLock) {
            if (mediaPlayer != null) {
                // Reset returns an existing player to the idle state that setDataSource needs.
                mediaPlayer.reset();
            } else {
                mediaPlayer = new MediaPlayer();
            }
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(musicPath);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        startPlayback();
                    }
                });

                // Completion restarts from the chosen offset, so the selection loops until the
                // dialog pauses or is destroyed.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        startPlayback();
                    }
                });

                // Preparation runs asynchronously and playback begins only in onPrepared; an
                // IOException from setDataSource leaves the player unprepared and silent.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void releasePlayer() {
        synchronized (playerLock) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                    // Nulling the field lets the poll, pause and start paths see that the player
                    // is gone.
                    mediaPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setTitle(String name) {
        // The name is stored so that initViews can apply it when the view does not exist yet.
        musicName = name;
        if (null != nameView) {
            nameView.setText(name);
        }
    }

    public void setMusicInfo(MomentMusicInfo info) {
        if (info != null) {
            musicInfo = info;
            musicInfo.isOnline();
            setTitle(musicInfo.name);
            String fileUrl = musicInfo.fileUrl;
            long duration = musicInfo.duration;
            // An empty fileUrl keeps any previously set path.
            if (!TextUtils.isEmpty(fileUrl)) {
                musicPath = fileUrl;
            }
            // The info's duration field is used as the playback start offset.
            startPosition = duration;
        }
    }

    public void setCallback(MusicDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog dialog1 = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) dialog1.findViewById(R.id.design_bottom_sheet);
                behavior = BottomSheetBehavior.from(bottomSheet);
                // -1 is BottomSheetBehavior.PEEK_HEIGHT_AUTO, which lets the sheet choose its
                // collapsed height.
                behavior.setPeekHeight(-1);
            }
        });
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bottom_dialog_fragment_moment_music_edit, null);
        // The fully transparent window background leaves only the inflated layout's own background
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (playbackThread != null) {
            // Quitting the looper drops any queued poll messages.
            playbackThread.quit();
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs on every dismissal while a callback is set, including the one that confirm
        // triggers.
        if (null != callback) {
            callback.onFailure();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart is reported here as well as in onViewCreated, so the first show reports it
        // twice.
        if (null != callback) {
            callback.onStart();
        }
        startPlayback();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadWaveform();
        if (null != callback) {
            callback.onStart();
        }
        // startPlaybackThread must run before preparePlayer, because onPrepared calls
        // startPlayback, which posts to handler.
        startPlaybackThread();
        preparePlayer();
    }
}
