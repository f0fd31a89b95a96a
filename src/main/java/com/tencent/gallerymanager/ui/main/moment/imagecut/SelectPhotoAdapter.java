/*
 * Drives a row of numbered slots where the user places chosen photos. mDataList sets how many
 * slots exist and holds a per-slot value that is shown as seconds for videos, while
 * mSelectedImages maps slot positions to the chosen images. addSelectedImage fills the first empty
 * slot and clearSelectedAt empties one, and each then redraws the whole list. Binding shows either
 * the chosen thumbnail with its delete control or the empty slot's 1-based number. Taps on a
 * filled slot's photo or delete view are reported through the listener set with setListener.
 */
package com.tencent.gallerymanager.ui.main.moment.imagecut;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

import java.util.ArrayList;
import java.util.Arrays;

public final class SelectPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ViewClickCallback listener;
    private Context mContext;
    private GlideImageLoader<Object> mImageLoader;
    /**
     * One entry per slot; its size is the item count, and its value feeds the video duration
     * label.
     */
    private final ArrayList<Integer> mDataList;
    // 已选图片，按格子位置存放，空位为 null
    private final SparseArray<AbsImageInfo> mSelectedImages;


    public SelectPhotoAdapter(Context mContenxt, GlideImageLoader<Object> mImageLoader, ArrayList<Integer> mHolderData) {

        this.mContext = mContenxt;
        this.mImageLoader = mImageLoader;
        this.mDataList = mHolderData;
        this. mSelectedImages = new SparseArray<>();
    }

    public final ArrayList<Integer> getDataList() {
            return this.mDataList;
    }

    public final ViewClickCallback getListener() {
        return this.listener;
    }

    // 放入第一个空位，没有空位则追加到末尾
    public final int addSelectedImage(AbsImageInfo imageInfo) {
        // Scans keys 0 to size-1. A cleared slot keeps its key with a null value, so it is found
        // here. With slots A, null, C the image goes to 1 and 1 is returned; with A, B it is
        // appended at 2.
        int size = mSelectedImages.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            AbsImageInfo imageInfoInArray = mSelectedImages.get(i);
            if (imageInfoInArray == null) {
                index = i;
                mSelectedImages.put(i, imageInfo);
                break;
            }
        }
        if (index == -1) {
            index = mSelectedImages.size();
            mSelectedImages.put(index, imageInfo);
        }
        notifyDataSetChanged();
        return index;
    }

    /**
     * Stores null instead of removing the key, so size() does not shrink and addSelectedImage can
     * refill the slot.
     */
    public final void clearSelectedAt(int index) {
        mSelectedImages.put(index, null);
        notifyDataSetChanged();
    }

    /**
     * Counts the non-null images under keys 0 to size-1; for A, null, C this returns 2.
     */
    public final int getSelectedCount() {
        int count = 0;
        int size = mSelectedImages.size();
        for (int i = 0; i < size; i++) {
            AbsImageInfo imageInfoInArray = mSelectedImages.get(i);
            if (imageInfoInArray == null) {
                continue;
            }
            count++;
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        SelectPhotoHolder photoHolder = (SelectPhotoHolder) holder;
        // Reads the slot through getAdapterPosition rather than position. A filled slot shows the
        // pan and delete views and hides the slot number.
        if (mSelectedImages.get(photoHolder.getAdapterPosition()) != null) {
            photoHolder.getPanView().setVisibility(View.VISIBLE);
            photoHolder.getPhotoView().setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // The listener is fetched at click time, so one set after binding still gets
                    // the event, along with the holder's position at that moment.
                    ViewClickCallback listener = getListener();
                    if (listener != null) {
                        listener.onItemClick(view, ((SelectPhotoHolder) holder).getAdapterPosition());
                    }
                }
            });
            photoHolder.getDeleteView().setVisibility(View.VISIBLE);
            photoHolder.getDeleteView().setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ViewClickCallback listener = getListener();
                    if (listener != null) {
                        listener.onItemClick(view, ((SelectPhotoHolder) holder).getAdapterPosition());
                    }
                }
            });
            mImageLoader.displayThumbnail(photoHolder.getPhotoView(), (AbsImageInfo) mSelectedImages.get(photoHolder.getAdapterPosition()));
            photoHolder.getIndexView().setVisibility(View.INVISIBLE);
            if (ImageInfoUtils.isVideo((AbsImageInfo) mSelectedImages.get(photoHolder.getAdapterPosition()))) {
                photoHolder.getDurationView().setVisibility(View.VISIBLE);
                TextView durationView = photoHolder.getDurationView();
                // The slot's mDataList value is divided by 1000 and shown with one decimal in the
                // default locale, so 2500 becomes 2.5s.
                String format = String.format("%.1fs", Arrays.copyOf(new Object[]{(float) mDataList.get(photoHolder.getAdapterPosition()) / (float) 1000}, 1));
                durationView.setText(format);
            } else {
                photoHolder.getDurationView().setVisibility(View.INVISIBLE);
            }
        } else {
            // For an empty slot, every overlay is hidden except the 1-based slot number, so
            // position 0 shows 1 over a placeholder background.
            photoHolder.getPanView().setVisibility(View.INVISIBLE);
            photoHolder.getDeleteView().setVisibility(View.INVISIBLE);
            photoHolder.getIndexView().setVisibility(View.VISIBLE);
            photoHolder.getDurationView().setVisibility(View.INVISIBLE);
            photoHolder.getIndexView().setText(String.valueOf(photoHolder.getAdapterPosition() + 1));
            photoHolder.getPhotoView().setImageResource(R.drawable.moment_edit_content_bg);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // Every slot uses the same layout and holder type.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_template_photo_select, parent, false);
        return new SelectPhotoHolder(view);
    }

    /**
     * Caches the five child views of a slot layout, looked up once in the constructor.
     */
    public static final class SelectPhotoHolder extends RecyclerView.ViewHolder {
        public final TextView getDurationView() {
                return this.durationView;
        }

        public final TextView getIndexView() {
                return this.indexView;
        }

        public final ImageView getDeleteView() {
                return this.deleteView;
        }

        public final ImageView getPhotoView() {
                return this.photoView;
        }

        public final ImageView getPanView() {
                return this.panView;
        }

        public SelectPhotoHolder( View view) {
            super(view);
            View findViewById = view.findViewById(R.id.iv_photo_item);
            photoView = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.iv_photo_item_pan);
            panView = (ImageView) findViewById2;
            View findViewById3 = view.findViewById(R.id.iv_photo_delete);
            deleteView = (ImageView) findViewById3;
            View findViewById4 = view.findViewById(R.id.tv_video_box_duration);
            durationView = (TextView) findViewById4;
            View findViewById5 = view.findViewById(R.id.tv_box_index);
            indexView = (TextView) findViewById5;
        }
        private ImageView photoView;
        private ImageView panView;
        private ImageView deleteView;
        private TextView durationView;
        private TextView indexView;
    }

        /**
         * Replaces the click receiver. Click handlers read it when tapped, so no rebind is needed.
         */
        public final void setListener(ViewClickCallback viewClickCallback) {
            listener = viewClickCallback;
        }
}
