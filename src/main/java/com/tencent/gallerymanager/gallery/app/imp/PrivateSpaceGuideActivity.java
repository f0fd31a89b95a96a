/*
 * Shows a full-screen guide page for the private space with a fixed title, text, image and a
 * single finish button. The bar's back button and the hardware back key both just close the page.
 * The finish button updates several preference flags, asks AlbumDataManager to refresh the private
 * space, reports a statistic, shows a toast and then closes.
 */
package com.tencent.gallerymanager.gallery.app.imp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.gallery.common.PreferenceHelper;
import com.tencent.gallerymanager.gallery.data.storage.AlbumDataManager;
import com.tencent.gallerymanager.service.StatisticsReporter;
import com.tencent.qqpimsecure.uilib.components.MessageToast;
import com.tencent.qqpimsecure.uilib.components.QOperationBar;
import com.tencent.qqpimsecure.uilib.components.QTextView;
import com.tencent.qqpimsecure.uilib.components.model.ButtonModel;

import java.util.ArrayList;

public class PrivateSpaceGuideActivity extends Activity {
    private RelativeLayout guideBar;
    private QTextView titleView;
    private TextView guideText;
    private ImageView guideImage;
    private QOperationBar finishBar;
    private ButtonModel finishItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guide_view);
        initViews();
    }

    private void initViews() {
        guideBar = (RelativeLayout) this.findViewById(R.id.secureGuideBar);
        guideBar.findViewById(R.id.ibBarBack).setOnClickListener(
                backClickListener);
        titleView = (QTextView) guideBar.findViewById(R.id.qtvBarTitle);

        guideText = (TextView) findViewById(R.id.secureGuideText);
        guideImage = (ImageView) findViewById(R.id.secureGuideImage);
        guideImage.setImageResource(R.drawable.tips_hide);
        titleView.setText(R.string.privatespace_guide_title);
        guideText.setText(R.string.privatespace_guide_content);

        finishItem = new ButtonModel(getResources().getString(
                R.string.privatespace_guide_finish), Gravity.CENTER,
                finishClickListener);

        // The operation bar gets a list holding only the finish button.
        ArrayList<ButtonModel> dataList = new ArrayList<ButtonModel>();
        finishBar = (QOperationBar) this.findViewById(R.id.secureGuideFinish);

        dataList.add(finishItem);

        finishBar.setDataModel(dataList);
    }


    /**
     * Returns the activity itself, so the anonymous listeners can pass it where a Context is
     * needed.
     */
    private Context getContext() {
        return this;
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibBarBack:
                    finishActivity();
                    break;
            }
        }
    };

    View.OnClickListener finishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Turns off the album-set entrance flag every time the guide is finished.
            PreferenceHelper.getInstance().putBoolean("open_albumset_privatespace_entrance", false);
            // "privacy_guide_show" is cleared only when "privacy_guide_show_first_time" is false,
            // and a missing key also counts as false.
            if(!PreferenceHelper.getInstance().getBoolean("privacy_guide_show_first_time", false)){
                PreferenceHelper.getInstance().putBoolean("privacy_guide_show", false);
            }
            AlbumDataManager.getInstance(getContext()).updatePrivateSpace();

            StatisticsReporter.reportEventAlt(80032);
            MessageToast.show(getContext(), R.string.setting_privacy_tip);

            finish();
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so default handling does not also run; it takes
        // the same path as the bar's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void finishActivity() {
        this.finish();
    }

}
