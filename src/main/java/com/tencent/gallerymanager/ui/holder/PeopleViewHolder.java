/*
 * Row for a person entry: up to four avatar images loaded with Glide from string sources, plus a
 * name. Taps on the row are reported with its layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

import java.util.ArrayList;

public class PeopleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Fixed at four slots, filled in the constructor from the four head portrait views.
     */
    private ImageView[] headImages;
    private TextView nameText;
    private ViewClickCallback clickListener;

    public PeopleViewHolder(View itemView, ViewClickCallback listener) {
        super(itemView);
        this.clickListener = listener;
        headImages = new ImageView[4];
        nameText = (TextView) itemView.findViewById(R.id.name_tv);
        headImages[0] = ((ImageView) itemView.findViewById(R.id.head_portrait_iv_1));
        headImages[1] = ((ImageView) itemView.findViewById(R.id.head_portrait_iv_2));
        headImages[2] = ((ImageView) itemView.findViewById(R.id.head_portrait_iv_3));
        headImages[3] = ((ImageView) itemView.findViewById(R.id.head_portrait_iv_4));
        itemView.setOnClickListener(this);
    }

    public void bind(ArrayList<String> imgs, String name) {
        // A null or empty list leaves all four avatars as they were.
        if (imgs != null && imgs.size() > 0) {
            // Every slot is cleared first: Glide's clear cancels a pending load from an earlier
            // bind, and the null bitmap blanks the view, so slots past the new list stay empty.
            for (ImageView im : headImages) {
                Glide.with(im).clear(im);
                im.setImageBitmap(null);
            }
            // At most four sources load. Six sources fill slots 0 to 3; two sources fill slots 0
            // and 1 and leave 2 and 3 blank.
            if (imgs.size() > headImages.length) {
                for (int i = 0; i < headImages.length; i++) {
                    Glide.with(headImages[i]).asBitmap().load(imgs.get(i)).into(headImages[i]);
                }
            } else {
                for (int i = 0; i < imgs.size(); i++) {
                    Glide.with(headImages[i]).asBitmap().load(imgs.get(i)).into(headImages[i]);
                }
            }
        }
        // An empty name keeps the previous text.
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null)
            clickListener.onItemClick(view, this.getLayoutPosition());
    }
}
