/*
 * Screen with a back button and a download image: tapping the image runs a GuanjiaDownloadTask on
 * a new background thread, and the back button closes the screen. start2 launches it with title
 * and body extras, and the two margin hooks move the top bar down and the download area up by the
 * given padding.
 */
package com.tencent.gallerymanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseActivity2;

public class DownloadGuanjiaActivity extends BaseActivity2 implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_guanjia);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        findViewById(R.id.iv_download).setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            intent.getStringExtra("T");
            if (intent.getStringExtra("B") != null) {

            }
        }
        setImmersiveStatusBar(true);
    }

    @Override
    protected void setTopBarMargin(View topView, final int padding) {
        // Works on the view passed in, whose parent must be a RelativeLayout for the cast; the top
        // margin is replaced by padding.
        if (topView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
            layoutParams.setMargins(0, padding, 0, 0);
            topView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void setWebViewMargin(View webViewView, final int padding) {
        if (webViewView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webViewView.getLayoutParams();
            // Unlike the top bar, padding is added to the existing bottom margin, so calling this
            // twice moves the view up twice.
            layoutParams.setMargins(0, 0, 0, layoutParams.bottomMargin + padding);
            webViewView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected View getTopBarView() {
        // Looks the view up on each call, so it is null before setContentView.
        return findViewById(R.id.rl_top);
    }

    @Override
    protected View getWebView() {
        return findViewById(R.id.rl_guanjia_download);
    }

    public static void start2(Activity activity, String title, String body) {
        Intent intent = new Intent();
        intent.setClass(activity, DownloadGuanjiaActivity.class);
        intent.putExtra("T", title);
        intent.putExtra("B", body);
        // With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the activities
        // above it are finished instead of a second copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn:
                finish();
                break;
            case R.id.iv_download:
                startDownload();
                break;
            default:
                break;
        }
    }

    private boolean startDownload() {
        // Each tap starts a new thread, so repeated taps run several tasks at once; the method
        // returns false in every case.
        new Thread(new GuanjiaDownloadTask(this)).start();
        return false;
    }
}
