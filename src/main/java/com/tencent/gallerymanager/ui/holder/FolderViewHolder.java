/*
 * Binds one folder row. bind starts a Glide load of the folder cover keyed by the folder's Glide
 * key, then switches the row between browsing and edit layouts. It also fills the placeholder
 * icon, name and image count. The FolderInfo and edit flag from the last bind are kept in fields,
 * and the row forwards clicks and long clicks with its layout position. A folder without an icon
 * gets one of three bottom images at random; that image is stored back into the FolderInfo so
 * later binds show the same one.
 */
package com.tencent.gallerymanager.ui.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.util.NumberUtils;

public class FolderViewHolder extends RecyclerView.ViewHolder
        implements View.OnLongClickListener, View.OnClickListener {

    private View arrowView;
    private ImageView selectImage;
    private ImageView disableImage;
    private ImageView fakeImage;
    private final ImageView coverImage;
    private final TextView folderNameText;
    private final TextView quantityText;
    private FolderInfo folderInfo;
    private boolean editMode;
    private View rootView;
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;

    /**
     * These three drawables are the candidate placeholder images; randomIcon draws an index
     * bounded by 0 and 2 from them.
     */
    private static final int[] defaultIcons = {R.mipmap.img_folder_item_btm_1, R.mipmap
            .img_folder_item_btm_2, R.mipmap.img_folder_item_btm_3};

    /**
     * constructor
     *
     * @param itemView           一个item项
     * @param clickListener      点击回调
     * @param longClickListener  长按回调
     */
    public FolderViewHolder(View itemView, ViewClickCallback clickListener, ViewLongClickCallback
            longClickListener) {
        super(itemView);
        arrowView = itemView.findViewById(R.id.arrow_iv);
        fakeImage = itemView.findViewById(R.id.fake_iv);
        disableImage = itemView.findViewById(R.id.disable_iv);
        selectImage = itemView.findViewById(R.id.select_iv);
        coverImage = itemView.findViewById(R.id.cover_iv);
        folderNameText = itemView.findViewById(R.id.folder_name_tv);
        quantityText = itemView.findViewById(R.id.quantity_tv);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        rootView = itemView;
        itemView.setOnClickListener(this);
        // rootView is the item view itself, so both listeners sit on the same view.
        rootView.setOnLongClickListener(this);
    }

    private int randomIcon() {
        return defaultIcons[NumberUtils.randomInt(0, defaultIcons.length - 1)];
    }

    /** 填充数据 */
    public void bind(FolderInfo folderInfo, RequestBuilder glideRequest, boolean editMode) {
        this.folderInfo = folderInfo;
        this.editMode = editMode;
        // The shared request builder is cloned first, so the signature, model and listener set
        // here do not carry over to other rows using it. The signature ties the cached cover to
        // the folder's Glide key.
        glideRequest.clone()
                .apply(com.bumptech.glide.request.RequestOptions.signatureOf(folderInfo.getGlideKey()))
                .load(this.folderInfo.signature)
                .listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model,
                                      com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its normal failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model,
                                      com.bumptech.glide.request.target.Target<Bitmap> target, DataSource dataSource,
                                      boolean isFirstResource) {
                        // The cast holds because into(coverImage) gives an ImageView target. The
                        // bitmap is wrapped as a drawable and cross-faded into that view by hand.
                        // The transition's result is returned so Glide does not set the resource
                        // again once the fade has done so.
                        com.bumptech.glide.request.target.ImageViewTarget glideTarget = (com.bumptech.glide.request.target.ImageViewTarget) target;
                        return new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder()
                                .build()
                                .build(dataSource, isFirstResource).transition(new BitmapDrawable
                                        (glideTarget.getView().getResources(), bitmap), glideTarget);
                    }
                })
                .into(coverImage);

        if (editMode) {
            arrowView.setVisibility(View.INVISIBLE);
            // In edit mode hidden folders are disabled and show the disabled mark; other folders
            // show a selector whose state follows isPinned.
            if (folderInfo.isHidden) {
                selectImage.setVisibility(View.INVISIBLE);
                rootView.setEnabled(false);
                disableImage.setVisibility(View.VISIBLE);
            } else {
                selectImage.setVisibility(View.VISIBLE);
                rootView.setEnabled(true);
                disableImage.setVisibility(View.INVISIBLE);
                selectImage.setSelected(folderInfo.isPinned);
            }
        } else {
            disableImage.setVisibility(View.INVISIBLE);
            rootView.setEnabled(true);
            selectImage.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
        }

        // sortType doubles as the placeholder drawable id, and zero or below means none has been
        // picked yet. In that case a random drawable is chosen and written back; for example, a
        // new folder with 0 keeps the same drawable on every later bind.
        if (folderInfo.sortType <= 0) {
            folderInfo.sortType = randomIcon();
        }
        this.fakeImage.setImageResource(folderInfo.sortType);
        folderNameText.setText(this.folderInfo.name);
        // The count is shown as its plain decimal string; for example, 1234 appears as 1234 with
        // no digit grouping.
        quantityText.setText(String.valueOf(folderInfo.imageCount));
    }

    @Override
    public void onClick(View view) {
        if (null != clickListener) {
            clickListener.onItemClick(view, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (null != longClickListener) {
            // The long press is consumed, so no click follows it.
            longClickListener.onItemLongClick(view, getLayoutPosition());
            return true;
        }
        return true;
    }
}
