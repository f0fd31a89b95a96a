/*
 * Shows the postcard settings: a switch for the card popup, a row that opens a feedback survey in
 * the in-app web view, and a back action that depends on how the screen was opened. start opens it
 * from an activity. startFromWindow adds a "from_window" flag and FLAG_ACTIVITY_NEW_TASK so the
 * floating window can open it, and with that flag both back paths open the postcard detail screen
 * before finishing. onCreate binds views before reading extras; the flag is only read later, on
 * back or on a click.
 */
package com.tencent.gallerymanager.ui.main.postcard.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.postcard.PostCardPrefs;
import com.tencent.gallerymanager.ui.main.postcard.worker.PostCardPushWindowScheduler;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;

public class PostCardSettingActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView shareButton;
    private ImageView settingButton;
    private TextView titleText;

    private RelativeLayout secondRow;
    private LinearLayout contentLayout;

    public static final String TAG = PostCardSettingActivity.class.getSimpleName();
    /**
     * A boxed Boolean that starts false and stays false on the plain start path; the back handlers
     * unbox it.
     */
    private Boolean fromWindow = false;//是否从悬浮窗进入

    private void readIntentExtras() {
        try {
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                // getBoolean returns false when the key is missing, so intents built by start
                // leave this false.
                fromWindow = extra.getBoolean("from_window");
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }


    private ImageView acceptSwitch;

    private void initViews() {
        titleText = ((TextView) findViewById(R.id.tv_title_text));
        settingButton = (ImageView) findViewById(R.id.iv_title_setting);
        shareButton = (ImageView) findViewById(R.id.iv_title_share);
        backButton = (ImageView) findViewById(R.id.iv_title_back);
        backButton.setOnClickListener(this);
        backButton.setImageResource(R.mipmap.icon_title_back_pre);
        titleText.setTextColor(getResources().getColor(R.color.standard_white));
        titleText.setText("今日精选明信片");


        settingButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        acceptSwitch = (ImageView) findViewById(R.id.iv_accept_switch);
        acceptSwitch.setOnClickListener(this);
        // At creation the switch's selected state mirrors PostCardPrefs.isCardPopupEnabled;
        // onClick keeps the two in step.
        acceptSwitch.setSelected(PostCardPrefs.isCardPopupEnabled());


        setTintColor(R.color.post_card_main_top_bar_color);
        secondRow = (RelativeLayout) findViewById(R.id.ll_set_second);
        secondRow.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.rl_setting_content);

        // When a navigation bar is present, its height is added to the content's bottom margin so
        // the content sits above the bar.
        if (hasNavigationBar()) {
            applyBottomMargin(getTintManager().getConfig().getNavigationBarHeight());
        }
    }


    private void openSurvey() {
        ReportFacade.addItem(82705);


        // Passes the post_card_search_link string together with the survey page address to the
        // in-app web view.
        SecureWebViewActivity.startBasic(this, 0, PostCardSettingActivity.this.getString(R.string.post_card_search_link),
                "https://survey.example/postcard-feedback/");


    }



    public static void start(Activity activity) {

        ReportFacade.addItem(82704);

        Intent intent = new Intent();
        intent.setClass(activity, PostCardSettingActivity.class);
        try {
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the caller may pass a Context that is not an
     * activity; launch failures are only printed.
     */
    public static void startFromWindow(Context context) {

        ReportFacade.addItem(82704);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_window", true);
        intent.putExtras(bundle);
        intent.setClass(context, PostCardSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds to the existing margin instead of replacing it: a layout margin of 40 px plus a 126 px
     * bar gives 166 px, and each further call adds again.
     */
    private void applyBottomMargin(int marginValue) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        params.bottomMargin += marginValue;
        contentLayout.setLayoutParams(params);

    }



    @Override
    public void onBackPressed() {

        // When opened from the window, back opens the detail screen and finishes this one;
        // otherwise the default back handling applies.
        if (fromWindow) {
            PostCardDetailActivity.start(PostCardSettingActivity.this);
            finish();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_title_back:
                // Same routing as onBackPressed, so the title arrow and the system back key behave
                // alike.
                if (fromWindow) {
                    PostCardDetailActivity.start(PostCardSettingActivity.this);
                    finish();

                } else {
                    finish();
                }
                break;
            case R.id.iv_accept_switch:
                // Toggles from the stored value rather than from the view state, then writes the
                // new value and sets the switch to match.
                boolean last = PostCardPrefs.isCardPopupEnabled();
                boolean current = !last;

                PostCardPrefs.setCardPopupEnabled(current);
                acceptSwitch.setSelected(current);

                if (!current) {
                    ReportFacade.addItem(82706);
                    // Turning the popup off also cancels the scheduled push window; turning it on
                    // schedules nothing here.
                    PostCardPushWindowScheduler.getInstance().cancel();

                } else {
                    ReportFacade.addItem(82707);
                }


                break;
            case R.id.ll_set_second:
                openSurvey();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_setting_layout);
        initViews();
        readIntentExtras();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
