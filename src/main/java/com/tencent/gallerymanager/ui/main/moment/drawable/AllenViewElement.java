/*
 * Shows a location label and two timed pairs of caption words over a shared background, for the
 * entity picked by entityIndex. initView loads fonts, scales text, and reads the double-line flag,
 * location and words from MomentWordProvider; onFrame then maps the element's progress onto fixed
 * windows that scale the center label in, fade it out, and fade each word pair in and out.
 * twoLineMode decides whether the second view of each pair animates, and centerVisible decides
 * whether the center label animates at all.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.moment.layout.MomentLayoutUtil;
import com.tencent.gallerymanager.ui.main.moment.word.MomentWordProvider;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

public class AllenViewElement extends NativeViewElement {
    private static final String TAG = AllenViewElement.class.getSimpleName();
    private RelativeLayout bgLayout;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private TextView centerText;
    private View centerLayout;
    private boolean twoLineMode;
    private String centerContent;
    private boolean centerVisible;


    protected AllenViewElement() {
        super(null);
    }


    @Override
    protected void initView() {
        LayoutInflater.from(playerConfig.context).inflate(R.layout.moment_allen_view, this);
        bgLayout = (RelativeLayout) findViewById(R.id.moment_shake_view_bg);
        text1 = (TextView) findViewById(R.id.tv1);
        text2 = (TextView) findViewById(R.id.tv2);
        text3 = (TextView) findViewById(R.id.tv3);
        text4 = (TextView) findViewById(R.id.tv4);
        centerText = (TextView) findViewById(R.id.tv_center);
        centerLayout = findViewById(R.id.rl_center);


        // Font loading is best effort: if the asset cannot be loaded, any failure is swallowed and
        // the views keep the layout's font.
        try {

            Typeface tf = Typeface.createFromAsset(playerConfig.context.getAssets(), "tttgb-medium.ttf");
            text1.setTypeface(tf);
            text2.setTypeface(tf);

            text3.setTypeface(tf);
            text4.setTypeface(tf);
            centerText.setTypeface(tf);
        } catch (Throwable t) {
        }

        // Each text view is adjusted by the inherited scale value, applied once here at setup.
        MomentLayoutUtil.scaleText(text1, scale);
        MomentLayoutUtil.scaleText(text2, scale);
        MomentLayoutUtil.scaleText(text3, scale);
        MomentLayoutUtil.scaleText(text4, scale);
        MomentLayoutUtil.scaleText(centerText, scale);


        twoLineMode = MomentWordProvider.get(entityIndex).isDoubleLine();
        centerContent = MomentWordProvider.get(entityIndex).getLocation();

        // Word slots map out of order: word1 to text1, word2 to text3, word3 to text2, word4 to
        // text4, so the first pair on screen shows word1 and word3 and the second pair word2 and
        // word4; word5 and word6 are listed but no case uses them.
        ArrayList<String> contentList = new ArrayList<>();
        MomentWordProvider.MomentWordItem wordItem = MomentWordProvider.get(entityIndex).getWordItem();
        contentList.add(wordItem.word1);

        contentList.add(wordItem.word2);

        contentList.add(wordItem.word3);

        contentList.add(wordItem.word4);
        contentList.add(wordItem.word5);
        contentList.add(wordItem.word6);

        if (!CollectionUtils.isCollectionEmpty(contentList)) {
            for (int i = 0; i < contentList.size(); i++) {
                switch (i) {
                    case 0:
                        text1.setText(contentList.get(i));
                        break;
                    case 1:
                        text3.setText(contentList.get(i));
                        break;
                    case 2:
                        text2.setText(contentList.get(i));
                        break;
                    case 3:
                        text4.setText(contentList.get(i));
                        break;
                }
            }
        }


        // The center label only animates when the provider asks for a location and the location
        // text is non-empty; otherwise onFrame only ever sets its alpha to 0.
        if (MomentWordProvider.get(entityIndex).isShowLocation() && !TextUtils.isEmpty(centerContent)) {
            centerText.setText(centerContent);
            centerVisible = true;
        } else {
            centerVisible = false;
        }
    }

    @Override
    protected void onFrame(int frame) {
        float time = getProgress(frame);

        // Up to 20% progress everything is hidden; later windows set values only inside their own
        // range, so between windows each view keeps the value from the last frame that landed in
        // one.
        if (time <= 0.2f) {
            centerLayout.setAlpha(0.0f);
            text1.setAlpha(0f);
            text2.setAlpha(0f);
            text3.setAlpha(0f);
            text4.setAlpha(0f);
        } else {
            if (time > 0.2f && time <= 0.3f) {//中间 文字 显示 并且 放大
                if (centerVisible) {
                    centerLayout.setAlpha(1.0f);
                    // Scale follows an eased curve over 0.2 to 0.3 multiplied by 0.8, while alpha
                    // jumps straight to full.
                    float scale = 0.8F * progressInEased(time, 0.2f, 0.3f, 3);
                    centerLayout.setScaleX(scale);
                    centerLayout.setScaleY(scale);
                }

            } else if (time > 0.45000002f && time <= 0.5f) {
                if (centerVisible) {
                    centerLayout.setAlpha(progressOut(time, 0.45000002f, 0.5f));
                }
            } else if (time > 0.5f && time <= 0.55f) {
                float alpha = progressIn(time, 0.5f, 0.55f);
                text1.setAlpha(alpha);
                // text2 joins text1 only in two-line mode; in single-line mode it keeps the zero
                // alpha from the opening window.
                if (twoLineMode)
                    text2.setAlpha(alpha);

            } else if (time > 0.70000005f && time <= 0.75000006f) {
                float alpha = progressOut(time, 0.70000005f, 0.75000006f);
                text1.setAlpha(alpha);
                if (twoLineMode)
                    text2.setAlpha(alpha);
            } else if (time > 0.75000006f && time <= 0.8000001f) {
                float alpha = progressIn(time, 0.75000006f, 0.8000001f);
                text3.setAlpha(alpha);
                if (twoLineMode)
                    text4.setAlpha(alpha);
            } else if (time > 0.95000005f && time <= 1f) {
                float alpha = progressOut(time, 0.95000005f, 1f);
                text3.setAlpha(alpha);
                if (twoLineMode)
                    text4.setAlpha(alpha);
            }
        }

    }
}
