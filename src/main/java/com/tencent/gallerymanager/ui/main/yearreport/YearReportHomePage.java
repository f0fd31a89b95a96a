/*
 * Builds the opening page of a yearly photo report. The constructor picks one cover photo at
 * random, first from classified images taken in 2017 and otherwise from static timeline images,
 * and stores it in a field that the inner view reads. createPageView builds a HomePageView, which
 * shows that photo with the account's avatar and nickname and a bouncing down arrow, or shows a
 * dialog that closes the activity when no photo was found. Tapping the background opens a picker
 * whose first chosen image replaces the cover; tapping the arrow sends action 2 to the page
 * callback.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.JustButtonDialog;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YearReportHomePage extends YearPage {
    /**
     * Shared by the constructor, the view and the picker callback; null when neither source yields
     * an image, which makes HomePageView show the no-photo dialog instead of its content.
     */
    private AbsImageInfo             homePhoto;
    private YearReportPageManager.PageCallback2     callback;

    public YearReportHomePage(YearReportPageManager.PageCallback2 callback) {
        ArrayList<AbsImageInfo> classified = ClassifyManager.getInstance().getClassifiedImages(1002);
        boolean has = false;
        if (classified != null && classified.size() > 0) {
            classified = filterByYear2017(classified);
            if (classified != null && classified.size() > 0) has = true;
        }
        if (has) {
            // Math.random() is in [0,1), so idx is already in 0..size-1 and the clamp below only
            // guards that range; e.g. 5 images and 0.73 give (int) 3.65 = 3.
            int idx = (int) (Math.random() * classified.size());
            homePhoto = classified.get(Math.min(classified.size() - 1, Math.max(0, idx)));
        } else {
            ArrayList<ImageInfo> allImage = ImageManager.getInstance().getTimelineImages();
            // With no timeline images at all, homePhoto stays null.
            if (allImage == null || allImage.size() < 1) {
            } else {
                ArrayList<ImageInfo> imageInfos = filterAvailable(allImage);
                // The static-image filter can remove every entry, so size is checked again.
                if (imageInfos.size() >= 1) {
                    int idx = (int) (Math.random() * imageInfos.size());
                    homePhoto = imageInfos.get(Math.min(imageInfos.size() - 1, Math.max(0, idx)));
                }
            }
        }
        this.callback = callback;
    }

    /**
     * Builds a new list holding only images whose taken date falls in 2017 according to
     * TimelineDateUtil; order is kept, the input is not changed, and an empty input gives an empty
     * list rather than null.
     */
    private ArrayList<AbsImageInfo> filterByYear2017(ArrayList<AbsImageInfo> arrayList) {
        ArrayList<AbsImageInfo> list2017 = new ArrayList<>();
        TimelineDateUtil mTimelineDateUtil = new TimelineDateUtil();
        for (AbsImageInfo infoX : arrayList) {
            int year = mTimelineDateUtil.getYear(ImageInfoUtils.getTakenDate(infoX));
            if (2017 == year) {
                list2017.add(infoX);
            }
        }
        return list2017;
    }

    /**
     * Keeps, in order, only images that ImageInfoUtils reports as static; the result may be empty
     * but is never null.
     */
    private ArrayList<ImageInfo> filterAvailable(ArrayList<ImageInfo> allImage) {
        ArrayList<ImageInfo> array = new ArrayList<>();

        for (ImageInfo info : allImage) {
            if (ImageInfoUtils.isStaticImage(info)) {
                array.add(info);
            }
        }
        return array;
    }

    class HomePageView extends PageView implements View.OnClickListener {
        ImageView     bgView, downArrow;
        CircleImageView headView;
        TextView      titleView;
        ValueAnimator animator;

        /**
         * The context must be an Activity, since both the dialog and the finish handlers cast it.
         */
        public HomePageView(@NonNull Context context, boolean forShare) {
            super(context);
            LayoutInflater.from(context).inflate(forShare ? R.layout.page_year_report_home : R.layout.page_year_report_home, this);
            // Without a cover photo the dialog is shown and the constructor returns early, so none
            // of the views are looked up and the view fields stay null. Its positive button and
            // cancelling both finish the activity; the negative button does nothing.
            if (homePhoto == null) {
                CommonDialog.show((android.app.Activity) context, getContext().getString(R.string.str_year_report_no_photo), "",
                        getContext().getString(R.string.str_year_report_close), "", R.mipmap.no_photo_timelist,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Activity activity = (Activity) context;
                                activity.finish();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Activity activity = (Activity) context;
                                activity.finish();
                            }
                        });
                ReportFacade.addItem(81855);
                return;
            }
            shareOnlyView = findViewById(R.id.year_page_logo);
            bgView = (ImageView) findViewById(R.id.iv_page_year_report_home_bg);
            bgView.setOnClickListener(this);
            // loadImage comes from PageView; it gets the share flag and the callback's beauty
            // helper along with the cover photo.
            loadImage(forShare, homePhoto, 1024, bgView, callback.getBeautyHelper());
            downArrow = (ImageView) findViewById(R.id.iv_year_page_down);
            downArrow.setOnClickListener(this);
            headView = (CircleImageView) findViewById(R.id.tv_page_year_report_home_head);
            titleView = (TextView) findViewById(R.id.tv_page_year_report_home_title_2);
            // Needs headView and titleView found first, since it writes to both.
            updateHeadAndTitle();
            // A page rendered for sharing gets no arrow animation.
            if (!forShare) startArrowAnimation();
        }

        /**
         * The dialog's button starts a multi-select cloud picker and dismisses the dialog right
         * away, before the user picks anything. On confirm, only the first selected image is used:
         * it becomes homePhoto and is loaded into the background with forShare false; a null or
         * empty selection leaves the cover unchanged.
         */
        private void showSelectDialog() {
            JustButtonDialog dialog = (JustButtonDialog) new DialogManager.DialogBuilder(getContext(), ((Activity) getContext()).getClass()).createDialog(40);
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectPhotoManager.getInstance().
                            setShowHeader(true).
                            setAllowPreview(true).
                            setMultiSelect(true).
                            startCloudSelect(getContext(), new SelectListener() {
                                @Override
                                public void onConfirm(FragmentActivity activity, List<AbsImageInfo> data) {
                                    if (data == null || data.size() <= 0) return;
                                    homePhoto = data.get(0);
                                    loadImage(false, homePhoto, 1024, bgView, callback.getBeautyHelper());
                                    ReportFacade.addItem(81799);
                                }
                            });
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * The animator is built inside a pre-draw listener so it reads the arrow's bottom margin
         * once layout params are in place. The null check makes this happen on the first frame
         * only, because the listener stays registered and runs before every draw; returning true
         * lets each draw go ahead.
         */
        private void startArrowAnimation() {
            downArrow.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (animator == null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
                        int bottomMargin = layoutParams.bottomMargin;
                        // Moves the bottom margin from its laid-out value down by 20 dp, linearly
                        // over 900 ms, restarting forever; e.g. a 60 px margin at density 3 runs
                        // 60 → 0 and jumps back to 60.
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
                                // Writing the margin alone does nothing visible; setLayoutParams
                                // is what makes the arrow lay out again at the new position.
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
            // The animator exists only after the first pre-draw, so a page shown before it was
            // ever drawn starts nothing here.
            if (animator != null) animator.start();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Resumes the animation cancelled on detach, without touching one that is still
            // running.
            if (animator != null && !animator.isStarted()) animator.start();
        }

        @Override
        protected void onDetachedFromWindow() {
            // Cancelled before the detach completes so no further updates write layout params of a
            // detached view.
            if (animator != null) animator.cancel();
            super.onDetachedFromWindow();
        }

        /**
         * The avatar is read from a file in the app files directory named after the login account
         * and decoded sampled to about 100 dp square. If decoding gives null and getAccountPhone
         * is non-empty, that string is loaded through Glide; otherwise the bitmap is set even when
         * null, which clears the image. Any throwable falls back to the default account image.
         */
        public void updateHeadAndTitle() {
            AccountInfoManager instance = AccountInfoManager.getInstance();
            final String headPath = AppContextHolder.appContext.getFilesDir() + File.separator + instance.getLoginAccount();
            titleView.setText(instance.getNickname());
            // 本地路径 or 网络地址
            try {
                int size = GalleryActionUtils.dpToPxNoActivity(100);
                Bitmap bitmap = ImageUtils.decodeFileSampled(headPath, size, size, false);
                if (bitmap == null && !TextUtils.isEmpty(instance.getAccountPhone())) {
                    // 本地失败且url不为空，用url加载
                    Glide.with((Activity) getContext()).asBitmap().load(instance.getAccountPhone())
                            .into(headView);
                } else {
                    headView.setImageBitmap(bitmap);
                }
            } catch (Throwable e) {
                headView.setImageResource(R.mipmap.account_default);
            }
        }

        @Override
        public void onClick(View v) {
            // The background opens the photo-select dialog; the arrow forwards action 2 with no
            // payload to the page callback.
            switch (v.getId()) {
                case R.id.iv_page_year_report_home_bg:
                    showSelectDialog();
                    break;
                case R.id.iv_year_page_down:
                    callback.onAction(2, null);
                    break;
            }
        }

        @Override
        public void setShareMode(boolean in) {
            super.setShareMode(in);
            // Only entering share mode hides the arrow; leaving it does not show the arrow again
            // here.
            if (in) {
                downArrow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected PageView createPageView(Context context, boolean forShare) {
        return new HomePageView(context, forShare);
    }

    /**
     * The home page can always be shared, whether or not a cover photo was found.
     */
    @Override
    public boolean isShareEnabled() {
        return true;
    }
}
