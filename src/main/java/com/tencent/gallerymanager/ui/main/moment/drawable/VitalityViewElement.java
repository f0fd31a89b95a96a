/*
 * Plays a slogan image followed by two caption boxes, each with its own background image, for a
 * moment video. initView inflates the layout, fills the Chinese/English texts from the word
 * provider for entityIndex, hides empty boxes, and scales typefaces, text, padding, size and
 * margins to the element width. drawFrame maps each frame to a progress value and runs two
 * independent passes: one for the slogan and one for the caption boxes and their backgrounds. Both
 * passes share swingAngle, which is computed once per frame. initView must run first, since
 * drawFrame uses the views it looks up.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.drawman.dynamiceffect.FontEffect;
import com.tencent.gallerymanager.ui.main.moment.MomentFontUtil;
import com.tencent.gallerymanager.ui.main.moment.word.MomentWordProvider;
import com.tencent.gallerymanager.ui.main.moment.util.MomentLayoutUtil;

public class VitalityViewElement extends NativeViewElement {

    private static final String TAG = JapaneseViewElement.class.getSimpleName();
    /**
     * Recomputed at the start of every drawFrame, so it only carries the current frame's angle
     * from the first pass to the rotations it sets.
     */
    private float swingAngle;
    private ImageView slogan;
    private TextView chineseText1;
    private TextView englishText1;
    private TextView chineseText2;
    private TextView englishText2;
    private LinearLayout container1, container2;
    private ImageView imageBg1, imageBg2;
    private boolean showEnglish;

    @Override
    protected void initView() {
        LayoutInflater.from(this.playerConfig.context).inflate(R.layout.moment_vitality_view, this);
        slogan = (ImageView) findViewById(R.id.tv_slogan);
        showEnglish = MomentWordProvider.getInstance(entityIndex).isShowEnglish();
        container1 = (LinearLayout) findViewById(R.id.rl_copywrite);
        container2 = (LinearLayout) findViewById(R.id.rl_copywrite2);
        imageBg1 = (ImageView) findViewById(R.id.template_japan2_text_bg1);
        imageBg2 = (ImageView) findViewById(R.id.template_japan2_text_bg2);
        chineseText1 = (TextView) findViewById(R.id.tv_cp_chinese);
        englishText1 = (TextView) findViewById(R.id.tv_cp_english);
        chineseText2 = (TextView) findViewById(R.id.tv_cp_chinese2);
        englishText2 = (TextView) findViewById(R.id.tv_cp_english2);
        MomentWordProvider.MomentWordItem wordItem = MomentWordProvider.getInstance(entityIndex).getWordItem();

        chineseText1.setText(wordItem.chineseText1);
        // When English is off, the English view gets an empty string here and is later set to
        // GONE.
        englishText1.setText(showEnglish ? wordItem.englishText1 : "");

        chineseText2.setText(wordItem.chineseText2);
        englishText2.setText(showEnglish ? wordItem.englishText2 : "");

        // The visibility check uses the provider's raw strings, not the text just set. A box with
        // only an English string therefore stays visible even when showEnglish is false.
        if (TextUtils.isEmpty(wordItem.chineseText1) && TextUtils.isEmpty(wordItem.englishText1)) {
            container1.setVisibility(GONE);
            imageBg1.setVisibility(GONE);

        }

        if (TextUtils.isEmpty(wordItem.chineseText2) && TextUtils.isEmpty(wordItem.englishText2)) {

            container2.setVisibility(GONE);
            imageBg2.setVisibility(GONE);
        }
        Typeface typeface = MomentFontUtil.getTypeface(FontEffect.FontType.HUAKANG_WAWATI);
        if (typeface != null) {
            chineseText1.setTypeface(typeface);
            englishText1.setTypeface(typeface);
            chineseText2.setTypeface(typeface);
            englishText2.setTypeface(typeface);
        }
        MomentLayoutUtil.scaleTextSize(chineseText1, this.width);
        MomentLayoutUtil.scaleTextSize(englishText1, this.width);
        MomentLayoutUtil.scaleTextSize(chineseText2, this.width);
        MomentLayoutUtil.scaleTextSize(englishText2, this.width);

        // With English on, the Chinese line keeps its layout bottom padding and the English line
        // keeps its layout top padding. Only the outer sides are scaled, so the gap between the
        // two lines stays at its unscaled layout value.
        if (showEnglish) {
            chineseText1.setPadding(
                    MomentLayoutUtil.scaleSize(chineseText1.getPaddingLeft(), this.width),
                    MomentLayoutUtil.scaleSize(chineseText1.getPaddingTop(), this.width),
                    MomentLayoutUtil.scaleSize(chineseText1.getPaddingRight(), this.width),
                    chineseText1.getPaddingBottom());

            englishText1.setPadding(
                    MomentLayoutUtil.scaleSize(englishText1.getPaddingLeft(), this.width),
                    englishText1.getPaddingTop(),
                    MomentLayoutUtil.scaleSize(englishText1.getPaddingRight(), this.width),
                    MomentLayoutUtil.scaleSize(englishText1.getPaddingBottom(), this.width));

            chineseText2.setPadding(
                    MomentLayoutUtil.scaleSize(chineseText2.getPaddingLeft(), this.width),
                    MomentLayoutUtil.scaleSize(chineseText2.getPaddingTop(), this.width),
                    MomentLayoutUtil.scaleSize(chineseText2.getPaddingRight(), this.width),
                    chineseText2.getPaddingBottom());

            englishText2.setPadding(
                    MomentLayoutUtil.scaleSize(englishText2.getPaddingLeft(), this.width),
                    englishText2.getPaddingTop(),
                    MomentLayoutUtil.scaleSize(englishText2.getPaddingRight(), this.width),
                    MomentLayoutUtil.scaleSize(englishText2.getPaddingBottom(), this.width));
        } else {
            // With English off, the Chinese bottom padding is replaced by the scaled top padding,
            // so the single line is padded evenly above and below.
            chineseText1.setPadding(
                    MomentLayoutUtil.scaleSize(chineseText1.getPaddingLeft(), this.width),
                    MomentLayoutUtil.scaleSize(chineseText1.getPaddingTop(), this.width),
                    MomentLayoutUtil.scaleSize(chineseText1.getPaddingRight(), this.width),
                    MomentLayoutUtil.scaleSize(chineseText1.getPaddingTop(), this.width));

            englishText1.setVisibility(GONE);

            chineseText2.setPadding(
                    MomentLayoutUtil.scaleSize(chineseText2.getPaddingLeft(), this.width),
                    MomentLayoutUtil.scaleSize(chineseText2.getPaddingTop(), this.width),
                    MomentLayoutUtil.scaleSize(chineseText2.getPaddingRight(), this.width),
                    MomentLayoutUtil.scaleSize(chineseText2.getPaddingTop(), this.width));

            englishText2.setVisibility(GONE);
        }

        // The slogan's size and top/left margins scale with width. The caption boxes only have
        // their bottom/right margins scaled, which keeps them anchored to the bottom-right.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slogan.getLayoutParams();
        layoutParams.height = MomentLayoutUtil.scaleSize(layoutParams.height, this.width);
        layoutParams.width = MomentLayoutUtil.scaleSize(layoutParams.width, this.width);
        layoutParams.topMargin = MomentLayoutUtil.scaleSize(layoutParams.topMargin, this.width);
        layoutParams.leftMargin = MomentLayoutUtil.scaleSize(layoutParams.leftMargin, this.width);

        layoutParams = (RelativeLayout.LayoutParams) container1.getLayoutParams();

        layoutParams.bottomMargin = MomentLayoutUtil.scaleSize(layoutParams.bottomMargin, this.width);
        layoutParams.rightMargin = MomentLayoutUtil.scaleSize(layoutParams.rightMargin, this.width);

        layoutParams = (RelativeLayout.LayoutParams) container2.getLayoutParams();

        layoutParams.bottomMargin = MomentLayoutUtil.scaleSize(layoutParams.bottomMargin, this.width);
        layoutParams.rightMargin = MomentLayoutUtil.scaleSize(layoutParams.rightMargin, this.width);

    }


    @Override
    protected void drawFrame(int frameIndex) {
        float progress = getProgress(frameIndex);
        float resultRate = 0;

        // The same angle is used by whichever views swing in this frame: the slogan before 0.1974,
        // and both boxes and backgrounds after it.
        swingAngle = computeSwing(progress);

        // Slogan pass: it pops in by alpha and scale over progress 0–0.025, then holds at alpha 1
        // and swings until 0.1974.
        if (progress >= 0 && progress <= 0.025f) {
            resultRate = interpolate(progress, 0, 0.025f);
            slogan.setAlpha(resultRate);

            slogan.setScaleX(resultRate);
            slogan.setScaleY(resultRate);
        } else if (progress <= 0.1974f) {
            resultRate = 1;
            slogan.setAlpha(resultRate);
            slogan.setRotation(swingAngle);
        } else if (progress > 0.1974f) {
            resultRate = 0f;
            slogan.setAlpha(resultRate);

            container1.setRotation(swingAngle);
            container2.setRotation(swingAngle);
            imageBg1.setRotation(swingAngle);
            imageBg2.setRotation(swingAngle);
        }

        // Caption pass, independent of the slogan pass: from 0.184 to 0.1974 the first box is
        // already growing while the slogan is still visible.
        if (progress <= 0.184f) {
            resultRate = 0;
            container1.setAlpha(resultRate);
            imageBg1.setAlpha(resultRate);

            container1.setScaleX(resultRate);
            container1.setScaleY(resultRate);

            imageBg1.setScaleX(resultRate);
            imageBg1.setScaleY(resultRate);


            container2.setAlpha(resultRate);
            imageBg2.setAlpha(resultRate);

            container2.setScaleX(resultRate);
            container2.setScaleY(resultRate);

            imageBg2.setScaleX(resultRate);
            imageBg2.setScaleY(resultRate);
        } else if (progress > 0.184f && progress <= 0.21f) {
            container2.setAlpha(0f);
            imageBg2.setAlpha(0f);

            resultRate = interpolate(progress, 0.184f, 0.21f);
            container1.setAlpha(resultRate);
            imageBg1.setAlpha(resultRate);

            container1.setScaleX(resultRate);
            container1.setScaleY(resultRate);

            imageBg1.setScaleX(resultRate);
            imageBg1.setScaleY(resultRate);

        } else if (progress > 0.21f && progress <= 0.5856f) {
            container2.setAlpha(0f);
            imageBg2.setAlpha(0f);

            resultRate = 1.0f;
            container1.setAlpha(resultRate);
            imageBg1.setAlpha(resultRate);

            container1.setScaleX(resultRate);
            container1.setScaleY(resultRate);

            imageBg1.setScaleX(resultRate);
            imageBg1.setScaleY(resultRate);

        } else if (progress > 0.5856f && progress <= 0.6016f) {
            container2.setAlpha(0f);
            imageBg2.setAlpha(0f);

            resultRate = interpolateReverse(progress, 0.5856f, 0.6016f);

            container1.setAlpha(resultRate);
            imageBg1.setAlpha(resultRate);

        } else if (progress > 0.6016f && progress <= 0.6296f) {
            container1.setAlpha(0f);
            imageBg1.setAlpha(0f);

            resultRate = interpolate(progress, 0.6016f, 0.6296f);
            container2.setAlpha(resultRate);
            imageBg2.setAlpha(resultRate);

            container2.setScaleX(resultRate);
            container2.setScaleY(resultRate);

            imageBg2.setScaleX(resultRate);
            imageBg2.setScaleY(resultRate);

        } else {
            container1.setAlpha(0f);
            imageBg1.setAlpha(0f);

            resultRate = 1;
            container2.setAlpha(resultRate);
            imageBg2.setAlpha(resultRate);

            container2.setScaleX(resultRate);
            container2.setScaleY(resultRate);

            imageBg2.setScaleX(resultRate);
            imageBg2.setScaleY(resultRate);
        }


    }

    // 50.26548245743669 == 16 * PI
    private float computeSwing(float progress) {
        // The result is an angle in degrees for setRotation: 16π × progress gives eight full
        // oscillations over progress 0–1, with a peak of ±3°. For example, progress 0.1 gives
        // sin(1.6π) ≈ −0.951, or about −2.85°.
        return (float) (Math.sin(50.26548245743669 * progress) * 3.0);
    }

    /**
     * The null goes straight to NativeViewElement. Instances are built through this protected
     * constructor.
     */
    protected VitalityViewElement() {
        super(null);
    }

}
