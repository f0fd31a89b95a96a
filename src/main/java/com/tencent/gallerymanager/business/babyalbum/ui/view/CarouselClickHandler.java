/*
 * Sends clicks on the items of a carousel RecyclerView to one of two abstract callbacks. The
 * choice depends on whether the clicked item's adapter position equals the layout manager's center
 * item position. The constructor hooks each child as it attaches to the window and unhooks it on
 * detach, so a subclass only implements the two callbacks.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CarouselClickHandler {

    @NonNull
    private final RecyclerView recyclerView;
    @NonNull
    private final CarouselLayoutManager layoutManager;
    /**
     * One shared listener serves all children; it maps the clicked view back to its holder to find
     * the item's position.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while adapter changes are
            // pending, and that value is then compared like any other.
            final int childAdapterPosition = recyclerView.getChildViewHolder(v).getAdapterPosition();
            if (childAdapterPosition == layoutManager.getCenterItemPosition()) {
                onCenterItemClick(recyclerView, layoutManager, v);
            } else {
                onSideItemClick(recyclerView, layoutManager, v);
            }
        }
    };

    /**
     * Will be called if user clicks on side item.
     */
    protected abstract void onSideItemClick(@NonNull RecyclerView parent, @NonNull CarouselLayoutManager lm, @NonNull View itemView);

    /**
     * Will be called if user clicks on center item.
     */
    protected abstract void onCenterItemClick(@NonNull RecyclerView parent, @NonNull CarouselLayoutManager lm, @NonNull View itemView);

    protected CarouselClickHandler(@NonNull RecyclerView recyclerView, @NonNull CarouselLayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        // Setting the listener on attach covers recycled views as well as new ones; clearing it on
        // detach removes the handler's listener from views that leave the window.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
    }
}
