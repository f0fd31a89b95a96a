/*
 * Shows one music choice in a list and sets its status icon, disk image, animated playing
 * indicator and two action buttons from the wrapper's downloadFailed, playing and checked flags.
 * The constructor builds one rotation animation, and bind reuses it for the status icon in the
 * playing state. Taps on the row root and on the edit and use buttons all go to the same
 * ViewClickCallback with the layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.model.MomentMusicWrapper;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.sharpP.SharpPImageView;

public class MusicItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private TextView nameView;
    private TextView artistView;
    private ImageView statusView;
    private View diskView;
    private SharpPImageView playingView;
    private Button editButton;
    private Button useButton;
    /**
     * One instance, built in the constructor and reused by every bind of this holder.
     */
    private Animation rotateAnimation;

    private ViewClickCallback clickListener;

    public MusicItemHolder(View root, ViewClickCallback clickListener)
    {
        super(root);
        this.clickListener = clickListener;
        nameView = root.findViewById(R.id.tv_music_name);
        artistView = root.findViewById(R.id.tv_artist_name);
        statusView = root.findViewById(R.id.iv_status);
        diskView = root.findViewById(R.id.iv_disk);
        playingView = root.findViewById(R.id.siv_playing);

        editButton = root.findViewById(R.id.btn_moment_music_item_edit);
        editButton.setOnClickListener(this);
        useButton = root.findViewById(R.id.btn_moment_music_item_use);
        useButton.setOnClickListener(this);

        // The pivot is given in absolute pixels at half the status radius dimension on both axes,
        // so a 48 px dimension puts it at (24, 24). The linear interpolator, infinite restart and
        // 3000 ms duration make one full turn every three seconds at constant speed.
        rotateAnimation = new RotateAnimation(0f, 360f, GalleryActionUtils
                .getDimensionPixelSizeSafe(R.dimen.moment_music_status_radius) / 2, GalleryActionUtils
                .getDimensionPixelSizeSafe(R.dimen.moment_music_status_radius) / 2);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(3000);

        // The row root and the edit and use buttons all use this holder as their listener.
        root.findViewById(R.id.holder_music_item_root).setOnClickListener(this);
    }

    /**
     * States are checked in a fixed order: downloadFailed, then playing, then checked, then idle. A null
     * wrapper or null musicInfo leaves every view unchanged.
     */
    public void bind(MomentMusicWrapper pair)
    {
        if (pair != null)
        {
            MomentMusicInfo info = pair.musicInfo;
            if (info != null)
            {

                nameView.setText(info.name);
                nameView.setSelected(pair.checked);
                // The artist line is filled from the coverUrl field of musicInfo, with a fixed
                // fallback text when that field is empty.
                String artistName = pair.musicInfo.coverUrl;
                if (TextUtils.isEmpty(artistName))
                {
                    artistName = "未知";
                }
                artistView.setText(artistName);
                // The downloadFailed and playing branches hide these buttons again, so only a checked row
                // that is neither downloadFailed nor playing shows them.
                useButton.setVisibility(pair.checked ? View.VISIBLE : View.GONE);
                editButton.setVisibility(pair.checked ? View.VISIBLE : View.GONE);
                if (pair.downloadFailed)
                {
                    // Download failed: a static gray status icon, the unselected disk, no playing
                    // indicator and no buttons.
                    statusView.setImageResource(R.mipmap.tab_icon_zhuan_gray);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.clearAnimation();

                    diskView.setSelected(false);
                    diskView.clearAnimation();
                    diskView.setVisibility(View.VISIBLE);

                    // The indicator is paused only if it is running, and is then hidden.
                    if (playingView.isPlaying()) playingView.pauseAt(-1);
                    playingView.setVisibility(View.GONE);
                    useButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                }
                else if (pair.playing)
                {
                    // Playing: the status icon spins with the shared rotation, while the playing
                    // indicator and both buttons stay hidden.
                    statusView.setImageResource(R.mipmap.loading_purple_left);
                    statusView.startAnimation(rotateAnimation);
                    statusView.setVisibility(View.VISIBLE);
                    // startNow sets the animation's start time to the current moment so the spin
                    // begins at once.
                    rotateAnimation.startNow();

                    diskView.setSelected(false);
                    diskView.clearAnimation();
                    diskView.setVisibility(View.VISIBLE);

                    if (playingView.isPlaying()) playingView.pauseAt(-1);
                    playingView.setVisibility(View.GONE);

                    useButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);

                }
                else if (pair.checked)
                {
                    // Checked: the status icon and disk become INVISIBLE, keeping their space, and
                    // the animated indicator shows in their place.
                    statusView.clearAnimation();
                    statusView.setVisibility(View.INVISIBLE);

                    diskView.setVisibility(View.INVISIBLE);

                    playingView.setVisibility(View.VISIBLE);
                    // The image is set again on every bind in this state, and playback is resumed
                    // only when it is not already running.
                    playingView.setSharpPImage(R.raw.music_playing);
                    if (!playingView.isPlaying())
                    {
                        playingView.resume();
                    }
                }
                else
                {
                    // Idle: the status image is cleared and hidden, the disk is shown unselected,
                    // and the indicator is stopped and removed.
                    statusView.setImageDrawable(null);
                    statusView.clearAnimation();
                    statusView.setVisibility(View.INVISIBLE);

                    diskView.setSelected(false);
                    diskView.clearAnimation();
                    diskView.setVisibility(View.VISIBLE);

                    if (playingView.isPlaying()) playingView.pauseAt(-1);
                    playingView.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // The view passed on is the one tapped, so the callback can tell the edit and use buttons
        // apart from the row itself.
        if (clickListener != null) clickListener.onItemClick(v, getLayoutPosition());
    }

}
