/*
 * Shows up to three member avatars and a name for one row. bind resets the avatar slots and loads
 * the head URLs in order with Glide. A tap anywhere on the row goes to the ViewClickCallback with
 * its layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.view.CircleImageView;

import java.util.ArrayList;

public class MemberHeadsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private CircleImageView[] headViews;
    private TextView nameView;
    private ViewClickCallback listener;

    public MemberHeadsHolder(View itemView, ViewClickCallback callback) {
        super(itemView);

        listener = callback;
        // The row has a fixed three slots; any URLs beyond the third are ignored.
        headViews = new CircleImageView[3];
        nameView = itemView.findViewById(R.id.name_tv);
        headViews[0] = itemView.findViewById(R.id.head_portrait_iv_1);
        headViews[1] = itemView.findViewById(R.id.head_portrait_iv_2);
        headViews[2] = itemView.findViewById(R.id.head_portrait_iv_3);
        TextView more = itemView.findViewById(R.id.more_iv);
        itemView.setOnClickListener(this);
    }

    public void bind(ArrayList<String> headUrls, String name) {
        // A null or empty list leaves the avatars as they were.
        if (headUrls != null && headUrls.size() > 0) {
            // Pending loads are cleared and placeholders set first, so a request from an earlier
            // bind cannot land on a reused view and unused slots show the placeholder.
            for (CircleImageView view : headViews) {
                Glide.with(view).clear(view);
                view.setImageResource(R.mipmap.bg_head_small);
            }

            // The loop stops at the shorter of list and slots: 5 URLs fill all 3 slots, while 1
            // URL fills slot 0 and leaves slots 1 and 2 on the placeholder.
            for (int i = 0; i < headUrls.size() && i < headViews.length; i++) {
                Glide.with(headViews[i]).asBitmap().load(headUrls.get(i)).into(headViews[i]);
            }
        }

        // An empty name keeps the previous text.
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, getLayoutPosition());
        }
    }
}
