/*
 * Full-screen guide layer placed over the current window's content view. It wires the multi-select
 * button to a caller's listener and removes itself on back-button click or when any touch lifts.
 * show replaces the static instance, attaches a fresh overlay and marks it visible; close detaches
 * it and clears that state. Touch and key dispatch always report the event as handled, so nothing
 * reaches views beneath while it is shown.
 */
package com.tencent.gallerymanager.gallery.app.imp;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;

public class MultiDeleteGuideOverlay extends FrameLayout {
    /**
     * These statics are shared across all overlays: instance is the most recently shown one and
     * visible is what isShow reports.
     */
    private static MultiDeleteGuideOverlay instance;
    private static boolean visible;
    private LinearLayout barLayout;
    private LinearLayout tipLayout;
    private ImageButton backButton;
    private Button multiSelectButton;
    private ViewGroup parentView;
    private OnClickListener clickListener;

    private MultiDeleteGuideOverlay(Context context) {
        super(context);
    }

    /**
     * If the parent's root has no content view, nothing is added and the view fields stay null.
     */
    private void attach(View parent, int layoutId) {
        setVisibility(View.VISIBLE);
        View view = View.inflate(this.getContext(), layoutId, this);
        // Attached to the window's content root, not to parent itself, so the overlay covers the
        // whole content area.
        parentView = (ViewGroup) parent.getRootView().findViewById(android.R.id.content);
        if (parentView != null) {
            parentView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            barLayout = (LinearLayout) parentView.findViewById(R.id.bar);
            tipLayout = (LinearLayout) parentView.findViewById(R.id.layoutTip);
            backButton = (ImageButton) barLayout.findViewById(R.id.gallery_back_left);
            multiSelectButton = (Button) barLayout.findViewById(R.id.photopage_multi_select);

            // The tip layout's params must be RelativeLayout params for this cast. The 30 margin
            // is in pixels, since layout margins are pixels.
            RelativeLayout.LayoutParams mParam = (RelativeLayout.LayoutParams) tipLayout.getLayoutParams();
            mParam.rightMargin = 30;
            tipLayout.setLayoutParams(mParam);

            multiSelectButton.setOnClickListener(clickListener);
            multiSelectButton.setText(R.string.actionbar_more_bulk_operations);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Closes when a touch lifts anywhere the children did not consume it. Every touch is
        // reported as handled.
        if (action == MotionEvent.ACTION_UP)
            close();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first through super. True is returned either way, so no touch
        // passes through to views below.
        boolean result = super.dispatchTouchEvent(ev);
        if (result == false)
            return true;
        else
            return true;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        int code = event.getKeyCode();
        int action = event.getAction();
        if (code == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
        } else if (code == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
        }
        // True for every key, including back, so all keys are reported as handled before the input
        // method sees them.
        return true;
    }

    public static synchronized MultiDeleteGuideOverlay show(View parent, OnClickListener clickListener) {
        // Each call builds a new overlay and makes it the static instance. Synchronized on the
        // class, so concurrent calls do not interleave these steps.
        instance = new MultiDeleteGuideOverlay(parent.getContext());
        instance.clickListener = clickListener;
        instance.attach(parent, R.layout.multi_delete_guide_view);
        visible = true;
        return instance;
    }

    public void close() {
        if (parentView != null) {
            parentView.removeView(this);
            visible = false;
        }
        // The static reference is cleared only when this overlay is the current one, so closing an
        // older overlay leaves a newer one's reference intact.
        if (instance == this)
            instance = null;
    }

    public boolean isShow() {
        return visible;
    }

}
