/*
 * Binds the add-photo cell in the create-feed grid. onCreateViewHolder inflates the same cell
 * layout used for images. onBindViewHolder sizes the cell to a square third of the usable screen
 * width, shows the add icon and sends taps to clickAction. The owner sets clickAction through
 * setClickAction, and until then the shared no-op runs.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import common.feed.list.ItemBinder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AddPhotoAdapter implements ItemBinder<AddPhotoAdapter.AddPhotoHolder, AddItem> {

    /**
     * Starts as the shared no-op instance, so a tap before setClickAction does nothing instead of
     * calling through null.
     */
    private Function0<Unit> clickAction = EmptyClickAction.INSTANCE;

    public final Function0<Unit> getClickAction() {
        return this.clickAction;
    }

    @Override
    public void onBindViewHolder(final AddPhotoHolder holder, final AddItem data) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(data, "data");
        // Side of the square cell is the screen width less 50dp, split over three columns and
        // truncated; for example, 1080px wide at density 3 gives (1080 - 150) / 3 = 310px.
        int i = (ScreenUtils.getScreenWidth() - GalleryActionUtils.dpToPxNoActivity(50.0f)) / 3;
        View itemView = holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = i;
        layoutParams.height = i;
        View itemView2 = holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView2, "holder.itemView");
        itemView2.setLayoutParams(layoutParams);
        // CENTER_INSIDE keeps the add icon at its own size instead of cropping it.
        holder.getImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.getImageView().setImageResource(R.mipmap.icon_album_add);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Reads the field at tap time, not at bind time, so a later setClickAction also
                // applies to cells already on screen.
                clickAction.invoke();
            }
        });
    }

    @Override
    public AddPhotoHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_share_feed_img, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new AddPhotoHolder(view);
    }

    public final void setClickAction(final Function0<Unit> clickAction) {
        Intrinsics.checkNotNullParameter(clickAction, "<set-?>");
        this.clickAction = clickAction;
    }


    public static final class AddPhotoHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;

        public AddPhotoHolder(final View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // Only iv_content from the shared layout is used; the check below throws if that id is
            // missing.
            View content = view.findViewById(R.id.iv_content);
            Intrinsics.checkNotNullExpressionValue(content, "view.findViewById(R.id.iv_content)");
            this.imageView = (ImageView) content;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }
    }
}
