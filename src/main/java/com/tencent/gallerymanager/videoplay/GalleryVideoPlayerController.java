package com.tencent.gallerymanager.videoplay;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayer;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayerController;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Controls of the gallery's video player: a top bar with the title, and a bottom bar with
 * play/pause, the position, a seek bar and the length. The screen pads the two bars itself
 * (topBarLayout, bottomBarLayout). A tap on the video shows or hides both bars.
 */
public class GalleryVideoPlayerController extends NiceVideoPlayerController {
    public final LinearLayout topBarLayout;
    public final LinearLayout bottomBarLayout;
    private final TextView titleView;
    private final TextView playButton;
    private final TextView positionView;
    private final TextView lengthView;
    private final SeekBar seekBar;
    private boolean seeking;

    public GalleryVideoPlayerController(Context context) {
        super(context);
        topBarLayout = new LinearLayout(context);
        topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        topBarLayout.setBackgroundColor(0x80000000);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        topBarLayout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(topBarLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomBarLayout = new LinearLayout(context);
        bottomBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomBarLayout.setGravity(Gravity.CENTER_VERTICAL);
        bottomBarLayout.setBackgroundColor(0x80000000);
        playButton = new TextView(context);
        playButton.setTextColor(Color.WHITE);
        playButton.setText("\u25B6");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        positionView = new TextView(context);
        positionView.setTextColor(Color.WHITE);
        seekBar = new SeekBar(context);
        lengthView = new TextView(context);
        lengthView.setTextColor(Color.WHITE);
        bottomBarLayout.addView(playButton);
        bottomBarLayout.addView(positionView);
        bottomBarLayout.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bottomBarLayout.addView(lengthView);
        addView(bottomBarLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                if (videoPlayer != null && videoPlayer.getDuration() > 0) {
                    videoPlayer.seekTo(videoPlayer.getDuration() * bar.getProgress() / bar.getMax());
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = topBarLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                topBarLayout.setVisibility(visibility);
                bottomBarLayout.setVisibility(visibility);
            }
        });
    }

    private void togglePlay() {
        if (videoPlayer == null) {
            return;
        }
        if (videoPlayer.isPlaying() || videoPlayer.isBufferingPlaying()) {
            videoPlayer.pause();
        } else if (videoPlayer.isPaused() || videoPlayer.isBufferingPaused()) {
            videoPlayer.restart();
        } else if (videoPlayer.isCompleted()) {
            videoPlayer.seekTo(0);
            videoPlayer.restart();
        } else if (videoPlayer.isIdle()) {
            videoPlayer.start();
        }
    }

    /**
     * Player events for subclasses. The player reports an error without its codes, so an error
     * comes here as (MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_SYSTEM), the pair the platform player gives
     * for a file it can't play.
     */
    protected void onPlayerEvent(IMediaPlayer player, int what, int extra) {
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setImage(int resId) {
    }

    @Override
    public void setLength(long length) {
        lengthView.setText(formatTime(length));
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case NiceVideoPlayer.STATE_PLAYING:
            case NiceVideoPlayer.STATE_BUFFERING_PLAYING:
                playButton.setText("\u275A\u275A");
                break;
            case NiceVideoPlayer.STATE_PREPARED:
                if (videoPlayer != null) {
                    setLength(videoPlayer.getDuration());
                }
                playButton.setText("\u25B6");
                break;
            case NiceVideoPlayer.STATE_ERROR:
                playButton.setText("\u25B6");
                onPlayerEvent(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_SYSTEM);
                break;
            default:
                playButton.setText("\u25B6");
                break;
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
    }

    @Override
    protected void reset() {
        seekBar.setProgress(0);
        positionView.setText(formatTime(0));
        playButton.setText("\u25B6");
    }

    @Override
    protected void updateProgress() {
        if (videoPlayer == null || seeking) {
            return;
        }
        long position = videoPlayer.getCurrentPosition();
        long duration = videoPlayer.getDuration();
        positionView.setText(formatTime(position));
        if (duration > 0) {
            seekBar.setProgress((int) (seekBar.getMax() * position / duration));
        }
    }

    @Override
    protected void showChangePosition(long duration, int newPositionProgress) {
        seekBar.setProgress(newPositionProgress);
        positionView.setText(formatTime(duration * newPositionProgress / 100));
    }

    @Override
    protected void hideChangePosition() {
    }

    @Override
    protected void showChangeVolume(int newVolumeProgress) {
    }

    @Override
    protected void hideChangeVolume() {
    }

    @Override
    protected void showChangeBrightness(int newBrightnessProgress) {
    }

    @Override
    protected void hideChangeBrightness() {
    }

    private static String formatTime(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
