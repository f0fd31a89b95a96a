/*
 * Drives the three-person face card: the constructor reveals the three-head section and finds an
 * upper, left and right head, a king-ring marker and rate label for each side, and the shared
 * title views, then applies the color and hides both rings. Callers fill the heads from drawable
 * resources or image paths, pick which side shows its ring, and set the two rate texts.
 */
package com.tencent.gallerymanager.ui.main.relations.face;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.view.CircleImageView;

public class ThreeHeadCard extends AbstractFaceCard {

    private View contentView;


    private CircleImageView leftHead;
    private CircleImageView rightHead;
    private CircleImageView upHead;

    private ImageView leftKingRing;
    private ImageView rightKingRing;

    private TextView leftRateText;
    private TextView rightRateText;

    private TextView titleText;
    private TextView subTitleText;

    public ThreeHeadCard(View rootView, FaceCardFactory.FaceCardColor color) {
        contentView = rootView.findViewById(R.id.vs_face_content_three_head);
        contentView.setVisibility(View.VISIBLE);
        background = (ImageView) rootView.findViewById(R.id.image_three_head_bg);


        leftHead = (CircleImageView) rootView.findViewById(R.id.iv_three_head_left);
        rightHead = (CircleImageView) rootView.findViewById(R.id.iv_three_head_right);
        upHead = (CircleImageView) rootView.findViewById(R.id.iv_three_head_up);

        leftKingRing = (ImageView) rootView.findViewById(R.id.iv_three_head_left_king_ring);
        rightKingRing = (ImageView) rootView.findViewById(R.id.iv_three_head_right_king_ring);

        leftRateText = (TextView) rootView.findViewById(R.id.tv_three_head_left_rate);
        rightRateText = (TextView) rootView.findViewById(R.id.tv_three_head_right_rate);


        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        subTitleText = (TextView) rootView.findViewById(R.id.tv_sub_title);

        setCardColor(color);

        // INVISIBLE rather than GONE keeps the rings' space reserved in the layout.
        leftKingRing.setVisibility(View.INVISIBLE);
        rightKingRing.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies all three ids without any check; the argument order is up, left, right.
     */
    public void setHeadImages(int upResouce, int leftResouce, int rightResouce) {
        upHead.setImageResource(upResouce);
        leftHead.setImageResource(leftResouce);
        rightHead.setImageResource(rightResouce);
    }

    /**
     * Each null path leaves that head as it was while the others still load, so passing only
     * upPath refreshes just the upper head.
     */
    public void loadHeadImages(String upPath, String leftPath, String rightPath) {
        if (upPath != null) {
            Glide.with(upHead.getContext()).asBitmap().load(upPath).into(upHead);
        }
        if (leftPath != null) {
            Glide.with(leftHead.getContext()).asBitmap().load(leftPath).into(leftHead);
        }
        if (rightPath != null) {
            Glide.with(rightHead.getContext()).asBitmap().load(rightPath).into(rightHead);
        }
    }

    /**
     * Exactly one ring is visible after this call: true shows the left ring and hides the right
     * one, false does the reverse.
     */
    public void setKingRingVisible(boolean left) {
        if (left) {
            leftKingRing.setVisibility(View.VISIBLE);
            rightKingRing.setVisibility(View.INVISIBLE);
        } else {
            leftKingRing.setVisibility(View.INVISIBLE);
            rightKingRing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each side is handled alone: null or empty text hides that label with INVISIBLE and leaves
     * its old text in place, so setRates("", "80%") hides the left label and shows the right one
     * with that text.
     */
    public void setRates(String leftRate, String rightRate) {
        if (!TextUtils.isEmpty(leftRate)) {
            leftRateText.setVisibility(View.VISIBLE);
            leftRateText.setText(leftRate);
        } else {
            leftRateText.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(rightRate)) {
            rightRateText.setVisibility(View.VISIBLE);
            rightRateText.setText(rightRate);
        } else {
            rightRateText.setVisibility(View.INVISIBLE);
        }
    }


    public void setSubTitle(String subTitle) {
        subTitleText.setText(subTitle);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
