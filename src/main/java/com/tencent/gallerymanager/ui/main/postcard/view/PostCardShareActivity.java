/*
 * Renders today's postcard and shares a picture of it to the QQ, WX chat or WX timeline targets,
 * or through the system share sheet. A tap goes through shareTo, which shows a loading dialog,
 * checks external storage and then captures the card layout to a file on the thread pool. The
 * result is posted back to the main thread, where the dialog is dismissed and dispatchShare picks
 * the target. App targets open a share screen by explicit component after network and install
 * checks, while the generic target uses a chooser. onCreate binds and sizes the views before
 * loadCardContent fills them.
 */
package com.tencent.gallerymanager.ui.main.postcard.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.smartbeauty.sharebackup.ShareUriResolver;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.postcard.PostCardImageCapture;
import com.tencent.gallerymanager.ui.main.postcard.PostCardConfigUtils;
import com.tencent.gallerymanager.util.PackageUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import com.tencent.gallerymanager.util.NetworkUtils;

import java.io.File;

public class PostCardShareActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {


    private ImageView contentImage;
    private TextView contentText;
    private TextView signatureText;
    private RelativeLayout contentLayout;

    private RelativeLayout fromLayout;
    private TextView fromText;
    /**
     * The card's origin text, taken from today's card; showFrom displays it only when it is
     * non-empty.
     */
    private String cardFrom;



    private void shareTo(ShareTarget target) {
        showLoading("");
        String extStorageState = Environment.getExternalStorageState();
        // Without mounted external storage, the dialog is dismissed and the tap ends silently,
        // with no toast.
        if (!extStorageState.equals(Environment.MEDIA_MOUNTED)) {
            dismissLoadingDialog();
            return;
        }



        // The capture runs off the main thread, and captureAndShare hands the result back through
        // the activity's handler.
        ThreadPoolManager.getInstance().execute(() -> captureAndShare(target));


    }

    private void loadCardContent() {

        // A new loader is made on each call and tied to this activity.
        GlideImageLoader imageLoader = new GlideImageLoader<>(this);
        PostCardItem cardData = PostCardConfigUtils.findPostCardByDate(PostCardConfigUtils.getTodayDateKey());
        if (cardData != null) {

            // Message, image and signature go to separate views; the origin text is kept in
            // cardFrom for showFrom.
            contentText.setText(cardData.mContent);
            imageLoader.displayUrl(contentImage, cardData.mImageUrl);
            signatureText.setText(cardData.mSignature);
            cardFrom = cardData.mCardFrom;
            showFrom();

        }


    }

    private void adjustLayout() {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        // On a 1080x1920 screen the card block becomes 928x1248 with a 261 px top margin, and the
        // image becomes 569 px tall; the casts truncate.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.height = (int) ((double) screenHeight * 0.65);
        contentParams.width = (int) ((double) (screenWidth) * 0.86);
        contentParams.topMargin = (int) ((double) screenHeight * 0.13625);
        contentLayout.setLayoutParams(contentParams);

        // These params belong to contentImage, not to a text view.
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) contentImage.getLayoutParams();
        textParams.height = (int) ((double) screenHeight * 0.2968);

        contentImage.setLayoutParams(textParams);

    }

    private void initViews() {

        // The "more" row shares through the system chooser.
        findViewById(R.id.rl_share_more).setOnClickListener(this);

        contentLayout = (RelativeLayout) findViewById(R.id.ll_post_content);
        TextView titleText = (TextView) findViewById(R.id.tv_title_text);
        ImageView settingButton = (ImageView) findViewById(R.id.iv_title_setting);
        ImageView shareButton = (ImageView) findViewById(R.id.iv_title_share);
        ImageView backButton = (ImageView) findViewById(R.id.iv_title_back);
        backButton.setOnClickListener(this);

        signatureText = (TextView) findViewById(R.id.tv_post_from);


        titleText.setVisibility(View.GONE);
        settingButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        contentImage = (ImageView) findViewById(R.id.iv_post_content);
        contentText = (TextView) findViewById(R.id.ed_post_text);

        setTintColor(R.color.post_card_share_top_bar_color);


        findViewById(R.id.rl_share_qqsession).setOnClickListener(this);
        findViewById(R.id.rl_share_wxsession).setOnClickListener(this);
        findViewById(R.id.rl_share_wxtimeline).setOnClickListener(this);




        fromLayout = (RelativeLayout) findViewById(R.id.rl_stamp_from);
        fromText = (TextView) findViewById(R.id.tv_post_from_text);

        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.ll_share_layout);



        // Sizing needs contentLayout and contentImage, both bound above.
        adjustLayout();
    }



    public static void start(Activity activity) {


        Intent intent = new Intent();
        intent.setClass(activity, PostCardShareActivity.class);
        try {
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void captureAndShare(ShareTarget target) {


        // Renders contentLayout into a file. A null result still reaches dispatchShare, which then
        // shows an error toast.
        File contentBytes = PostCardImageCapture.captureToFile(contentLayout);

        Handler id = getHandler();
        // The share goes on only when getHandler returns a handler.
        if (id != null) {
            id.post(() -> shareCapturedImage(contentBytes, target));
        }


    }

    private void shareCapturedImage(File contentBytes, ShareTarget target) {


        // The dialog shown by shareTo is dismissed before any toast or share screen appears.
        dismissLoadingDialog();

        dispatchShare(contentBytes, target);

    }




    private void showFrom() {


        // With an empty origin, the layout keeps the visibility set in its layout file.
        if (!TextUtils.isEmpty(cardFrom)) {
            fromLayout.setVisibility(View.VISIBLE);
            fromText.setText(cardFrom);
        }


    }



    private void shareViaSystem(File contentBytes) {
        // Each share path checks the network itself, after the capture, so the file is written
        // even when the share is then refused with a toast.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.show(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        ReportFacade.addItem(82716);

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        // A file Uri built straight from the capture file is sent with a read-grant flag in a
        // chooser titled by simpleShareTo; chooser failures are only printed.
        Uri uri = Uri.fromFile(contentBytes);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(sharingIntent, PostCardShareActivity.this.getString(R.string.simpleShareTo)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void shareToApp(String packageName, String activityName, File contentBytes) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.show(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // If the target app is missing, a toast shows the share-error text plus a hint chosen by
        // package name; any other package gets no hint.
        if (!PackageUtils.isPackageInstalled(this, packageName)) {

            String text = "";
            if ("com.tencent.mm".equals(packageName)) {
                text = PostCardShareActivity.this.getString(R.string.dialog_login_tips_wx);
            } else if ("com.tencent.mobileqq".equals(packageName)) {
                text = PostCardShareActivity.this.getString(R.string.dialog_login_tips_qq);
            }
            ToastUtils.showText(PostCardShareActivity.this.getString(R.string.post_card_share_exception) + text, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        ReportFacade.addItem(82716);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        /*微信朋友圈activity是ShareToTimeLineUI，微信朋友是ShareImgUI*/
        ComponentName componentName = new ComponentName(packageName,
                activityName);
        // An explicit component skips the chooser and opens that screen in the target app
        // directly.
        sharingIntent.setComponent(componentName);
        sharingIntent.setType("image/*");

        // This path gets a content Uri for the file from ShareUriResolver, unlike shareViaSystem,
        // which uses a file Uri.
        Uri url = ShareUriResolver.getImageContentUri(this, contentBytes);

        sharingIntent.putExtra(Intent.EXTRA_STREAM, url);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(sharingIntent);

    }



    /**
     * Each value maps to one branch of dispatchShare, and onClick picks the value from the tapped
     * row.
     */
    public enum ShareTarget {
        WX_OBJECT,//微信
        QQ_OBJECT,//QQ
        OTHER_OBJECT,//其他
        WX_TIMELINE_OBJECT//朋友圈
    }

    private void dispatchShare(File contentBytes, ShareTarget target) {
        // A failed capture ends here with an error toast, before any network or install check.
        if (contentBytes == null) {

            ToastUtils.showText(PostCardShareActivity.this.getString(R.string.post_card_share_iamge_error), ToastUtils.TipType.TYPE_ORANGE);
            return;

        }
        switch (target) {
            case QQ_OBJECT:

                shareToApp("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", contentBytes);

                break;
            case WX_OBJECT:

                shareToApp("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", contentBytes);

                break;
            case WX_TIMELINE_OBJECT:
                shareToApp("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", contentBytes);
                break;
            case OTHER_OBJECT:
                shareViaSystem(contentBytes);
                break;
            default:
                break;
        }


    }




    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_share_qqsession:
                shareTo(ShareTarget.QQ_OBJECT);


                break;
            case R.id.rl_share_wxsession:
                shareTo(ShareTarget.WX_OBJECT);
                break;
            case R.id.rl_share_wxtimeline:
                shareTo(ShareTarget.WX_TIMELINE_OBJECT);
                break;
            case R.id.rl_share_more:
                shareTo(ShareTarget.OTHER_OBJECT);
                break;
            case R.id.iv_title_back:

                finish();

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_share_layout);
        initViews();
        // Runs after initViews because it writes to the views bound there.
        loadCardContent();


    }

    @Override
    protected void onResume() {
        super.onResume();



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
