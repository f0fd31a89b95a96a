package com.tencent.gallerymanager.privacygesture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Row of titled steps of the privacy setup (gesture, phone, done). Steps are counted from 1: the
 * current one and those before it are shown selected, the later ones dimmed.
 */
public class StepView extends LinearLayout {
    private TextView[] stepViews = new TextView[0];
    private int step = 1;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** One entry per title, in order; the current step is kept. */
    public void setSteps(List<String> titles) {
        removeAllViews();
        int count = titles == null ? 0 : titles.size();
        stepViews = new TextView[count];
        for (int i = 0; i < count; i++) {
            TextView view = new TextView(getContext());
            view.setText((i + 1) + " " + titles.get(i));
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            view.setGravity(Gravity.CENTER);
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
            addView(view, lp);
            stepViews[i] = view;
        }
        setStep(step);
    }

    public void setStep(int step) {
        this.step = step;
        for (int i = 0; i < stepViews.length; i++) {
            boolean reached = i < step;
            stepViews[i].setSelected(reached);
            stepViews[i].setEnabled(reached);
            stepViews[i].setTextColor(reached ? 0xFF1E88E5 : 0xFF9E9E9E);
        }
    }

    public int getStep() {
        return step;
    }
}
