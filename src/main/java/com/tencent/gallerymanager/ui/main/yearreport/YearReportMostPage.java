/*
 * Builds the report page for the year's best photo. isShareEnabled creates and loads a
 * BestPhotoReportCard, records report events for its readiness and kind, and returns whether it is
 * ready; createPageView then builds a MostPageView that reads that card, so isShareEnabled must
 * run before any view is created. The view picks a landscape or portrait layout from the image's
 * rotation-corrected shape, fills text, icon and person name from the card, loads the image as
 * background, and runs a down arrow that forwards action 2 to the callback.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.main.yearreport.cards.BestPhotoReportCard;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class YearReportMostPage extends YearPage {
    private YearReportPageManager.PageCallback2     callback;
    /**
     * Null until isShareEnabled runs; each call to it replaces the card with a newly loaded one.
     */
    private BestPhotoReportCard reportData;

    public YearReportMostPage(YearReportPageManager.PageCallback2 callback) {
        this.callback = callback;
    }

    class MostPageView extends PageView implements View.OnClickListener {
        ImageView     bgView, downArrow, titleImage;
        TextView      localView;
        View          localMarkView;
        ValueAnimator animator;

        public MostPageView(@NonNull Context context, boolean forShare) {
            super(context);
            AbsImageInfo info = reportData.getBestImage();
            boolean h = false;
            // Orientation decides whether width and height must be swapped. A 4000×3000 image with
            // orientation 0 is landscape, so the landscape layout is used; the same image with
            // orientation 90 displays as portrait, so the portrait layout is used. Square images
            // count as landscape in both cases.
            if (info.orientation % 180 == 0) {
                // 未旋转，直接按宽高判断
                h = info.width >= info.height;
            } else {
                // 旋转90/270度，宽高互换
                h = info.width <= info.height;
            }
            if (h) {
                // The landscape layout puts title and subtitle together in one HTML-parsed
                // TextView; the portrait layout below uses two views.
                LayoutInflater.from(context).inflate(forShare ? R.layout.page_year_report_most : R.layout.page_year_report_most, this);
                TextView titleView = (TextView) findViewById(R.id.iv_page_year_report_tips_msg1);
                titleView.setText(Html.fromHtml(reportData.getTitle() + reportData.getSubtitle()));
            } else {
                LayoutInflater.from(context).inflate(forShare ? R.layout.page_year_report_most_ver : R.layout.page_year_report_most_ver, this);
                TextView tView1 = (TextView) findViewById(R.id.iv_page_year_report_tips_msg1);
                TextView tView2 = (TextView) findViewById(R.id.iv_page_year_report_tips_msg2);
                tView1.setText(Html.fromHtml(reportData.getTitle()));
                tView2.setText(Html.fromHtml(reportData.getSubtitle()));
            }
            titleImage = (ImageView) findViewById(R.id.tv_page_year_report_most_title_1);
            titleImage.setImageResource(reportData.getIconRes());
            shareOnlyView = findViewById(R.id.year_page_logo);
            bgView = (ImageView) findViewById(R.id.iv_page_year_report_most_bg);
            localView = (TextView) findViewById(R.id.tv_page_year_report_big_event_local);
            localMarkView = findViewById(R.id.tv_page_year_report_big_event_local_mark);
            // With no person name, the label and its mark become INVISIBLE, which keeps their
            // space in the layout.
            if (TextUtils.isEmpty(reportData.getPersonName())) {
                localMarkView.setVisibility(View.INVISIBLE);
                localView.setVisibility(View.INVISIBLE);
            } else {
                localView.setText(reportData.getPersonName());
            }
            loadImage(forShare, reportData.getBestImage(), 1024, bgView, callback.getBeautyHelper());
            downArrow = (ImageView) findViewById(R.id.iv_year_page_down);
            downArrow.setOnClickListener(this);
            // 生成分享图时不启动动画
            if (!forShare) startArrowAnimation();
        }

        /**
         * Same scheme as on the home page: the animator is built on the first pre-draw from the
         * arrow's current bottom margin, then moves it 20 dp down over 900 ms, linearly, repeating
         * forever.
         */
        private void startArrowAnimation() {
            downArrow.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (animator == null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
                        int bottomMargin = layoutParams.bottomMargin;
                        animator = ValueAnimator.ofInt(new int[]{bottomMargin, bottomMargin - GalleryActionUtils.dpToPxNoActivity(20)});
                        animator.setDuration(900);
                        animator.setRepeatMode(ValueAnimator.RESTART);
                        animator.setRepeatCount(ValueAnimator.INFINITE);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
                                layoutParams.bottomMargin = value;
                                downArrow.setLayoutParams(layoutParams);
                            }
                        });
                        animator.start();
                    }
                    return true;
                }
            });
        }

        @Override
        public void onShown() {
            super.onShown();
            // Nothing starts if the first pre-draw has not created the animator yet.
            if (animator != null) animator.start();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (animator != null && !animator.isStarted()) animator.start();
        }

        @Override
        protected void onDetachedFromWindow() {
            // Cancelling before the detach completes stops margin updates on a detached view.
            if (animator != null) animator.cancel();
            super.onDetachedFromWindow();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_year_page_down:
                    callback.onAction(2, null);
                    break;
            }
        }

        @Override
        public void setShareMode(boolean in) {
            super.setShareMode(in);
            if (in) {
                downArrow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected PageView createPageView(Context context, boolean forShare) {
        return new MostPageView(context, forShare);
    }

    /**
     * Has side effects on every call: it reloads the card and adds report events. A ready card
     * adds one event plus a second one for kind 2 or kind 1, and other kinds add no second event;
     * a card that is not ready adds a single different event.
     */
    @Override
    protected boolean isShareEnabled() {
        reportData = new BestPhotoReportCard();
        reportData.loadData();
        boolean ready = reportData.isReady();
        if (ready) {
            ReportFacade.addItem(81806);
            if (reportData.getKind() == 2) {
                ReportFacade.addItem(81809);
            } else if (reportData.getKind() == 1) {
                ReportFacade.addItem(81808);
            }
        } else ReportFacade.addItem(81807);
        return ready;
    }
}
