/*
 * Horizontal list of music choices for moment editing, where position 0 is a local-music entry and
 * each later position p shows musicList entry p - 1. setMusicList replaces the list and refreshes
 * the adapter. Each row's status (playing, download failed, checked) is read from flags on its
 * MomentMusicWrapper at bind time, and all playing rows share one endless rotation. Clicks report
 * the raw layout position to MusicClickListener, so 0 means local music, and getMusic turns any
 * other position into its list entry.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.MomentMusicWrapper;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.ui.view.EdgeSpacingDecoration;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class MomentEditMusicRecyclerView extends RecyclerView {

    /**
     * Holds the list rows only, without the local entry; setMusicList locks on it while replacing
     * its contents.
     */
    private List<MomentMusicWrapper> musicList;
    /**
     * Read only in onBindViewHolder for row 0, so a change shows after that row is bound again.
     */
    private boolean firstSelected = false;
    private MusicAdapter adapter;
    private MusicClickListener itemClickListener;
    private LinearLayoutManager layoutManager;
    /**
     * Twenty placeholder icons, cycled by getMicIcon.
     */
    private int[] micIcons = new int[]{R.mipmap.mic_pic_0, R.mipmap.mic_pic_1, R.mipmap.mic_pic_2, R.mipmap.mic_pic_3, R.mipmap.mic_pic_4,
            R.mipmap.mic_pic_5, R.mipmap.mic_pic_6, R.mipmap.mic_pic_7, R.mipmap.mic_pic_8, R.mipmap.mic_pic_9,
            R.mipmap.mic_pic_10, R.mipmap.mic_pic_11, R.mipmap.mic_pic_12, R.mipmap.mic_pic_13, R.mipmap.mic_pic_14,
            R.mipmap.mic_pic_15, R.mipmap.mic_pic_16, R.mipmap.mic_pic_17, R.mipmap.mic_pic_18, R.mipmap.mic_pic_19};
    /**
     * One instance shared by every playing row.
     */
    private Animation rotateAnimation;
    private Context context;

    /**
     * Maps position 1 to index 0 and wraps every 20 rows, so position 21 also gets index 0.
     * Position 0 would give index -1, so callers pass only positions of 1 or more, as
     * onBindViewHolder does.
     */
    private int getMicIcon(int pos) {
        pos -= 1;
        int index = (pos) % 20;
        return micIcons[index];
    }

    public MomentEditMusicRecyclerView(Context context) {
        this(context, null);
    }

    public MomentEditMusicRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        musicList = new ArrayList<>();

        adapter = new MusicAdapter();
        setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        //15dp spacing
        int spacing = GalleryActionUtils.dpToPxNoActivity(15f);
        EdgeSpacingDecoration decoration = new EdgeSpacingDecoration(spacing,0,0,0);
        addItemDecoration(decoration);

        // Pivots 10dp from the view's top-left corner in each axis; one turn takes 3000 ms and
        // repeats without end.
        rotateAnimation = new RotateAnimation(0, 360, GalleryActionUtils.dpToPxNoActivity(20f) / 2, GalleryActionUtils.dpToPxNoActivity(20f) / 2);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(3000);
    }

    public List<MomentMusicWrapper> getMusicList() {
        // Returns a copy, so callers cannot change the list the adapter reads.
        return new ArrayList<>(musicList);
    }

    /**
     * Valid positions are 1 to musicList.size(); position 0 (local music) and out-of-range
     * positions return null.
     */
    public MomentMusicWrapper getMusic(int position) {
        MomentMusicWrapper wrapper = null;
        if (position > 0 && position < adapter.getItemCount()) {
            //since first item is link to local music
            wrapper = musicList.get(position - 1);
        }
        return wrapper;
    }

    public void setFirstSelected(boolean label) {
        firstSelected = label;
    }

    public void setMusicList(List<MomentMusicWrapper> musicData) {
        // A null or empty input leaves the list empty, showing only the local-music entry. Off the
        // UI thread, the list change and its notify are posted to the UI thread together.
        final List<MomentMusicWrapper> data = new ArrayList<>();
        if (musicData != null && !musicData.isEmpty()) {
            data.addAll(musicData);
        }
        Runnable apply = new Runnable() {
            @Override
            public void run() {
                synchronized (musicList) {
                    musicList.clear();
                    musicList.addAll(data);
                }
                adapter.notifyDataSetChanged();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            apply.run();
        } else {
            post(apply);
        }
    }

    private class MusicAdapter extends Adapter<MusicViewHolder> {
        @Override
        public int getItemCount() {
            // One extra row for the local-music entry at position 0.
            return musicList.size() + 1;
        }

        @Override
        public void onBindViewHolder(MusicViewHolder holder, int position) {
            if (position == 0) {
                //localmusic
                holder.setIcon(GalleryActionUtils.getDrawableRes(R.mipmap.icon_local_music));
                holder.setName(GalleryActionUtils.getStringRes(R.string.local_music));
                holder.statusLayout.setVisibility(View.INVISIBLE);
                if (firstSelected) {
                    holder.statusLayout.setVisibility(View.VISIBLE);
                    holder.editView.setVisibility(View.GONE);
                    holder.loadingView.setVisibility(View.GONE);
                    // Holders are recycled, so a holder that last showed a playing row must have
                    // its rotation cleared here.
                    holder.loadingView.clearAnimation();
                } else {
                    holder.statusLayout.setVisibility(View.GONE);
                    holder.loadingView.clearAnimation();
                }
            } else {
                MomentMusicWrapper musicWrapper = getMusic(position);
                if (musicWrapper != null && musicWrapper.musicInfo != null) {
                    // The numbered placeholder is set first; a non-empty title is then loaded as
                    // an image URL over it.
                    holder.setIcon(GalleryActionUtils.getDrawableRes(getMicIcon(position)));
                    if (!TextUtils.isEmpty(musicWrapper.title)) {
                        holder.loadIcon(musicWrapper.title);
                    }
                    holder.setName(TextUtils.isEmpty(musicWrapper.musicInfo.name) ? GalleryActionUtils.getStringRes(R.string.default_music) : musicWrapper.musicInfo.name);
                    // Status order: playing (spinning), then downloadFailed, then checked (edit button). A
                    // row matching none hides the status area.
                    if (musicWrapper.playing) {
                        holder.statusLayout.setVisibility(VISIBLE);
                        holder.editView.setVisibility(View.GONE);
                        holder.loadingView.setVisibility(VISIBLE);
                        holder.loadingView.setImageResource(R.mipmap.loading_purple_left);
                        holder.loadingView.startAnimation(rotateAnimation);
                    } else if (musicWrapper.downloadFailed) {
                        holder.statusLayout.setVisibility(VISIBLE);
                        holder.editView.setVisibility(View.GONE);
                        holder.loadingView.setVisibility(VISIBLE);
                        holder.loadingView.setImageResource(R.mipmap.tab_icon_zhuan_gray);
                        holder.loadingView.clearAnimation();
                    } else if (musicWrapper.checked) {
                        holder.statusLayout.setVisibility(VISIBLE);
                        holder.editView.setVisibility(VISIBLE);
                        holder.loadingView.setVisibility(View.GONE);
                        holder.loadingView.clearAnimation();
                    } else {
                        holder.statusLayout.setVisibility(View.GONE);
                        // Clearing the animation here stops a recycled holder from spinning on a
                        // row with no status.
                        holder.loadingView.clearAnimation();
                    }
                }
            }
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.moment_edit_music_frag_music_item, null);
            return new MusicViewHolder(v);
        }
    }

    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView iconView;
        private TextView nameView;
        private View statusLayout;
        private View editView;
        private View itemRoot;
        private ImageView loadingView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            if (itemView == null) return;
            itemRoot = itemView;
            iconView = (CircleImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            statusLayout = itemView.findViewById(R.id.status_layout);
            // Both views live inside statusLayout, so hiding statusLayout hides both of them.
            editView = statusLayout.findViewById(R.id.edit_view);
            loadingView = (ImageView) statusLayout.findViewById(R.id.loading_view);
            itemView.setOnClickListener(this);
        }


        public void loadIcon(String url) {
            // Loads only when the network is connected; offline, the placeholder icon stays.
            if (!TextUtils.isEmpty(url) && NetworkUtils.isNetConnected(AppContextHolder.context)) {
                Glide.with(itemRoot).load(url).into(iconView);
            }
        }

        public void setIcon(Drawable icon) {
            iconView.setImageDrawable(icon);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        @Override
        public void onClick(View v) {
            // This is the layout position, which can briefly differ from the adapter position
            // while updates are pending.
            int pos = getLayoutPosition();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(pos);
            }
        }
    }

    public void setOnItemClickListener(MusicClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The position passed counts the local-music row as 0.
     */
    public static interface MusicClickListener {
        void onItemClick(int position);
    }
}
