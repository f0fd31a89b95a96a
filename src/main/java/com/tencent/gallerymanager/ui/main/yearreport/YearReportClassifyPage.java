/*
 * Builds the year-report page with a pie chart of classified photos, the total photo count, the
 * account nickname and avatar, a category icon and a bouncing down button. isShareEnabled creates
 * and loads the classification card and must run before createPageView, since the view constructor
 * reads classifyData at once. The view fills every widget on the calling thread in its
 * constructor; after that only the bounce animator and share-mode visibility change.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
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
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.yearreport.cards.ClassifyReportCard;
import com.tencent.gallerymanager.ui.main.yearreport.pieGraph.PieChartUtil;
import com.tencent.gallerymanager.ui.main.yearreport.pieGraph.PieGraphView;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class YearReportClassifyPage extends YearPage {

    /**
     * Replaced by a freshly loaded card on each isShareEnabled call.
     */
    private ClassifyReportCard classifyData;

    private YearReportPageManager.PageCallback2 host;

    public YearReportClassifyPage(YearReportPageManager.PageCallback2 callback2) {
        host = callback2;
    }

    @Override
    public YearPage.PageView createPageView(Context context, boolean shareMode) {
        return new ClassifyPageView(context, shareMode);

    }

    @Override
    protected boolean isShareEnabled() {
        // A new card is made and loaded on every call; one of two report items records the
        // outcome, and the card's sorted flag is returned.
        classifyData = new ClassifyReportCard();
        classifyData.loadData();
        if (classifyData.isSorted()) {
            ReportFacade.addItem(81811);
        } else {
            ReportFacade.addItem(81812);
        }
        return classifyData.isSorted();
    }

    class ClassifyPageView extends YearPage.PageView implements View.OnClickListener {
        TextView accountText;
        ImageView downButton;
        private PieGraphView pieView;
        private TextView tipsText;
        ImageView titleImage;
        private TextView sumText;
        /**
         * Built on the down button's first pre-draw; stays null in share mode, where the bounce is
         * never started.
         */
        ValueAnimator bounceAnimator;
        private CircleImageView headImage;

        public ClassifyPageView(@NonNull Context context, boolean shareMode) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.page_year_report_classify, this);
            titleImage = findViewById(R.id.iv_pager_year_report_classify_title);
            titleImage.setImageResource(classifyData.getIconRes());
            accountText = findViewById(R.id.tv_pager_year_report_classify_account);
            AccountInfoManager manager = AccountInfoManager.getInstance();
            // Without an account manager instance the label keeps the text from the layout.
            if (manager != null) {
                accountText.setText(manager.getNickname());
            }

            shareOnlyView = findViewById(R.id.year_page_logo);
            pieView = findViewById(R.id.pic_classify_pie_view);
            sumText = findViewById(R.id.tv_sum_num);

            downButton = findViewById(R.id.iv_year_page_down);
            downButton.setOnClickListener(this);

            tipsText = (TextView) findViewById(R.id.iv_page_year_report_tips_msg1);
            // Title and subtitle are joined with no separator before HTML parsing, so any spacing
            // or break between them must come from the strings themselves.
            tipsText.setText(Html.fromHtml(classifyData.getTitle() + classifyData.getSubtitle()));

            pieView.enableLabels();
            pieView.setPieSegments(PieChartUtil.buildSegments(classifyData));
            // Concatenating with an empty string turns the count into text; a bare int passed to
            // setText would be read as a string resource id.
            sumText.setText("" + classifyData.getPhotoCount());

            headImage = (CircleImageView) findViewById(R.id.tv_page_year_report_big_event_head);

            if (host.getBeautyHelper() != null) {
                headImage.setImageBitmap(host.getUserHeadBitmap());
            } else {
                headImage.setImageResource(R.mipmap.account_default);
            }

            // The bounce is started only outside share mode.
            if (!shareMode) {
                startBounceAnimation();
            }
        }

        private void startBounceAnimation() {
            downButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Builds the animator once, on the first pre-draw after layout has set the
                    // button's margins; the listener stays registered and returns true so drawing
                    // continues.
                    if (bounceAnimator == null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downButton.getLayoutParams();
                        int pivot = layoutParams.bottomMargin;
                        // The bottom margin shrinks by dpToPxNoActivity(20.0f) over 900 ms, then
                        // jumps back and repeats until cancelled; if that returns 60, a margin of
                        // 90 runs 90 to 30.
                        bounceAnimator = ValueAnimator.ofInt(pivot, pivot - GalleryActionUtils.dpToPxNoActivity(20.0f));
                        bounceAnimator.setDuration(900);
                        bounceAnimator.setRepeatMode(ValueAnimator.RESTART);
                        bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        bounceAnimator.setInterpolator(new LinearInterpolator());
                        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int i = (Integer) animation.getAnimatedValue();
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) downButton.getLayoutParams();
                                lp.bottomMargin = i;
                                // setLayoutParams is what makes the parent lay the button out
                                // again with the new margin.
                                downButton.setLayoutParams(lp);
                            }
                        });
                        bounceAnimator.start();
                    }
                    return true;
                }
            });
        }

        @Override
        public void onShown() {
            super.onShown();
            // Restarts the bounce each time the page is shown, once it has been built.
            if (bounceAnimator != null) {
                bounceAnimator.start();
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Resumes the bounce after a detach cancelled it, leaving a running animator alone.
            if (bounceAnimator != null && !bounceAnimator.isStarted()) {
                bounceAnimator.start();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // Cancelled before super so updates stop changing layout params once the view leaves
            // the window.
            if (bounceAnimator != null) {
                bounceAnimator.cancel();
            }
            super.onDetachedFromWindow();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_year_page_down:
                    host.onAction(2, null);
                    break;
            }
        }

        @Override
        public void setShareMode(boolean share) {
            super.setShareMode(share);
            // Only hides the button; passing false leaves it hidden.
            if (share) {
                downButton.setVisibility(GONE);
            }
        }
    }
}
