/*
 * Shows today's postcard in a floating window that can be started in a new task, with an animated
 * intro on first run. onCreate creates the image loader before binding views, because bindViews
 * ends with loadContent, which fills in nothing while the loader is null. refreshPushState reads
 * the "I_P_P_C_F_S" flag. On first run only the Lottie animation shows, and a timer later reveals
 * a detail button whose tap clears the flag and swaps in the card; otherwise the card shows at
 * once. Taps open the detail, like or setting screens and finish this window, or take a close path
 * that shows a subscribe dialog the first time.
 */
package com.tencent.gallerymanager.ui.main.postcard.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.postcard.PostCardPrefs;
import com.tencent.gallerymanager.ui.main.postcard.PostCardUtils;
import com.tencent.gallerymanager.ui.main.postcard.PostCardConfigUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

/**
 * 明信片悬浮界面
 */

public class PostCardFloatActivity extends Activity implements View.OnClickListener {



    /**
     * Set to this activity in initLoader and passed to the setting screen when the setting button
     * is tapped.
     */
    private Context context;

    /**
     * Runs the detail-button timer; onDestroy clears it so no pending run touches the views after
     * the window is gone.
     */
    private final Handler detailHandler = new Handler();

    // 3 秒后显示详情按钮
    private void startDetailTimer() {


        final Handler mHandler = detailHandler;
        // Trace: the runnable first runs 3000 ms after this call with tickCount 0, reposts itself
        // and sets tickCount to 1. The second run, about 6000 ms after the call, sees 1, shows the
        // detail button, clears sharpVisible and stops.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tickCount == 1) {
                    detailButton.setVisibility(View.VISIBLE);
                    sharpVisible = false;
                    mHandler.removeCallbacks(this);
                    return;
                }
                mHandler.postDelayed(this, 3000L);
                tickCount++;


            }
        }, 3000L);
    }

    /**
     * Counts timer runs that left the button hidden. It is never reset, so a second
     * startDetailTimer call would show the button on its first run.
     */
    private int tickCount = 0;


    private GlideImageLoader imageLoader;

    private void initLoader() {

        context = this;
        // The Glide loader is bound to the application context, not this activity; loadContent
        // uses it for the card image.
        imageLoader = new GlideImageLoader<>(AppContextHolder.appContext);

    }

    private ImageView contentImage;
    private ImageView closeButton;
    private TextView contentText;
    private ImageView seeDetailButton;
    private ImageView likeDetailButton;
    private ImageView detailButton;
    private RelativeLayout topContentLayout;
    private ImageView dividerView;
    private ImageView settingButton;
    private TextView fromText;
    private RelativeLayout stampFromLayout;
    private LottieAnimationView sharpImageAnim;

    /**
     * Sizes views as fractions of the screen and truncates to int. On a 1080x1920 screen the image
     * becomes 785x460, with margins of 272 top, 146 left and 151 right. The top block is 1233 tall
     * and the text gets 185 on each side.
     */
    private void adjustLayoutSizes() {

        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        RelativeLayout.LayoutParams imageParamas = (RelativeLayout.LayoutParams) contentImage.getLayoutParams();
        imageParamas.height = (int) ((double) screenHeight * 0.24);
        imageParamas.width = (int) ((double) screenWidth * 0.727);
        imageParamas.topMargin = (int) ((double) screenHeight * 0.142);
        imageParamas.leftMargin = (int) ((double) screenWidth * 0.136);
        imageParamas.rightMargin = (int) ((double) screenWidth * 0.14);
        contentImage.setLayoutParams(imageParamas);


        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topContentLayout.getLayoutParams();
        layoutParams.height = (int) ((double) screenHeight * 0.6422);
        topContentLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) contentText.getLayoutParams();

        textParams.leftMargin = textParams.rightMargin = (int) ((double) screenWidth * 0.17222);
        contentText.setLayoutParams(textParams);


    }

    private void bindViews() {

        contentImage = (ImageView) findViewById(R.id.iv_push_content);
        closeButton = (ImageView) findViewById(R.id.iv_push_close);
        closeButton.setVisibility(View.VISIBLE);
        contentText = (TextView) findViewById(R.id.tv_push_text);
        seeDetailButton = (ImageView) findViewById(R.id.iv_push_see_detail);
        likeDetailButton = (ImageView) findViewById(R.id.iv_push_like_detail);

        stampFromLayout = (RelativeLayout) findViewById(R.id.rl_stamp_from);
        fromText = (TextView) findViewById(R.id.tv_post_from_text);

        topContentLayout = (RelativeLayout) findViewById(R.id.rl_top_content);
        settingButton = (ImageView) findViewById(R.id.iv_push_setting);
        settingButton.setVisibility(View.GONE);
        dividerView = (ImageView) findViewById(R.id.iv_divider);
        dividerView.setVisibility(View.VISIBLE);

        detailButton = (ImageView) findViewById(R.id.iv_push_detail);
        // Starts INVISIBLE rather than GONE, so it keeps its space until refreshPushState or the
        // timer sets its state.
        detailButton.setVisibility(View.INVISIBLE);

        sharpImageAnim = (LottieAnimationView) findViewById(R.id.head_sharp_image);


        seeDetailButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        likeDetailButton.setOnClickListener(this);

        // The order is sizing, then state, then content; refreshPushState and loadContent both
        // need the views bound above.
        adjustLayoutSizes();
        refreshPushState();
        loadContent();

    }


    /**
     * Counts the launch, then starts the window with FLAG_ACTIVITY_NEW_TASK, which lets a Context
     * that is not an activity start it.
     */
    public static void start(Context context) {
        ReportFacade.addItem(82697);

        Intent intent = new Intent();
        intent.setClass(context, PostCardFloatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);


    }

    /**
     * True from the first-run branch of refreshPushState until the timer shows the detail button;
     * the setting tap sends an extra report while it is true.
     */
    private boolean sharpVisible = false;

    private void refreshPushState() {

        // With no animation view this returns before setting any visibility, which leaves the
        // layout defaults in place.
        if (sharpImageAnim == null) {
            return;
        }


        // Defaults to true, so every launch takes the first-run branch until the detail button has
        // been tapped once.
        boolean firstSharp = PrefStore.getInstance().getBoolean("I_P_P_C_F_S", true);
        if (firstSharp) {


            sharpVisible = true;
            sharpImageAnim.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.INVISIBLE);

            int screenHeight = ScreenUtils.getScreenHeight();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sharpImageAnim.getLayoutParams();
            // The animation takes 65% of the screen height, for example 1248 px on a 1920 px
            // screen.
            params.height = (int) (screenHeight * 0.65);
            sharpImageAnim.setLayoutParams(params);

            startDetailTimer();

        } else {

            sharpVisible = false;
            sharpImageAnim.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);
            settingButton.setVisibility(View.VISIBLE);
        }

        // On first run the card parts are INVISIBLE rather than GONE, so they keep their layout
        // space until showDetailView reveals them.
        topContentLayout.setVisibility(firstSharp ? View.INVISIBLE : View.VISIBLE);
        stampFromLayout.setVisibility(firstSharp ? View.INVISIBLE : View.VISIBLE);
        contentImage.setVisibility(firstSharp ? View.INVISIBLE : View.VISIBLE);
        contentText.setVisibility(firstSharp ? View.INVISIBLE : View.VISIBLE);
        seeDetailButton.setVisibility(firstSharp ? View.INVISIBLE : View.VISIBLE);

    }


    /**
     * Reveals the card after a detail-button tap; it hides the animation and shows the setting
     * button, matching the non-first branch of refreshPushState.
     */
    private void showDetailView() {
        sharpImageAnim.setVisibility(View.GONE);
        detailButton.setVisibility(View.GONE);
        topContentLayout.setVisibility(View.VISIBLE);
        stampFromLayout.setVisibility(View.VISIBLE);
        contentImage.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        seeDetailButton.setVisibility(View.VISIBLE);
        settingButton.setVisibility(View.VISIBLE);

    }


    public void loadContent() {
        // Looks up the card configured for today's date key; with no match the views keep their
        // layout content.
        PostCardItem cardData = PostCardConfigUtils.findPostCardByDate(PostCardConfigUtils.getTodayDateKey());

        if (cardData != null && imageLoader != null) {
            String text = "From:" + cardData.mSignature + "\n" + cardData.mContent;
            // Config text may hold a literal backslash followed by n, and this turns each one into
            // a real line break, so a message written as Hi, backslash, n, Bye shows on two lines.
            String textTemp = text.replace("\\n", "\n");


            contentText.setText(textTemp);
            imageLoader.displayUrl(contentImage, cardData.mImageUrl);
            fromText.setText(cardData.mCardFrom);

        }


    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.iv_push_see_detail:
                ReportFacade.addItem(82942);
                ReportFacade.addItem(82700);

                PostCardDetailActivity.start(PostCardFloatActivity.this);


                finish();

                break;
            case R.id.iv_push_like_detail:
                ReportFacade.addItem(83006);
                PostCardDetailActivity.startWithLike(PostCardFloatActivity.this, true);

                finish();


                break;
            case R.id.iv_push_setting:

                ReportFacade.addItem(82941);

                if (sharpVisible) {
                    ReportFacade.addItem(82945);
                }
                // Uses startFromWindow, so back on the setting screen opens the detail screen;
                // this window is finished on the next line.
                PostCardSettingActivity.startFromWindow(context);
                finish();
                break;
            case R.id.iv_push_close:


                // An extra report is sent only when the top push position equals 6.
                if (PostCardPrefs.getTopPushPosition() == 6) {
                    ReportFacade.addItem(82949);
                }


                ReportFacade.addItem(82698);
                // On the first close the flag is still true: it is cleared and the subscribe
                // dialog shows without finishing here. Every later close just finishes.
                boolean ifFullStyle = PrefStore.getInstance().getBoolean("I_P_C_F_C", true);
                PrefStore.getInstance().putBoolean("I_P_C_F_C", false);
                if (ifFullStyle) {
                    ReportFacade.addItem(83007);

                    PostCardUtils.showSubscribeDialog(this, false);


                } else {

                    finish();
                }

                break;
            case R.id.iv_push_detail:

                ReportFacade.addItem(82944);
                // Clearing the flag makes later launches skip the animation and show the card
                // directly.
                PrefStore.getInstance().putBoolean("I_P_P_C_F_S", false);
                showDetailView();


                break;
            default:
                break;
        }


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_card_float_window);
        initLoader();
        bindViews();

    }

    @Override
    protected void onDestroy() {
        // Drops the pending timer runnable so it cannot run after destroy and touch views.
        detailHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }


}
