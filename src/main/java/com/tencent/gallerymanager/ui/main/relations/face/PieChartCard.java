/*
 * Drives the pie-chart face card: the constructor reveals the pie-chart content section, finds the
 * chart, a circular head image and the shared title views, then applies the background color;
 * callers then supply slice data and the head picture.
 */
package com.tencent.gallerymanager.ui.main.relations.face;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.yearreport.PicChart.PieChartView;
import com.tencent.gallerymanager.ui.main.yearreport.PicChart.PieSlice;
import com.tencent.gallerymanager.ui.view.CircleImageView;

import java.util.ArrayList;

public class PieChartCard extends AbstractFaceCard {

    private View contentView;
    private PieChartView pieChart;
    private CircleImageView headImage;
    private TextView titleText;
    private TextView subTitleText;

    public PieChartCard(View rootView, FaceCardFactory.FaceCardColor color) {
        contentView = rootView.findViewById(R.id.vs_face_content_pie_char);
        contentView.setVisibility(View.VISIBLE);
        background = (ImageView) rootView.findViewById(R.id.image_pie_char_bg);


        pieChart = (PieChartView) rootView.findViewById(R.id.pc_pie_chat);
        headImage = (CircleImageView) rootView.findViewById(R.id.ci_pie_char_head);

        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        subTitleText = (TextView) rootView.findViewById(R.id.tv_sub_title);

        setCardColor(color);
    }

    /**
     * Sets the head synchronously from a drawable resource, as an alternative to loadHeadImage.
     */
    public void setHeadImageResource(int headResId) {
        headImage.setImageResource(headResId);
    }

    /**
     * A null path leaves the current head image; otherwise Glide loads it asynchronously as a
     * bitmap.
     */
    public void loadHeadImage(String imagePath) {
        if (imagePath != null) {
            Glide.with(headImage.getContext()).asBitmap().load(imagePath).into(headImage);
        }
    }

    /**
     * Null or empty lists are ignored, so the chart keeps its previous slices rather than being
     * cleared.
     */
    public void setChartData(ArrayList<PieSlice> mdata) {
        if (mdata != null && mdata.size() > 0) {
            pieChart.setData(mdata);
        }
    }

    public void setSubTitle(String title) {
        subTitleText.setText(title);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
