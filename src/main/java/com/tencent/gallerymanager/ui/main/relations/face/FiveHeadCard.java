/*
 * Fills a five-person face card: the constructor reveals the five-head content section and finds
 * five head slots, each with a layout, a circular image and a name label, plus the shared title
 * and subtitle, then applies the background color. Slots stay as the layout defines them until a
 * caller fills them; loading an image or setting a resource reveals that slot's layout, and
 * setting a name reveals its label. Slots are addressed either one at a time by zero-based index
 * or all five at once.
 */
package com.tencent.gallerymanager.ui.main.relations.face;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.view.CircleImageView;

public class FiveHeadCard extends AbstractFaceCard {

    private View contentView;

    private View headLayout1;
    private View headLayout2;
    private View headLayout3;
    private View headLayout4;
    private View headLayout5;

    private CircleImageView head1;
    private CircleImageView head2;
    private CircleImageView head3;
    private CircleImageView head4;
    private CircleImageView head5;

    private TextView nameText1;
    private TextView nameText2;
    private TextView nameText3;
    private TextView nameText4;
    private TextView nameText5;

    private TextView titleText;
    private TextView subTitleText;

    public FiveHeadCard(View rootView, FaceCardFactory.FaceCardColor color) {
        contentView = rootView.findViewById(R.id.vs_face_content_five_head);
        contentView.setVisibility(View.VISIBLE);
        // The background is searched only inside this card's content section, while every other
        // view is searched across the whole root view.
        background = (ImageView) contentView.findViewById(R.id.image_five_head_bg);


        headLayout1 = rootView.findViewById(R.id.rl_five_head_head_1);
        headLayout2 = rootView.findViewById(R.id.rl_five_head_head_2);
        headLayout3 = rootView.findViewById(R.id.rl_five_head_head_3);
        headLayout4 = rootView.findViewById(R.id.rl_five_head_head_4);
        headLayout5 = rootView.findViewById(R.id.rl_five_head_head_5);


        head1 = (CircleImageView) rootView.findViewById(R.id.iv_five_head_head_1);
        head2 = (CircleImageView) rootView.findViewById(R.id.iv_five_head_head_2);
        head3 = (CircleImageView) rootView.findViewById(R.id.iv_five_head_head_3);
        head4 = (CircleImageView) rootView.findViewById(R.id.iv_five_head_head_4);
        head5 = (CircleImageView) rootView.findViewById(R.id.iv_five_head_head_5);

        nameText1 = (TextView) rootView.findViewById(R.id.tv_five_head_head_1);
        nameText2 = (TextView) rootView.findViewById(R.id.tv_five_head_head_2);
        nameText3 = (TextView) rootView.findViewById(R.id.tv_five_head_head_3);
        nameText4 = (TextView) rootView.findViewById(R.id.tv_five_head_head_4);
        nameText5 = (TextView) rootView.findViewById(R.id.tv_five_head_head_5);

        // Title and subtitle come from the whole root view, so any card built on the same root
        // writes to the same title views.
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        subTitleText = (TextView) rootView.findViewById(R.id.tv_sub_title);

        // Runs after background is assigned, because setCardColor skips all work while background
        // is null.
        setCardColor(color);
    }

    /**
     * Index 0 to 4 picks the slot; a negative index, an index above 4 or a null path changes
     * nothing. The slot's layout is shown at once, and Glide decodes the path as a bitmap into the
     * circular view asynchronously.
     */
    public void loadHeadImage(int index, String imagePath) {
        if (index > -1 && imagePath != null) {
            if (index == 0) {
                headLayout1.setVisibility(View.VISIBLE);
                Glide.with(head1.getContext()).asBitmap().load(imagePath).into(head1);
            }
            if (index == 1) {
                headLayout2.setVisibility(View.VISIBLE);
                Glide.with(head2.getContext()).asBitmap().load(imagePath).into(head2);
            }
            if (index == 2) {
                headLayout3.setVisibility(View.VISIBLE);
                Glide.with(head3.getContext()).asBitmap().load(imagePath).into(head3);
            }
            if (index == 3) {
                headLayout4.setVisibility(View.VISIBLE);
                Glide.with(head4.getContext()).asBitmap().load(imagePath).into(head4);
            }
            if (index == 4) {
                headLayout5.setVisibility(View.VISIBLE);
                Glide.with(head5.getContext()).asBitmap().load(imagePath).into(head5);
            }
        }
    }

    /**
     * Same index rule as loadHeadImage: index 2 sets and shows the third label, while index 5 or a
     * null name is ignored.
     */
    public void setHeadName(int index, String name) {
        if (index > -1 && name != null) {
            if (index == 0) {
                nameText1.setText(name);
                nameText1.setVisibility(View.VISIBLE);
            }
            if (index == 1) {
                nameText2.setText(name);
                nameText2.setVisibility(View.VISIBLE);
            }
            if (index == 2) {
                nameText3.setText(name);
                nameText3.setVisibility(View.VISIBLE);
            }
            if (index == 3) {
                nameText4.setText(name);
                nameText4.setVisibility(View.VISIBLE);
            }
            if (index == 4) {
                nameText5.setText(name);
                nameText5.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each null argument leaves that label untouched rather than clearing or hiding it, so passing
     * null for name4 keeps whatever the fourth label showed before.
     */
    public void setHeadNames(String name1, String name2, String name3, String name4, String name5) {
        if (name1 != null) {
            nameText1.setText(name1);
            nameText1.setVisibility(View.VISIBLE);
        }
        if (name2 != null) {
            nameText2.setText(name2);
            nameText2.setVisibility(View.VISIBLE);
        }
        if (name3 != null) {
            nameText3.setText(name3);
            nameText3.setVisibility(View.VISIBLE);
        }
        if (name4 != null) {
            nameText4.setText(name4);
            nameText4.setVisibility(View.VISIBLE);
        }
        if (name5 != null) {
            nameText5.setText(name5);
            nameText5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only positive ids are applied, so 0 leaves that slot's image and visibility unchanged;
     * resources are set synchronously, unlike loadHeadImage.
     */
    public void setHeadImages(int resouceId1, int resouceId2, int resouceId3, int resouceId4, int resouceId5) {
        if (resouceId1 > 0) {
            head1.setImageResource(resouceId1);
            headLayout1.setVisibility(View.VISIBLE);
        }
        if (resouceId2 > 0) {
            head2.setImageResource(resouceId2);
            headLayout2.setVisibility(View.VISIBLE);
        }
        if (resouceId3 > 0) {
            head3.setImageResource(resouceId3);
            headLayout3.setVisibility(View.VISIBLE);
        }
        if (resouceId4 > 0) {
            head4.setImageResource(resouceId4);
            headLayout4.setVisibility(View.VISIBLE);
        }
        if (resouceId5 > 0) {
            head5.setImageResource(resouceId5);
            headLayout5.setVisibility(View.VISIBLE);
        }
    }

    public void setSubTitle(String subTitle) {
        subTitleText.setText(subTitle);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
