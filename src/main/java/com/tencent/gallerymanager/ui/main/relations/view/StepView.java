/*
 * Draws a row of numbered step circles over a gray track, with a blue progress line on top.
 * setTotalStep rebuilds the circles and sizes the gray track. setStep then marks one circle as
 * current, clears the earlier and later ones, and stretches the blue line up to it. The
 * constructor chain inflates the layout and starts with five steps and index 1 current.
 * setTotalStep must come before setStep, since setStep reads the array that setTotalStep creates.
 */
package com.tencent.gallerymanager.ui.main.relations.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class StepView extends RelativeLayout {
    private TextView[] stepViews;
    /**
     * Per-step multiplier for both line widths, converted through dpToPxNoActivity.
     */
    private int stepSpacing = 32;
    private LinearLayout stepContainer;
    private View grayLine;
    private View blueLine;
    private Context context;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_step, this);
        grayLine = findViewById(R.id.line_gray);
        blueLine = findViewById(R.id.line_blue);
        stepContainer = (LinearLayout) findViewById(R.id.ll_step);

        setTotalStep(5);
        setStep(1);
    }

    /**
     * 设置第几步
     */
    public void setStep(int step) {
        // step is zero-based and must lie between 0 and stepViews.length - 1. The label shows it
        // one-based, so setStep(1) labels the second circle "2".
        int stepNumber = step + 1;
        stepViews[step].setText("" + stepNumber);
        stepViews[step].setSelected(true);
        stepViews[step].setEnabled(true);

        // Earlier steps stay enabled but are unselected and unlabeled.
        for (int i = 0; i < step; i++) {
            stepViews[i].setEnabled(true);
            stepViews[i].setSelected(false);
            stepViews[i].setText("");
        }

        // Later steps start at stepNumber, just past the current one, and are disabled.
        for (int i = stepNumber; i < stepViews.length; i++) {
            stepViews[i].setEnabled(false);
            stepViews[i].setSelected(false);
            stepViews[i].setText("");
        }
        // The blue line grows by stepSpacing for each step before the current one; setStep(2)
        // gives dpToPxNoActivity(64).
        blueLine.getLayoutParams().width = GalleryActionUtils.dpToPxNoActivity(stepSpacing * step);
    }

    /**
     * 设置总步数
     */
    public void setTotalStep(int totalStep) {
        // The array and the child views are replaced together, so setStep only indexes circles
        // that are on screen.
        stepViews = new TextView[totalStep];
        stepContainer.removeAllViews();
        for (int i = 0; i < stepViews.length; i++) {
            stepViews[i] = new TextView(context);
            stepViews[i].setWidth(GalleryActionUtils.dpToPxNoActivity(17.0F));
            stepViews[i].setHeight(GalleryActionUtils.dpToPxNoActivity(17.0F));
            stepViews[i].setGravity(Gravity.CENTER);
            stepViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            stepViews[i].setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_white));
            stepViews[i].setBackgroundResource(R.drawable.blue_step_circle);
            stepContainer.addView(stepViews[i]);
        }
        // The gray track spans the gaps between circles, so five steps give dpToPxNoActivity(32 *
        // 4) = dpToPxNoActivity(128).
        grayLine.getLayoutParams().width = GalleryActionUtils.dpToPxNoActivity(stepSpacing * (stepViews.length - 1));
    }
}
