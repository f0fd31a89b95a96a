/*
 * Builds the report's back cover: a keyword template chosen at random, with picture, text and
 * stamp, plus a round head image. The head image is a random local timeline image or one the user
 * picks. Template index and cover image live on the page object rather than the view, so the
 * on-screen view and the share-mode view built by createShareBitmap show the same choice. In share
 * mode the share and change buttons are hidden and the cover loads synchronously before capture.
 * The share button sends action 1 to the activity, and the change button cycles to a different
 * template.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.JustButtonDialog;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.ui.view.PlumbTextView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NumberUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YearReportBackCoverPage extends YearPage {
    int mediaIndex;
    YearReportPageManager.PageCallback2 listener;
    /**
     * Kept on the page, so a view built later, including the share-mode one, reuses this cover
     * instead of picking again.
     */
    AbsImageInfo coverImage;

    /**
     * stampIds, keyImageIds and keyTextIds are all read with templateIndex and each holds 11
     * entries, so they must stay aligned and of equal length.
     */
    int[] stampIds = new int[]{
            R.mipmap.year_report_stamp_yuanzheng,
            R.mipmap.year_report_stamp_fangxiang,
            R.mipmap.year_report_stamp_zhenxi,
            R.mipmap.year_report_stamp_congai,
            R.mipmap.year_report_stamp_zhenshi,
            R.mipmap.year_report_stamp_fangsi,
            R.mipmap.year_report_stamp_sikao,
            R.mipmap.year_report_stamp_yuanjing,
            R.mipmap.year_report_stamp_jiangshen,
            R.mipmap.year_report_stamp_fantuo,
            R.mipmap.year_report_stamp_zaoshui,
    };

    int[] keyImageIds = new int[]{
            R.mipmap.year_page_key_yuanzheng,
            R.mipmap.year_page_key_fangxiang,
            R.mipmap.year_page_key_zhenxi,
            R.mipmap.year_page_key_congai,
            R.mipmap.year_page_key_zhenshi,
            R.mipmap.year_page_key_fansi,
            R.mipmap.year_page_key_sikao,
            R.mipmap.year_page_key_yuanjing,
            R.mipmap.year_page_key_jiangshen,
            R.mipmap.year_page_key_fantuo,
            R.mipmap.year_page_key_zaoshui,
    };

    int[] templateIds = new int[]{

    };

    int[] keyTextIds = new int[]{
            R.string.str_year_report_key_yuanzheng,
            R.string.str_year_report_key_fangxiang,
            R.string.str_year_report_key_zhenxi,
            R.string.str_year_report_key_congai,
            R.string.str_year_report_key_zhenshi,
            R.string.str_year_report_key_fangsi,
            R.string.str_year_report_key_sikao,
            R.string.str_year_report_key_yuanjing,
            R.string.str_year_report_key_jiangshen,
            R.string.str_year_report_key_fantuo,
            R.string.str_year_report_key_zaoshui,
    };

    public YearReportBackCoverPage(YearReportPageManager.PageCallback2 listener) {
        this.listener = listener;
        // The clamp keeps the index within 0…length−1. For example, a random value of 0.999 gives
        // floor(10.989) = 10, the last index.
        int i = (int) Math.floor(Math.random() * keyImageIds.length);
        templateIndex = Math.max(0, Math.min(keyImageIds.length - 1, i));
    }

    /**
     * Stored on the page rather than the view, so the show report fires at most once per page
     * object, even when the view is rebuilt.
     */
    boolean reported = false;

    @Override
    protected PageView createPageView(Context context, boolean s) {
        return new BackCoverPageView(context, s);
    }

    @Override
    protected boolean isShareEnabled() {
        return true;
    }

    /**
     * Shared by all views of this page, so the share-mode view draws the same template as the
     * visible one.
     */
    int templateIndex;

    class BackCoverPageView extends PageView implements View.OnClickListener {
        private boolean shareMode;
        TextView shareButton;
        CircleImageView headView;
        ImageView keyWordImage;
        PlumbTextView keyWordMsg;
        View changeButton;
        ArrayList<ImageInfo> imageInfos;

        public BackCoverPageView(@NonNull Context context, boolean shareMode) {
            super(context);
            this.shareMode = shareMode;
            LayoutInflater.from(context).inflate(R.layout.page_year_report_back_cover, this);
            // These feed the base setShareMode, which hides normalView and shows shareOnlyView.
            normalView = findViewById(R.id.huawei);
            shareOnlyView = findViewById(R.id.year_page_logo);
            headView = (CircleImageView) findViewById(R.id.tv_page_year_report_head);
            shareButton = (TextView) findViewById(R.id.tv_year_report_share_btn);
            shareButton.setOnClickListener(this);
            keyWordImage = (ImageView) findViewById(R.id.iv_year_report_key_word);
            keyWordMsg = (PlumbTextView) findViewById(R.id.ptv_year_report_key_word_msg);
            keyWordImage.setImageResource(keyImageIds[templateIndex]);
            keyWordMsg.setText(GalleryActionUtils.getStringRes(keyTextIds[templateIndex]));
            changeButton = findViewById(R.id.iv_page_year_report_change);
            changeButton.setOnClickListener(this);
            headView.setOnClickListener(this);
            // A cover is picked only once per page: a random entry from the local timeline images
            // fetched with this key.
            if (coverImage == null) {
                imageInfos = ImageManager.getInstance().getLocalImages("xx_media_type_timeline_no_screenshot");
                mediaIndex = NumberUtils.randomInt(0, imageInfos.size() - 1);
                coverImage = imageInfos.get(mediaIndex);
            }
            // Views built in share mode load the cover synchronously. createShareBitmap draws them
            // right after construction, and a posted result would land after the capture.
            loadCover();
        }

        /**
         * Shows a single-button dialog of type 40. Its button opens multi-select cloud picking,
         * and only the first picked image is used. That image loads asynchronously into the head
         * view and becomes the page's cover for later views too.
         */
        private void showPhotoPicker() {
            JustButtonDialog dialog = (JustButtonDialog) new DialogManager.DialogBuilder(getContext(), ((Activity) getContext()).getClass())
                    .createDialog(40);
            dialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectPhotoManager.getInstance()
                            .setShowHeader(true)
                            .setAllowPreview(true)
                            .setMultiSelect(true)
                            .startCloudSelect(getContext(), new SelectListener() {
                                @Override
                                public void onConfirm(FragmentActivity activity, List<AbsImageInfo> list) {
                                    if (list != null && list.size() > 0) {
                                        coverImage = list.get(0);
                                        loadImage(false, coverImage, GalleryActionUtils.dpToPxNoActivity(150.5f), headView, listener.getBeautyHelper());
                                    }
                                }
                            });
                    dialog.dismiss();
                }
            });
            dialog.setButtonText(GalleryActionUtils.getStringRes(R.string.video_change_photo));
            dialog.show();
        }

        private void loadCover() {
            // Falls back to the current template's stamp when there is no cover or its file is
            // gone.
            if (coverImage != null && new File(coverImage.path).exists()) {
                loadImage(shareMode, coverImage, GalleryActionUtils.dpToPxNoActivity(150.5f), headView, listener.getBeautyHelper());
            } else {
                headView.setImageResource(stampIds[templateIndex]);
            }
        }

        @Override
        public void onShown() {
            if (!reported) {
                ReportFacade.addItem(81836);
                reported = true;
            }
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_page_year_report_change) {
                // Rerolls at most five times to get an index different from the current one. If it
                // still matches, it steps to the next index, wrapping around. For example, 10
                // becomes (10+1)%11 = 0. With 11 templates the new index always differs from the
                // old.
                int i = (int) Math.floor(Math.random() * keyImageIds.length);
                int newIndex = Math.max(0, Math.min(keyImageIds.length - 1, i));
                int retry = 0;
                while (retry < 5 && newIndex == templateIndex) {
                    i = (int) Math.floor(Math.random() * keyImageIds.length);
                    newIndex = Math.max(0, Math.min(keyImageIds.length - 1, i));
                    retry++;
                }
                if (newIndex == templateIndex) {
                    newIndex = (newIndex + 1) % keyTextIds.length;
                }
                templateIndex = newIndex;
                keyWordImage.setImageResource(keyImageIds[newIndex]);
                keyWordMsg.setText(GalleryActionUtils.getStringRes(keyTextIds[templateIndex]));
                String m = "end newIndex:" + newIndex + " mTemplateId:" + templateIndex;
                ReportFacade.addItem(81830);
            } else if (id == R.id.tv_year_report_share_btn) {
                // Action 1 makes the activity export every page and open the share screen.
                listener.onAction(1, null);
                if (templateIndex < templateIds.length) {
                    ReportFacade.addItem(templateIds[templateIndex]);
                }
            } else if (id == R.id.tv_page_year_report_head) {
                showPhotoPicker();
            }
        }

        @Override
        public void setShareMode(boolean shareMode) {
            super.setShareMode(shareMode);
            if (shareMode) {
                shareButton.setVisibility(GONE);
                changeButton.setVisibility(GONE);
            }
        }
    }
}
