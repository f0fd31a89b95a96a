/*
 * Binds one album member entry in a RecyclerView: bind fills the name, a status mark, the avatar
 * border and a circle-cropped cover from a PersonItem. Taps on the avatar are passed to the
 * ViewClickCallback along with the holder's layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.PersonItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.view.CircleImageView;

public class AlbumMemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private CircleImageView headView;
    private TextView nameView;
    private ViewClickCallback listener;

    private TextView newMarkView;

    public AlbumMemberHolder(View itemView, ViewClickCallback callback) {
        super(itemView);
        listener = callback;
        headView = itemView.findViewById(R.id.head_portrait_iv);
        nameView = itemView.findViewById(R.id.name_tv);
        newMarkView = itemView.findViewById(R.id.iv_new_mark);
        headView.setOnClickListener(this);
    }

    public void bind(PersonItem person) {
        // Nothing is updated when the person or its cluster is null, so a recycled row keeps its
        // previous content in that case.
        if (person != null && person.getCluster() != null) {
            nameView.setText(person.getName());
            // The mark is shown when the cluster type is 2 or the person is enabled; INVISIBLE
            // rather than GONE keeps its space in the layout.
            if (person.getCluster().type == 2 || person.isEnabled()) {
                newMarkView.setVisibility(View.VISIBLE);
            } else {
                newMarkView.setVisibility(View.INVISIBLE);
            }

            // Enabled people get the red border and a fixed text label on the guide background;
            // others get the grey border and the icon background, with the text cleared.
            if (person.isEnabled()) {
                newMarkView.setBackgroundResource(R.drawable.item_guide_baby_bg);
                headView.setBorderColor(Color.parseColor("#FF2F3D"));
                newMarkView.setText("待升级");
            } else {
                newMarkView.setBackgroundResource(R.mipmap.dibar_icon_new);
                headView.setBorderColor(Color.parseColor("#E0E0E0"));
                newMarkView.setText("");
            }

            // The cover is loaded only for a non-empty path; with an empty path no image request
            // is made on this bind.
            if (!TextUtils.isEmpty(person.getCluster().coverPath)) {
                Glide.with(headView.getContext()).load(person.getCluster().coverPath)
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(headView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The callback is optional; without one, taps are ignored.
        if (listener != null) {
            listener.onItemClick(v, getLayoutPosition());
        }
    }
}
