/*
 * Renders a two-caption overlay for a moment video. initView inflates the layout, gives all four
 * texts one shared typeface, scales text and margins to the element width, and fills two
 * Chinese/English caption boxes from the word provider for entityIndex. prepare then places the
 * second box, either beside the fractional bounds rectangle or at a fixed spot, and sets its pivot
 * to a bottom corner before measuring. drawFrame maps each frame to a progress value and drives
 * alpha, scale and a sine swing, so the first box pops in, swings and fades, and later the second
 * box pops in and keeps swinging. initView must run before prepare and drawFrame, since both use
 * the containers it looks up.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.drawman.dynamiceffect.FontEffect;
import com.tencent.gallerymanager.ui.main.moment.MomentFontUtil;
import com.tencent.gallerymanager.ui.main.moment.word.MomentWordProvider;
import com.tencent.gallerymanager.ui.main.moment.util.MomentLayoutUtil;

import java.util.ArrayList;

/**
 * 这里是新社会的View
 */
public class SocietyViewElement extends NativeViewElement {

    private static final String TAG = SocietyViewElement.class.getSimpleName();

    private TextView chineseText1;
    private TextView englishText1;
    private TextView chineseText2;
    private TextView englishText2;
    private LinearLayout container1, container2;
    /**
     * Copied from the word provider in initView; it only decides whether the English lines get
     * text or are set to GONE.
     */
    private boolean showEnglish;
    /**
     * Read as fractions of the element size: its edges are multiplied by width or height in
     * prepare. When it is null, prepare uses a fixed position instead.
     */
    private RectF bounds;

    @Override
    protected void initView() {
        LayoutInflater.from(this.playerConfig.context).inflate(R.layout.moment_society_view, this);
        container1 = (LinearLayout) findViewById(R.id.tv_ly_moment_society1);
        container2 = (LinearLayout) findViewById(R.id.tv_ly_moment_society2);
        chineseText1 = (TextView) findViewById(R.id.tv_moment_society1);
        chineseText2 = (TextView) findViewById(R.id.tv_moment_society2);
        englishText1 = (TextView) findViewById(R.id.tv_moment_society_en_1);
        englishText2 = (TextView) findViewById(R.id.tv_moment_society_en_2);
        // If the font cannot be loaded, the texts keep the typeface from the layout rather than
        // failing.
        Typeface typeface = MomentFontUtil.getTypeface(FontEffect.FontType.HUAKANG_WAWATI);
        if (typeface != null) {
            chineseText1.setTypeface(typeface);
            chineseText2.setTypeface(typeface);
            englishText1.setTypeface(typeface);
            englishText2.setTypeface(typeface);
        }
        // Text sizes and the margins below are scaled by this.width alone, so the layout keeps its
        // proportions at any output width.
        MomentLayoutUtil.scaleTextSize(chineseText1, this.width);
        MomentLayoutUtil.scaleTextSize(chineseText2, this.width);
        MomentLayoutUtil.scaleTextSize(englishText1, this.width);
        MomentLayoutUtil.scaleTextSize(englishText2, this.width);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container1.getLayoutParams();
        layoutParams.rightMargin = MomentLayoutUtil.scaleSize(layoutParams.rightMargin, this.width);
        layoutParams.bottomMargin = MomentLayoutUtil.scaleSize(layoutParams.bottomMargin, this.width);
        layoutParams.height = MomentLayoutUtil.scaleSize(layoutParams.height, this.width);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) container2.getLayoutParams();
        layoutParams1.height = MomentLayoutUtil.scaleSize(layoutParams1.height, this.width);
        MomentWordProvider.MomentWordItem wordItem = MomentWordProvider.getInstance(entityIndex).getWordItem();


        showEnglish = MomentWordProvider.getInstance(entityIndex).isShowEnglish();
        ArrayList<String> words = new ArrayList<>();
        words.add(wordItem.chineseText1);
        words.add(wordItem.chineseText2);
        words.add(wordItem.englishText1);
        words.add(wordItem.englishText2);
        words.add(wordItem.extraText1);
        words.add(wordItem.extraText2);
        // An English line shows only when English is on and its string is non-empty; otherwise the
        // TextView is removed from layout with GONE rather than left blank.
        if (showEnglish && !TextUtils.isEmpty(words.get(2))) {
            englishText1.setText(words.get(2));
        } else {
            englishText1.setVisibility(GONE);
        }
        chineseText1.setText(words.get(0));

        if (showEnglish && !TextUtils.isEmpty(words.get(3))) {
            englishText2.setText(words.get(3));
        } else {
            englishText2.setVisibility(GONE);
        }
        chineseText2.setText(words.get(1));


        // A box is hidden only when both its raw Chinese and English strings are empty; this check
        // ignores showEnglish.
        if (TextUtils.isEmpty(words.get(0)) && TextUtils.isEmpty(words.get(2))) {
            container1.setVisibility(GONE);
        }
        if (TextUtils.isEmpty(words.get(1)) && TextUtils.isEmpty(words.get(3))) {
            container2.setVisibility(GONE);
        }


    }

    @Override
    public void prepare() {
        super.prepare();
        if (bounds != null) {
            // A bounds center left of the middle (below 0.5) puts the box just right of the
            // rectangle, anchored at its bottom-left so scaling grows up and to the right.
            if (bounds.centerX() < 0.5) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container2.getLayoutParams();
                layoutParams.leftMargin = (int) (bounds.right * width);
                // The box's bottom sits 35% of the rectangle's height above its bottom edge, then
                // rises by 90% of the box height. For example, bottom 0.8, height 0.4, view height
                // 1000 and box height 100 give (0.8 − 0.14) × 1000 − 90 = 570.
                layoutParams.topMargin = (int) ((bounds.bottom - bounds.height() * 0.35) * height - container2.getHeight() * 0.9);
                container2.setLayoutParams(layoutParams);
                container2.setPivotX(0);
                container2.setPivotY(container2.getHeight());
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container2.getLayoutParams();
                // On the right side, the box uses a right-pointing background and its right edge
                // ends near the rectangle's left edge, offset by 10% of the rectangle's height.
                container2.setBackgroundResource(R.drawable.air_box_right);
                layoutParams.leftMargin = (int) ((bounds.left + bounds.height() * 0.1) * width - container2.getWidth() * 0.95);
                layoutParams.topMargin = (int) ((bounds.bottom - bounds.height() * 0.35) * height - container2.getHeight() * 0.9);
                // If the box would start past the left edge, it is narrowed by the overflow and
                // pinned at 0. For example, leftMargin −30 with width 200 becomes width 170 at
                // margin 0, and the pivot moves to that new right edge.
                if (layoutParams.leftMargin < 0) {
                    layoutParams.width = layoutParams.leftMargin + container2.getWidth();
                    layoutParams.leftMargin = 0;
                    container2.setLayoutParams(layoutParams);
                    container2.setPivotX(layoutParams.width);
                    container2.setPivotY(container2.getHeight());
                } else {
                    container2.setLayoutParams(layoutParams);
                    container2.setPivotX(container2.getWidth());
                    container2.setPivotY(container2.getHeight());
                }
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container2.getLayoutParams();
            // With no bounds, the box starts at 34% of the width and half the height, pivoting at
            // its bottom-left.
            layoutParams.leftMargin = (int) (width * 0.34);
            layoutParams.topMargin = (int) (height * 0.5);
            container2.setLayoutParams(layoutParams);
            container2.setPivotX(0);
            container2.setPivotY(container2.getHeight());
        }
        // Runs after the layout params change so the new margins and size take effect before
        // frames are drawn.
        measureView();
    }

    @Override
    protected void drawFrame(int frameIndex) {
        float progress = getProgress(frameIndex);
        // Stays 0 only in the first branch, where it hides both boxes and shrinks them to scale 0.
        float resultRate = 0;

        // The branches before 0.6159 zero the second box and the later ones zero the first, so a
        // frame reached by a seek or a skip shows only the box of its section.
        if (progress <= 0.248f) {
            container1.setAlpha(resultRate);
            container2.setAlpha(resultRate);

            container1.setScaleX(resultRate);
            container1.setScaleY(resultRate);

            container2.setScaleX(resultRate);
            container2.setScaleY(resultRate);
        } else if (progress > 0.248f && progress <= 0.2717f) {
            resultRate = interpolate(progress, 0.248f, 0.2717f);
            container2.setAlpha(0.0f);

            container1.setAlpha(resultRate);

            container1.setScaleX(resultRate);
            container1.setScaleY(resultRate);
        } else if (progress > 0.2717f && progress <= 0.4742f) {
            resultRate = 1.0f;
            container2.setAlpha(0.0f);

            container1.setAlpha(resultRate);

            container1.setScaleX(resultRate);
            container1.setScaleY(resultRate);

            // The pivot is set to the bottom-right corner each frame, so the swing rotates the box
            // about that corner.
            container1.setPivotX(container1.getWidth());
            container1.setPivotY(container1.getHeight());
            container1.setRotation(computeSwing(progress));
        } else if (progress > 0.4742f && progress <= 0.4822f) {
            resultRate = interpolateReverse(progress, 0.4742f, 0.4822f);
            container2.setAlpha(0.0f);
            container1.setAlpha(resultRate);
        } else if (progress > 0.4822f && progress < 0.6159f) {
            container1.setAlpha(0.0f);
            container2.setAlpha(0.0f);
        } else if (progress >= 0.6159f && progress <= 0.6359f) {
            resultRate = interpolate(progress, 0.6159f, 0.6359f);
            container1.setAlpha(0.0f);

            container2.setAlpha(resultRate);

            container2.setScaleX(resultRate);
            container2.setScaleY(resultRate);
        } else {
            container2.setRotation(computeSwing(progress));
            container1.setAlpha(0.0f);

            resultRate = 1.0f;
            container2.setAlpha(resultRate);

            container2.setScaleX(resultRate);
            container2.setScaleY(resultRate);
        }


    }

    // 37.69911184307752 == 12 * PI
    private float computeSwing(float progress) {
        // The result is an angle in degrees for setRotation: 12π × progress gives six full
        // oscillations over progress 0–1, with a peak of ±4°. For example, progress 0.3 gives
        // sin(3.6π) ≈ −0.951, or about −3.8°.
        return (float) (Math.sin(37.69911184307752 * progress) * 4.0);
    }

    /**
     * The null goes straight to NativeViewElement. Instances are built through this protected
     * constructor.
     */
    protected SocietyViewElement() {
        super(null);
    }

}
