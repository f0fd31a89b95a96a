/*
 * Travel page of the year report. It loads a LocationSummary to decide whether the page is shown,
 * and builds a single-location layout when there is one location group or a two-location layout
 * when there are more. travelData is set only in isShareEnabled, and TravelView reads it in its
 * constructor, so a view created before that call gets neither layout. In normal mode the view
 * bobs the down button and flips some images the first time it is shown. Share mode skips the
 * animations and hides the down button, and clicking the button sends action 2 to the callback.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.main.yearreport.cards.LocationSummary;
import com.tencent.gallerymanager.ui.main.yearreport.location.model.LocationGroup;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.NumberUtils;

import java.util.ArrayList;

public class YearReportTravelPage extends YearPage {


    private YearReportPageManager.PageCallback2 pageCallback;
    /**
     * Replaced by a fresh load on every isShareEnabled call, and read by each TravelView created
     * afterwards.
     */
    private LocationSummary travelData;

    public YearReportTravelPage(YearReportPageManager.PageCallback2 listener){
        this.pageCallback = listener;
    }

    @Override
    protected PageView createPageView(Context context, boolean shareMode) {
        return new TravelView(context, shareMode);
    }


    /**
     * Decides visibility from a newly loaded summary and records one analytics item for the
     * visible case and a different one for the hidden case.
     */
    @Override
    protected boolean isShareEnabled() {
        this.travelData = new LocationSummary();
        travelData.load();
        if (travelData.isVisible()) {
            ReportFacade.addItem(81803);
            return true;
        } else {
            ReportFacade.addItem(81804);
            return false;
        }
    }



    class TravelView extends PageView implements View.OnClickListener {

        private TextView tipsText;
        private ImageView travelImage;
        private TextView localText;
        private View simpleView;
        private View complexView;
        private ViewStub simpleStub;
        private ViewStub complexStub;
        private boolean shareMode;
        private View localMarkView;

        private TextView totalDistText;
        private TextView location1Text;
        private TextView location2Text;
        private ImageView location1Img1;
        private ImageView location1Img2;
        private ImageView location2Img1;
        private ImageView location2Img2;
        private ImageView location2Img3;
        private ImageView location2Img4;
        private ImageView location2Img5;
        private ImageView userHeadImg; // 用户头像
        /**
         * Keeps the image flips to the first onShown only, while the bob animation is restarted on
         * every show.
         */
        private boolean hasAnimated = false;

        public TravelView(@NonNull Context context, boolean shareMode) {
            super(context);
            this.shareMode = shareMode;
            View rootView = LayoutInflater.from(context).inflate(R.layout.page_year_report_travel, this);
            shareOnlyView = rootView.findViewById(R.id.year_page_logo);
            downButton = (ImageView) findViewById(R.id.iv_year_page_down);
            downButton.setOnClickListener(this);
            // With no data or no groups, neither stub is inflated and every location field stays
            // null, which is why onShown null-checks the image views.
            if(travelData != null && travelData.getGroups() != null){
                int size = travelData.getGroups().size();
                if(size > 0){
                    // Exactly one group selects the simple layout; two or more select the complex
                    // one.
                    if(size < 2){
                        simpleStub = (ViewStub) rootView.findViewById(R.id.page_year_report_simple_vs);
                        simpleView = simpleStub.inflate();
                        localMarkView = simpleView.findViewById(R.id.iv_page_year_report_travel_local_mark);
                        tipsText = (TextView) simpleView.findViewById(R.id.iv_page_year_report_tips_msg);
                        travelImage = (ImageView) simpleView.findViewById(R.id.iv_page_year_report_travel_image);
                        localText = (TextView) simpleView.findViewById(R.id.tv_page_year_report_travel_local);
                        // The title is parsed as HTML, so markup in it is rendered instead of
                        // shown as text.
                        tipsText.setText(Html.fromHtml(travelData.getTitle()));
                        // An empty location name hides both the text and its marker. INVISIBLE
                        // keeps their layout space, so the other views do not shift.
                        if(!TextUtils.isEmpty(travelData.getLocationName())){
                            localText.setVisibility(View.VISIBLE);
                            localMarkView.setVisibility(View.VISIBLE);
                            localText.setText(travelData.getLocationName());
                        }else{
                            localMarkView.setVisibility(View.INVISIBLE);
                            localText.setVisibility(View.INVISIBLE);
                        }

                        if (travelData.getGroups().size() > 0) {
                            LocationGroup group =travelData.getGroups().get(0);
                            // pickOneImage with num 1 returns one random photo of the only group,
                            // which is loaded at size 1024 through the beauty helper.
                            AbsImageInfo img = pickOneImage(group.getPhotos(), 1);
                            loadImage(shareMode,img, 1024, travelImage, pageCallback.getBeautyHelper());
                        }
                        ReportFacade.addItem(81805);
                    }else if(size > 1){
                        complexStub = (ViewStub) rootView.findViewById(R.id.page_year_report_complex_vs);
                        complexView = complexStub.inflate();

                        tipsText = (TextView) complexView.findViewById(R.id.iv_page_year_report_tips_msg);
                        totalDistText = (TextView) complexView.findViewById(R.id.travel_total_dist);
                        location1Text = (TextView) complexView.findViewById(R.id.travel_location_1);
                        location2Text = (TextView) complexView.findViewById(R.id.travel_location_2);
                        location1Img1 = (ImageView) complexView.findViewById(R.id.travel_location_1_img_1);
                        location1Img2 = (ImageView) complexView.findViewById(R.id.travel_location_1_img_2);
                        userHeadImg = (ImageView) complexView.findViewById(R.id.travel_user_head_img);
                        location2Img1 = (ImageView) complexView.findViewById(R.id.travel_location_2_img1);
                        location2Img2 = (ImageView) complexView.findViewById(R.id.travel_location_2_img2);
                        location2Img3 = (ImageView) complexView.findViewById(R.id.travel_location_2_img3);
                        location2Img4 = (ImageView) complexView.findViewById(R.id.travel_location_2_img4);
                        location2Img5 = (ImageView) complexView.findViewById(R.id.travel_location_2_img5);

                        // The callback's head bitmap, or the default avatar, is only a starting
                        // value: the third photo of the first location can replace it below.
                        if(pageCallback.getUserHeadBitmap() != null){
                            userHeadImg.setImageBitmap(pageCallback.getUserHeadBitmap());
                        }else{
                            userHeadImg.setImageResource(R.mipmap.account_default);
                        }

                        tipsText.setText(Html.fromHtml(travelData.getTitle()));
                        // Without distance text, the layout's own text stays in place.
                        if(!TextUtils.isEmpty(travelData.getDistanceText())){
                            totalDistText.setText(String.valueOf(travelData.getDistanceText()));
                        }

                        // Walks at most the first two groups, and the bound keeps it inside the
                        // list. Groups beyond the second are not shown.
                        for(int ii = 0; ii < 2 && ii <= travelData.getGroups().size()-1; ii++){
                            LocationGroup group = travelData.getGroups().get(ii);
                            if(ii == 0){
                                // Asks for up to 3 distinct random photos, and fills anything only
                                // if at least 2 come back. Example: a group with 2 photos fills
                                // the two location-1 images and leaves the avatar; with 3 or more,
                                // the third photo replaces the user head image.
                                ArrayList<AbsImageInfo> imgList = pickRandomImages(group.getPhotos(), 3);
                                if(imgList != null && imgList.size() > 1){
                                    location1Text.setText(group.getLabel());
                                    int size_1 = GalleryActionUtils.dip2px(80.0F);
                                    for(int i= 0; i< imgList.size(); i++){
                                        AbsImageInfo bean = imgList.get(i);
                                        // Decoded synchronously on the calling thread as an 80dp
                                        // square, unlike the loadImage calls used elsewhere.
                                        Bitmap bitmap = ImageUtils.decodeBitmap(bean.getDisplayPath(), bean.orientation, size_1, size_1, false);
                                        if(i == 0){
                                            location1Img1.setImageBitmap(bitmap);
                                        }else if(i == 1){
                                            location1Img2.setImageBitmap(bitmap);
                                        }else if(i == 2){
                                            userHeadImg.setImageBitmap(bitmap);
                                        }
                                    }
                                }
                            }else if(ii == 1){
                                // The label is always set, but images are filled only when 5
                                // photos are picked, that is when the group has at least 5. A
                                // group with 4 photos leaves all five slots empty.
                                location2Text.setText(group.getLabel());

                                ArrayList<AbsImageInfo> imgList = pickRandomImages(group.getPhotos(), 5);
                                if(imgList != null && imgList.size() > 4){
                                    for(int i= 0; i< imgList.size(); i++){
                                        AbsImageInfo bean = imgList.get(i);
                                        if(i == 0){
                                            loadImage(shareMode, bean, GalleryActionUtils.dip2px(100.0F), location2Img1, pageCallback.getBeautyHelper());
                                        }else if(i == 1){
                                            loadImage(shareMode, bean, GalleryActionUtils.dip2px(100.0F), location2Img2, pageCallback.getBeautyHelper());
                                        }else if(i == 2){
                                            loadImage(shareMode, bean, GalleryActionUtils.dip2px(100.0F), location2Img3, pageCallback.getBeautyHelper());
                                        }else if(i == 3){
                                            loadImage(shareMode, bean, GalleryActionUtils.dip2px(100.0F), location2Img4, pageCallback.getBeautyHelper());
                                        }else if(i == 4){
                                            loadImage(shareMode, bean, GalleryActionUtils.dip2px(100.0F), location2Img5, pageCallback.getBeautyHelper());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The bob animation is only for the interactive page; a share render stays static.
            if(!shareMode){
                startBobAnimation();
            }
        }

        /**
         * Flips the view about its vertical axis from 0 to 180 degrees over one second after the
         * given delay, easing in and out.
         */
        private void startRotationAnimation(View v, long delay){
            ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotationY", 0f, 180f);
            animator.setStartDelay(delay);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }

        /**
         * downButton is bound in the constructor. animator is created lazily on the first
         * pre-draw, and stays null until then.
         */
        ImageView downButton;
        ValueAnimator animator;
        private void startBobAnimation() {
            // Creating the animator on pre-draw ensures the layout params are set. The null check
            // keeps it to one creation, because the listener is never removed and fires before
            // every frame; returning true lets each draw proceed.
            downButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (animator == null) {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) downButton.getLayoutParams();
                        int distance = GalleryActionUtils.dip2px(20.0F);
                        // Moves the bottom margin from its laid-out value down by 20dp. For
                        // example, 40px at density 2 goes from 40 to 0 linearly over 900ms, then
                        // jumps back and repeats forever.
                        int from = param.bottomMargin;
                        int to = param.bottomMargin - distance;
                        animator = ValueAnimator.ofInt(from, to);
                        animator.setDuration(900);
                        animator.setRepeatMode(ValueAnimator.RESTART);
                        animator.setRepeatCount(ValueAnimator.INFINITE);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int margin = (Integer) animation.getAnimatedValue();
                                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) downButton.getLayoutParams();
                                param.bottomMargin = margin;
                                downButton.setLayoutParams(param);
                            }
                        });
                        animator.start();
                    }
                    return true;
                }
            });
        }

        /**
         * Clamps num to the list size, requests distinct random indices in [0, size-1], and
         * returns the image at the first one. It returns null for a null list or when no indices
         * come back.
         */
        private AbsImageInfo pickOneImage(ArrayList<AbsImageInfo> images, int num) {
            if (images == null) {
                return null;
            }
            if (num > images.size()) {
                num = images.size();
            }
            ArrayList<AbsImageInfo> ret = new ArrayList<>(num);

            int[] indexs = NumberUtils.randomDistinctInts(0, images.size() - 1, num);
            if (indexs != null && indexs.length > 0) {
                return images.get(indexs[0]);
            }
            return null;

        }

        /**
         * 随机从图片集中取出几张
         *
         * @param images 所有的图片集
         * @param num    要随机取出的个数
         */
        private ArrayList<AbsImageInfo> pickRandomImages(ArrayList<AbsImageInfo> images, int num) {
            // Same clamping as pickOneImage; the returned order follows the random indices. A null
            // index array gives an empty list, while a null input gives null.
            if (images == null) {
                return null;
            }
            if (num > images.size()) {
                num = images.size();
            }
            ArrayList<AbsImageInfo> ret = new ArrayList<>(num);

            int[] indexs = NumberUtils.randomDistinctInts(0, images.size() - 1, num);
            if (indexs != null) {
                for (int i : indexs) {
                    ret.add(images.get(i));
                }
            }
            return ret;
        }

        /**
         * Flips alternate images with staggered delays (520, 800, 900, 1200 ms); a view that was
         * never inflated is skipped. The bob animation is started again on each show.
         */
        @Override
        public void onShown() {
            super.onShown();
            if(!shareMode){
                if(!hasAnimated){
                    hasAnimated = true;
                    if(location1Img1 != null){
                        startRotationAnimation(location1Img1, 520);
                    }
                    if(location2Img1 != null){
                        startRotationAnimation(location2Img1, 800);
                    }
                    if(location2Img3 != null){
                        startRotationAnimation(location2Img3, 900);
                    }
                    if(location2Img5 != null){
                        startRotationAnimation(location2Img5, 1200);
                    }
                }

                if (animator != null) {
                    animator.start();
                }
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Restarts the bob after the view is re-attached, since detaching cancels it.
            if (!shareMode && animator != null && !animator.isStarted()) {
                animator.start();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // Cancels before detaching so the updates stop writing layout params to a view that is
            // leaving the window.
            if (animator != null) {
                animator.cancel();
            }
            super.onDetachedFromWindow();
        }

        @Override
        public void onClick(View v) {
            // Only the down button is wired to this listener; action code 2 goes to the callback
            // with no payload.
            if (v.getId() == R.id.iv_year_page_down) {
                pageCallback.onAction(2, null);
            }
        }

        @Override
        public void setShareMode(boolean b) {
            super.setShareMode(b);
            if (b) {
                downButton.setVisibility(View.GONE);
            }
        }
    }
}
