/*
 * Sets up a four-picture card row. The constructor looks up the card's views, switches its loading
 * view to the blue style, and records four picture slots with their mipmap ids. The whole row
 * forwards clicks, with its layout position, to the callback. No data is bound to the row in this
 * class.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;

/**
 * 四连模板
 */
public class QuadraViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private CustomLoadingView loadingView;

    // 点击监听器
    private ViewClickCallback clickListener;
    private ImageView[] quadraImages;
    private int[] quadraResIds;

    /**
     * constructor
     *
     * @param itemView      一个item项
     * @param clickListener 点击回调
     */
    public QuadraViewHolder(View itemView, ViewClickCallback clickListener) {
        super(itemView);
        itemView.getContext();
        this.clickListener = clickListener;

        TextView titleText = (TextView) itemView.findViewById(R.id.tv_item_title);
        TextView subTitleText = (TextView) itemView.findViewById(R.id.tv_item_sub_title);
        ImageView coverImage = (ImageView) itemView.findViewById(R.id.iv_item_cover);
        RelativeLayout quadraLayout = (RelativeLayout) itemView.findViewById(R.id.rl_quadra_pic);
        RelativeLayout picLayout = (RelativeLayout) itemView.findViewById(R.id.rl_pic);
        // The layout must contain face_traffic, since setBlue is called on the result without a
        // null check.
        loadingView = (CustomLoadingView) itemView.findViewById(R.id.face_traffic);
            loadingView.setBlue(true);

        // Slots are filled out of index order, but each index gets its matching id, so slot n
        // holds quadra_pic_n.
        quadraImages = new ImageView[4];
        quadraImages[0] = (ImageView) itemView.findViewById(R.id.quadra_pic_0);
        quadraImages[2] = (ImageView) itemView.findViewById(R.id.quadra_pic_2);
        quadraImages[1] = (ImageView) itemView.findViewById(R.id.quadra_pic_1);
        quadraImages[3] = (ImageView) itemView.findViewById(R.id.quadra_pic_3);
        // Index 3 repeats blue_0, so the first and last slots share a drawable.
        quadraResIds = new int[4];
        quadraResIds[0] = R.mipmap.blue_0;
        quadraResIds[1] = R.mipmap.blue_1;
        quadraResIds[2] = R.mipmap.blue_2;
        quadraResIds[3] = R.mipmap.blue_0;
        ThumbLayoutConfig.getInstance(itemView.getContext()).getCardWidth();
        ThumbLayoutConfig.getInstance(itemView.getContext())
                .getCardWidthAlt();

        // Clicks are taken on the whole row, and onClick reports getLayoutPosition, the position
        // from the latest layout pass.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (null != clickListener) {
            clickListener.onItemClick(view, getLayoutPosition());
        }
    }
}
