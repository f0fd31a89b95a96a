/*
 * Shows a floating prompt for a gold-system push, whose icon, button text and subtitle depend on a
 * push type of 1, 2 or 3. start packs the type, title and subtitle into intent extras, and
 * onCreate reads them back before building the views. A click either dismisses the screen or
 * forwards the type to FrameActivity.
 */
package com.tencent.goldsystem.baopi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.FrameActivity;

public class GoldPushFloatActivity extends Activity implements View.OnClickListener {

    private int pushType;
    private String title, subTitle;

    private View rootLayout, baseLayout;

    private ImageView iconView;
    private TextView titleView, subTitleView;
    private Button rightButton;

    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            // The key must match the one written by start and forwarded in onClick; with no extra
            // the type is 0, which matches no branch in initViews, leaving button and icon as the
            // layout defines them.
            pushType = intent.getIntExtra("extra_psuh_type", 0);
            title = intent.getStringExtra("extra_push_title");
            subTitle = intent.getStringExtra("extra_push_sub_title");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        baseLayout = findViewById(R.id.base_layout);
        iconView = (ImageView) findViewById(R.id.push_left_icon_iv);
        titleView = (TextView) findViewById(R.id.main_title_tv);
        subTitleView = (TextView) findViewById(R.id.sub_title_tv);
        rightButton = (Button) findViewById(R.id.push_right_btn);

        rightButton.setOnClickListener(this);
        baseLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

        titleView.setText(title);

        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitle);
        } else {
            subTitleView.setVisibility(View.GONE);
        }

        if (1 == pushType) {
            rightButton.setText(R.string.jifen_push_right_btn_text1);
            rightButton.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.mipmap.ic_push_crystal);
        } else if (3 == pushType) {
            // Type 3 hides the button with INVISIBLE, so it still takes its space in the row.
            rightButton.setVisibility(View.INVISIBLE);
            iconView.setImageResource(R.mipmap.ic_push_shop);
        } else if (2 == pushType) {
            rightButton.setText(R.string.jifen_push_right_btn_text2);
            rightButton.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.mipmap.ic_push_sign);
        }
    }


    /**
     * @param pushType 1 水晶；2 签到；3 商城
     */
    public static void start(Context context, int pushType, String title, String subTitle) {
        Intent intent = new Intent(context, GoldPushFloatActivity.class);
        intent.putExtra("extra_psuh_type", pushType);
        intent.putExtra("extra_push_title", title);
        intent.putExtra("extra_push_sub_title", subTitle);
        // NEW_TASK lets this be started from a non-Activity context such as a service or receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Taps on the outer root layout just dismiss; taps on the card or button open
        // FrameActivity only for the known types, and do nothing otherwise.
        if (v.getId() == R.id.root_layout) {
            finish();
        } else if (1 == pushType || 3 == pushType || 2 == pushType) {
            Intent intent = new Intent(this, FrameActivity.class);
            intent.putExtra("extra_from", "gold_push_notificaiton_float");
            intent.putExtra("extra_psuh_type", pushType);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gold_push);

        // Extras must be read first because initViews uses pushType, title and subTitle.
        readIntentExtras();
        initViews();

        ReportFacade.addParamValues(83167, String.valueOf(pushType));
    }
}
