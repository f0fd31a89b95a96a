/*
 * Builds the year-report page that shows four background photos from the big-event report, its
 * title and summary, a change-photo button and a bouncing down button. isShareEnabled loads the
 * report and must run before createPageView, because the view constructor reads bigEventData at
 * once. Photos load either on the calling thread, in share mode with no shuffle and no fade, or on
 * a thread pool through ImageLoadTask and ImageSetTask, which fade each one in. An AtomicInteger
 * on the view lets a new shuffle start only after the counter has been brought back to zero.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.main.yearreport.cards.BigEventReport;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class YearReportBigEventPage extends YearPage {

    /**
     * Kept between isShareEnabled calls, created lazily there, then read by the view constructor
     * and refreshImages.
     */
    BigEventReport bigEventData;

    /**
     * Supplies the beauty helper applied to every loaded photo and receives the down button's
     * action.
     */
    YearReportPageManager.PageCallback2 host;

    public YearReportBigEventPage(YearReportPageManager.PageCallback2 callback) {
        host = callback;
    }

    @Override
    protected YearPage.PageView createPageView(Context context, boolean shareMode) {
        return new BigEvenPageView(context, shareMode);
    }

    @Override
    protected boolean isShareEnabled() {
        // The report object is made only once, but its stories are reloaded on every call; one of
        // two report items records whether data was found, and the has-data flag is returned.
        if (bigEventData == null) {
            bigEventData = new BigEventReport();
        }

        bigEventData.loadStories();

        boolean hasData = bigEventData.isHasData();
        if (hasData) {
            ReportFacade.addItem(81800);
        } else {
            ReportFacade.addItem(81801);
        }
        return hasData;
    }

    class BigEvenPageView extends PageView implements View.OnClickListener {

        /**
         * Four background slots, filled in order from the first four entries of the report's image
         * list.
         */
        ImageView[] bgImages;
        TextView tipsMsgView;
        TextView localView;
        ImageView changePhotoButton;
        ImageView downButton;

        /**
         * The change-photo click acts only when this reads 0, and resets it to 4. Each background
         * load decrements it, whether or not the decode succeeds; synchronous loads and skipped
         * files leave it unchanged.
         */
        volatile AtomicInteger pendingCount = new AtomicInteger(4);

        /**
         * Built on the down button's first pre-draw, then restarted or cancelled by onShown and
         * the attach and detach hooks; it stays null in share mode.
         */
        ValueAnimator bounceAnimator;

        public BigEvenPageView(@NonNull Context context, boolean shareMode) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.page_year_report_big_event, this);
            shareOnlyView = findViewById(R.id.year_page_logo);
            bgImages = new ImageView[4];
            bgImages[0] = (ImageView) findViewById(R.id.iv_page_year_report_big_event_bg1);
            bgImages[1] = (ImageView) findViewById(R.id.iv_page_year_report_big_event_bg2);
            bgImages[2] = (ImageView) findViewById(R.id.iv_page_year_report_big_event_bg3);
            bgImages[3] = (ImageView) findViewById(R.id.iv_page_year_report_big_event_bg4);

            tipsMsgView = (TextView) findViewById(R.id.iv_page_year_report_tips_msg1);
            tipsMsgView.setText(Html.fromHtml(bigEventData.getSubtitle() + "\n" + bigEventData.getSummary()));

            localView = (TextView) findViewById(R.id.tv_page_year_report_big_event_local);
            // TextUtils.isEmpty also covers null; INVISIBLE hides the label but keeps its space in
            // the layout.
            if (TextUtils.isEmpty(bigEventData.getTitle())) {
                localView.setVisibility(View.INVISIBLE);
            } else {
                localView.setText(bigEventData.getTitle());
            }
            changePhotoButton = (ImageView) findViewById(R.id.iv_page_year_report_change_photo);
            changePhotoButton.setOnClickListener(this);

            downButton = (ImageView) findViewById(R.id.iv_year_page_down);
            downButton.setOnClickListener(this);

            // In share mode the photos are decoded on this thread and set directly. Otherwise they
            // are shuffled and queued for background loading with zero delay.
            refreshImages(shareMode, false);

            if (!shareMode) {
                startBounceAnimation();
            }
        }

        private void startBounceAnimation() {
            // The listener is never removed and runs before every draw; the null check builds the
            // animator only once, after layout has given the button its margins, and returning
            // true lets each draw go ahead.
            downButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (bounceAnimator == null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downButton.getLayoutParams();
                        int pivot = layoutParams.bottomMargin;
                        // The bottom margin runs from its laid-out value down by
                        // dpToPxNoActivity(20.0f); if that returns 60, a margin of 90 runs 90 to
                        // 30.
                        bounceAnimator = ValueAnimator.ofInt(pivot, pivot - GalleryActionUtils.dpToPxNoActivity(20.0f));
                        bounceAnimator.setDuration(900);
                        bounceAnimator.setRepeatMode(ValueAnimator.RESTART);
                        // RESTART with INFINITE jumps back to the start value at the end of each
                        // 900 ms pass, so the button slides one way and snaps back until the
                        // animator is cancelled.
                        bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        bounceAnimator.setInterpolator(new LinearInterpolator());
                        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int i = (Integer) animation.getAnimatedValue();
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) downButton.getLayoutParams();
                                // The margin change only takes effect through setLayoutParams,
                                // which asks the parent to lay the button out again.
                                lp.bottomMargin = i;
                                downButton.setLayoutParams(lp);
                            }
                        });
                        bounceAnimator.start();
                    }
                    return true;
                }
            });
        }

        /**
         * Called on the UI thread by ImageSetTask. After delay ms the view fades from full to zero
         * alpha over 200 ms and fillAfter holds it hidden. Only then is the bitmap swapped in and
         * faded back up over 300 ms, so the old photo is never replaced while visible.
         */
        final void fadeInBitmap(ImageView target, Bitmap bitmap, long delay) {

            final AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(200);
            animation.setFillAfter(true);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    target.setImageBitmap(bitmap);
                    fadeIn(target);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            target.postDelayed(new Runnable() {
                @Override
                public void run() {
                    target.startAnimation(animation);
                }
            }, delay);

        }

        /**
         * A missing file returns at once without loading. In sync mode the decode and processing
         * run on the calling thread and the result is set without a fade; otherwise an
         * ImageLoadTask is queued on the shared pool and the fade waits for delay.
         */
        private void loadImage(boolean syncProcess, final AbsImageInfo absImageInfo, final int width, final int height, final ImageView target, int delay) {

            if (!new File(absImageInfo.getDisplayPath()).exists())
                return;

            if (syncProcess) {
                Bitmap bitmap = ImageUtils.decodeFileScaledToFit(absImageInfo.getDisplayPath(), absImageInfo.orientation, width, height, true);
                if (bitmap != null) {
                    Bitmap bb = host.getBeautyHelper().processBitmap(bitmap, new int[]{101});
                    if (bb != null) {
                        target.setImageBitmap(bb);
                    }

                    // Recycles the decoded bitmap only when processing returned a different one,
                    // so the bitmap now shown stays usable.
                    if (bitmap != bb && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            } else {
                ThreadPoolManager.getInstance().submitLegacyCommon(new ImageLoadTask(BigEvenPageView.this, YearReportBigEventPage.this, absImageInfo, width, height, target, delay));
            }
        }

        private void fadeIn(View target) {
            AlphaAnimation mShowAnimation = new AlphaAnimation(0f, 1f);
            mShowAnimation.setDuration(300);
            mShowAnimation.setInterpolator(new DecelerateInterpolator());
            mShowAnimation.setFillAfter(true);
            target.startAnimation(mShowAnimation);
        }

        /**
         * Reads indexes 0 to 3 unchecked, so the report needs at least four images. Background
         * loads shuffle the list that getImages returns, so a refresh can show a different four;
         * sync mode keeps list order. With animate set, the delay is 300 ms times the slot index,
         * giving 0, 300, 600 and 900 ms.
         */
        private void refreshImages(boolean syncProcess, boolean animate) {
            if (!syncProcess) {
                Collections.shuffle(bigEventData.getImages());
            }
            for (int i = 0; i < 4; i++) {
                loadImage(syncProcess, bigEventData.getImages().get(i), 512, 512, bgImages[i], animate ? 300 * i : 0);
            }
        }

        @Override
        public void onShown() {
            // Restarts the bounce when the page is shown, once the animator has been built.
            super.onShown();
            if (bounceAnimator != null) {
                bounceAnimator.start();
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Resumes the bounce after a detach cancelled it; an animator that is already running
            // is left alone.
            if (bounceAnimator != null && !bounceAnimator.isStarted()) {
                bounceAnimator.start();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // Cancelled before super so the update listener stops changing the button's layout
            // params once the view leaves the window.
            if (bounceAnimator != null) {
                bounceAnimator.cancel();
            }
            super.onDetachedFromWindow();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // compareAndSet checks for zero and resets to 4 in one atomic step, so a quick
                // second tap sees 4 and does nothing until the new background loads count it down
                // again.
                case R.id.iv_page_year_report_change_photo: {
                    // only reload once all four pending images have been processed
                    if (pendingCount.compareAndSet(0, 4)) {
                        refreshImages(false, true);
                        ReportFacade.addItem(81802);
                    }
                }
                break;
                case R.id.iv_year_page_down:
                    host.onAction(2, null);
                    break;
            }
        }

        @Override
        public void setShareMode(boolean share) {
            super.setShareMode(share);
            // Only hides the buttons; passing false does not show them again.
            if (share) {
                downButton.setVisibility(GONE);
                changePhotoButton.setVisibility(GONE);
            }
        }
    }
}
