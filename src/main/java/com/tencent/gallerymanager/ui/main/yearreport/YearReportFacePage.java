/*
 * Builds the year-report page that shows face-cluster cover photos in circles, with a title, a
 * subtitle and a bouncing down button. isShareEnabled loads the face-cluster card and must run
 * before createPageView, because the view constructor reads faceData and picks one of three
 * layouts from the number of clusters. Each cover is decoded sampled to 512 by 512 and passed
 * through the host's beauty helper on the constructing thread, one per circle, before the texts
 * are set.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.ui.main.yearreport.cards.FaceClusterReportCard;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;

public class YearReportFacePage extends YearPage {
    /**
     * Replaced on each isShareEnabled call; the view assumes it holds at least one cluster.
     */
    private FaceClusterReportCard faceData;

    private YearReportPageManager.PageCallback2 host;

    public YearReportFacePage(YearReportPageManager.PageCallback2 callback2) {
        host = callback2;
    }

    @Override
    protected YearPage.PageView createPageView(Context context, boolean shareMode) {
        return new FacePageView(context, shareMode);
    }

    @Override
    public boolean isShareEnabled() {
        // A null or empty cluster list records a report item and returns false. A non-empty list
        // returns true without reporting here; the view constructor later reports the layout it
        // picks.
        faceData = new FaceClusterReportCard();
        faceData.loadData();
        if (faceData.getFaceClusters() != null && faceData.getFaceClusters().size() != 0) {
            return true;
        }
        ReportFacade.addItem(81825);
        return false;
    }

    class FacePageView extends PageView implements View.OnClickListener {
        ValueAnimator bounceAnimator;
        private CircleImageView[] faceImages = null;
        private TextView tipsText1;
        private TextView tipsText2;
        ImageView downButton;

        public FacePageView(@NonNull Context context, boolean shareMode) {
            super(context);

            // Assumes isShareEnabled returned true for the current card, so the list is non-null
            // and non-empty.
            int clusterCount = faceData.getFaceClusters().size();

            // One cluster uses the single layout and two use the double one. Any other count uses
            // the three-circle layout, which reads the first three clusters and so needs at least
            // three.
            if (clusterCount == 1) {
                LayoutInflater.from(context).inflate(R.layout.page_year_face, this);
                faceImages = new CircleImageView[1];
                faceImages[0] = (CircleImageView) findViewById(R.id.iv_page_year_report_face_1);
                ReportFacade.addItem(81824);
            } else if (clusterCount == 2) {
                LayoutInflater.from(context).inflate(R.layout.page_year_face2, this);
                faceImages = new CircleImageView[2];
                faceImages[0] = (CircleImageView) findViewById(R.id.iv_page_year_report_face_1);
                faceImages[1] = (CircleImageView) findViewById(R.id.iv_page_year_report_face_2);
                ReportFacade.addItem(81823);
            } else {
                LayoutInflater.from(context).inflate(R.layout.page_year_face3, this);
                faceImages = new CircleImageView[3];
                faceImages[0] = (CircleImageView) findViewById(R.id.iv_page_year_report_face_1);
                faceImages[1] = (CircleImageView) findViewById(R.id.iv_page_year_report_face_2);
                faceImages[2] = (CircleImageView) findViewById(R.id.iv_page_year_report_face_3);
                ReportFacade.addItem(81823);

            }

            shareOnlyView = findViewById(R.id.year_page_logo);

            // faceImages.length matches the chosen layout, so each index has a cluster behind it
            // when the count is 1, 2 or at least 3.
            for (int i = 0; i < faceImages.length; i++) {
                CircleImageView imageView = faceImages[i];

                // Each element is cast to ClusterItem and only its cover path is used; no
                // orientation is passed to this decode.
                Bitmap bitmap = ImageUtils.decodeFileSampled(((ClusterItem) faceData.getFaceClusters().get(i)).coverPath, 512, 512, true);
                // A failed decode leaves the circle as inflated from the layout.
                if (bitmap != null) {
                    Bitmap bb = host.getBeautyHelper().processBitmap(bitmap, new int[]{101});
                    if (bb != null) {
                        imageView.setImageBitmap(bb);
                    }

                    // Recycles the decoded bitmap only when processing returned a different one,
                    // so the bitmap shown in the circle stays usable.
                    if (bitmap != bb && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }

            tipsText1 = (TextView) findViewById(R.id.iv_page_year_report_tips_msg1);
            // Title and subtitle go to separate views, each parsed as HTML on its own.
            tipsText1.setText(Html.fromHtml(faceData.getTitle()));
            tipsText2 = (TextView) findViewById(R.id.iv_page_year_report_tips_msg2);
            tipsText2.setText(Html.fromHtml(faceData.getSubtitle()));

            downButton = (ImageView) findViewById(R.id.iv_year_page_down);
            downButton.setOnClickListener(this);

            // Outside share mode only; in share mode bounceAnimator stays null and the lifecycle
            // hooks do nothing.
            if (!shareMode) {
                startBounceAnimation();
            }
        }

        private void startBounceAnimation() {
            downButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The null check builds the animator only once, on the first pre-draw after
                    // layout has set the button's margins; the listener stays registered and
                    // returns true so drawing continues.
                    if (bounceAnimator == null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downButton.getLayoutParams();
                        int pivot = layoutParams.bottomMargin;
                        // The bottom margin runs from its laid-out value down by
                        // dpToPxNoActivity(20.0f), restarting every 900 ms until cancelled; if
                        // that returns 60, a margin of 90 runs 90 to 30.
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
                                // The new margin takes effect only through setLayoutParams, which
                                // asks the parent to lay the button out again.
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
            // Restarts the bounce whenever the page is shown, once the animator exists.
            if (bounceAnimator != null) {
                bounceAnimator.start();
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Resumes the bounce after a detach cancelled it; an animator already running is left
            // alone.
            if (bounceAnimator != null && !bounceAnimator.isStarted()) {
                bounceAnimator.start();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // Cancelled before super so updates stop changing the button's layout params once the
            // view is off the window.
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
            // Only hides the button; passing false does not show it again.
            if (share) {
                downButton.setVisibility(GONE);
            }
        }
    }
}
