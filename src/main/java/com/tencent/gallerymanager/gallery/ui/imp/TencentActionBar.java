/*
 * Inflates a layout holding two action rows and keeps one of them as current; custom views,
 * clearing and background changes apply only to the current row. Switching rows takes two steps:
 * prepareAnim flips which row is current, then startAnim shows that row and hides the other, each
 * with an optional animation. startAnim does nothing unless prepareAnim ran since its last
 * effective call. Size changes are passed on to an optional listener.
 */
package com.tencent.gallerymanager.gallery.ui.imp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;

public class TencentActionBar extends RelativeLayout {

    public static final int ALIGN_CENTER = 0;

    public static final int ALIGN_LEFT = 1;

    public static final int ALIGN_RIGHT = 2;

    private Context mContext;
    private LayoutInflater layoutInflater;

    private LinearLayout primaryActions;
    private LinearLayout secondaryActions;
    private LinearLayout currentActions;

    private SizeChangedListener sizeChangedListener;

    /**
     * Set by prepareAnim and cleared by startAnim, so each flip is shown at most once.
     */
    boolean animationPrepared = false;

    public static interface SizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public TencentActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflate(context, R.layout.tencent_actionbar, this);

        primaryActions = (LinearLayout) findViewById(R.id.top_actions);
        secondaryActions = (LinearLayout) findViewById(R.id.top_actions_secondary);
        currentActions = primaryActions;
    }

    /**
     * Replaces the current actions with the view inflated from the given layout resource.
     */
    public View setCustomActionView(int layoutResId) {
        removeAllActions();

        View v = null;
        if (currentActions != null) {
            // Because a root is given, inflate attaches the new views to currentActions and
            // returns currentActions itself, not the inflated child.
            v = LinearLayout.inflate(mContext, layoutResId, currentActions);
        }
        return v;
    }

    public void prepareAnim() {
        animationPrepared = true;
        // Only changes which row later calls act on; visibility is unchanged until startAnim.
        if (currentActions == primaryActions) {
            currentActions = secondaryActions;
        } else {
            currentActions = primaryActions;
        }
    }

    public void startAnim(Animation show, Animation hide) {
        if (animationPrepared) {
            animationPrepared = false;
            // The newly current row is made visible and the other invisible before the animations
            // start, so the hide animation plays on an invisible row.
            currentActions.setVisibility(View.VISIBLE);
            if (currentActions == primaryActions) {
                secondaryActions.setVisibility(View.INVISIBLE);
                if (hide != null)
                    secondaryActions.startAnimation(hide);
            } else {
                primaryActions.setVisibility(View.INVISIBLE);
                if (hide != null)
                    primaryActions.startAnimation(hide);
            }
            if (show != null)
                currentActions.startAnimation(show);
        }
    }

    public void removeAllActions() {
        // Clears only the current row; the other row keeps its views.
        currentActions.removeAllViews();
    }

    public void setMyBackgroundResource(int resId) {
        currentActions.setBackgroundResource(resId);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener receives the same four values passed to onSizeChanged.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }
}
