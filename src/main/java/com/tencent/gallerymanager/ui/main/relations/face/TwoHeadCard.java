/*
 * Drives the two-person face card: the constructor reveals the two-head section, finds the left
 * and right heads, one rate label and the shared title views, then applies the background color;
 * callers then fill the heads from resources or paths and set the rate.
 */
package com.tencent.gallerymanager.ui.main.relations.face;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.view.CircleImageView;

public class TwoHeadCard extends AbstractFaceCard {

    private View contentView;

    private CircleImageView leftHead;
    private CircleImageView rightHead;

    private TextView rateText;

    private TextView titleText;
    private TextView subTitleText;

    public TwoHeadCard(View rootView, FaceCardFactory.FaceCardColor color) {
        contentView = rootView.findViewById(R.id.vs_face_content_two_head);
        contentView.setVisibility(View.VISIBLE);

        background = (ImageView) rootView.findViewById(R.id.image_two_head_bg);


        leftHead = (CircleImageView) rootView.findViewById(R.id.iv_two_head_left);
        rightHead = (CircleImageView) rootView.findViewById(R.id.iv_two_head_right);

        rateText = (TextView) rootView.findViewById(R.id.tv_two_head_rate);

        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        subTitleText = (TextView) rootView.findViewById(R.id.tv_sub_title);

        setCardColor(color);
    }

    /**
     * Applies both resource ids without checks, left then right.
     */
    public void setHeadImages(int leftResouce, int rightResouce) {
        leftHead.setImageResource(leftResouce);
        rightHead.setImageResource(rightResouce);
    }

    /**
     * A null path skips only that side; Glide loads the other asynchronously as a bitmap.
     */
    public void loadHeadImages(String leftPath, String rightPath) {
        if (leftPath != null) {
            Glide.with(leftHead.getContext()).asBitmap().load(leftPath).into(leftHead);
        }
        if (rightPath != null) {
            Glide.with(rightHead.getContext()).asBitmap().load(rightPath).into(rightHead);
        }
    }

    /**
     * A null or empty rate hides the label but keeps its old text; any other value, such as "75%",
     * is shown as given, with no formatting.
     */
    public void setRate(String rate) {
        if (!TextUtils.isEmpty(rate)) {
            rateText.setVisibility(View.VISIBLE);
            rateText.setText(rate);
        } else {
            rateText.setVisibility(View.INVISIBLE);
        }
    }


    public void setSubTitle(String subTitle) {
        subTitleText.setText(subTitle);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
