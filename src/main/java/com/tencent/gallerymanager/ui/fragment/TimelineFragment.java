package com.tencent.gallerymanager.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.fragment.base.BaseFragment;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The photos of one view in a grid, newest first: the whole timeline ("view_type" 0) or one
 * folder or media kind ("view_type" 1, path in "view_path"). A tap opens the photo; a long press or
 * the host's edit button starts edit mode, where taps select photos and the host's editor bar
 * deletes or uploads them. The host (a TimelineHost) is told of edit mode, of whether there is
 * anything to edit, and when to hide its bars while scrolling. "key_source" names the host: 1 the
 * main screen, 3 PhotoTimelineActivity.
 */
public class TimelineFragment extends BaseFragment {
    private static final int COLUMNS = 4;

    private int viewType;
    private String viewPath;
    private int keySource;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private final ArrayList<ImageInfo> images = new ArrayList<>();
    private final Set<String> selectedKeys = new HashSet<>();
    private boolean editMode = false;
    private final PhotoGridAdapter adapter = new PhotoGridAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            viewType = args.getInt("view_type", 0);
            viewPath = args.getString("view_path");
            keySource = args.getInt("key_source", 0);
        }
        emptyView = view.findViewById(R.id.timeline_empty_tv);
        recyclerView = view.findViewById(R.id.timeline_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Scrolling down hides the host's bars, scrolling up shows them; not while editing.
                TimelineHost host = getTimelineHost();
                if (host != null && !editMode && dy != 0) {
                    host.setBarsHidden(dy > 0);
                }
            }
        });
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Nothing loaded yet: start the load; its ImageListEvent brings the photos.
        if (ImageManager.getInstance().getImageCount() <= 0) {
            ImageManager.getInstance().startLoad();
        }
        loadImages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Any change to the image list (load done, added, deleted, updated) reloads the grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        if (event != null && isViewAlive()) {
            loadImages();
        }
    }

    private TimelineHost getTimelineHost() {
        return getActivity() instanceof TimelineHost ? (TimelineHost) getActivity() : null;
    }

    /**
     * View type 1 shows the images of viewPath (a folder or an xx_media_type_* kind), any other
     * the whole timeline.
     */
    private void loadImages() {
        String dir = viewType == 1 ? viewPath : "xx_media_type_timeline";
        ArrayList<ImageInfo> list = ImageManager.getInstance().getLocalImages(dir);
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        // Selections of photos that are gone are dropped.
        Set<String> keys = new HashSet<>();
        for (ImageInfo info : images) {
            keys.add(info.getKey());
        }
        selectedKeys.retainAll(keys);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        if (images.isEmpty() && editMode) {
            setEditMode(false);
        }
        TimelineHost host = getTimelineHost();
        if (host != null) {
            host.setEditButtonVisible(!images.isEmpty());
        }
    }

    public int getImageCount() {
        return images.size();
    }

    public boolean isEditMode() {
        return editMode;
    }

    private void setEditMode(boolean on) {
        editMode = on;
        if (!on) {
            selectedKeys.clear();
        }
        adapter.notifyDataSetChanged();
        TimelineHost host = getTimelineHost();
        if (host != null) {
            host.setEditMode(on);
        }
    }

    /**
     * Back to the plain grid: edit mode as given (the hosts pass false), then scrolled to
     * position when it is not negative.
     */
    public void reset(boolean editOn, int position) {
        if (editMode != editOn) {
            setEditMode(editOn);
        }
        if (recyclerView != null && position >= 0 && position < images.size()) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public boolean canEdit() {
        return !images.isEmpty();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in edit mode leaves edit mode and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode) {
            setEditMode(false);
            return true;
        }
        return false;
    }

    /**
     * The host's bar buttons: the edit buttons start edit mode, close leaves it, delete moves
     * the selected photos to recently deleted, upload backs them up to the cloud.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_title_more_btn || id == R.id.photo_editor_button) {
            if (!images.isEmpty()) {
                setEditMode(true);
            }
        } else if (id == R.id.photo_editor_close_button) {
            setEditMode(false);
        } else if (id == R.id.photo_editor_delete_button_thumb) {
            final ArrayList<ImageInfo> selected = getSelectedImages();
            if (!selected.isEmpty()) {
                setEditMode(false);
                // The delete moves files, so it runs off the main thread; its ImageListEvent
                // reloads the grid.
                ThreadPoolManager.getInstance().submitDirect(new Runnable() {
                    @Override
                    public void run() {
                        ImageManager.getInstance().deleteImagesToRecent(selected, null);
                    }
                }, "timeline_delete");
            }
        } else if (id == R.id.photo_editor_upload_button_thumb) {
            ArrayList<ImageInfo> selected = getSelectedImages();
            if (!selected.isEmpty() && getActivity() != null) {
                setEditMode(false);
                UIUtil.uploadImages(getActivity(), new ArrayList<AbsImageInfo>(selected), keySource);
            }
        }
    }

    public ArrayList<ImageInfo> getSelectedImages() {
        ArrayList<ImageInfo> selected = new ArrayList<>();
        for (ImageInfo info : images) {
            if (selectedKeys.contains(info.getKey())) {
                selected.add(info);
            }
        }
        return selected;
    }

    private void onPhotoClick(int position) {
        ImageInfo info = images.get(position);
        if (editMode) {
            if (!selectedKeys.remove(info.getKey())) {
                selectedKeys.add(info.getKey());
            }
            adapter.notifyItemChanged(position);
        } else if (getActivity() != null) {
            BigPhotoActivity.startWithList(getActivity(), info.getKey(), new ArrayList<>(images), 1);
        }
    }

    private void onPhotoLongClick(int position) {
        if (!editMode) {
            setEditMode(true);
        }
        onPhotoClick(position);
    }

    private class PhotoGridAdapter extends RecyclerView.Adapter<PhotoHolder> {
        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline_photo, parent, false);
            return new PhotoHolder(v);
        }

        @Override
        public void onBindViewHolder(final PhotoHolder holder, int position) {
            ImageInfo info = images.get(position);
            Glide.with(TimelineFragment.this).load(info.path).into(holder.thumb);
            holder.selectMark.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.selectMark.setSelected(selectedKeys.contains(info.getKey()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        onPhotoClick(pos);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        onPhotoLongClick(pos);
                    }
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }

    private static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView selectMark;

        PhotoHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.timeline_photo_thumb);
            selectMark = itemView.findViewById(R.id.timeline_photo_select_mark);
        }
    }
}
