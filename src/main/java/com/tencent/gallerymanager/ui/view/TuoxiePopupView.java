package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.view.View;

/**
 * A menu view of the page's own layout used as a pop-up: show and dismiss hand the menu to the
 * listeners, which make it appear or go away (with their own animations).
 */
public class TuoxiePopupView {

    public interface DismissListener {
        void onDismiss(TuoxiePopupView popupView);
    }

    public interface ShowListener {
        void onShow(TuoxiePopupView popupView);
    }

    private final View anchorView;
    private final Context context;
    private DismissListener dismissListener;
    private boolean showing;

    private TuoxiePopupView(View anchorView, Context context) {
        this.anchorView = anchorView;
        this.context = context;
    }

    public static TuoxiePopupView attach(View anchorView, Context context) {
        return new TuoxiePopupView(anchorView, context);
    }

    public View getAnchorView() {
        return anchorView;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Used by dismiss(null).
     */
    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void show(ShowListener listener) {
        showing = true;
        if (listener != null) {
            listener.onShow(this);
        }
    }

    /**
     * The given listener, or the one set with setDismissListener when it is null.
     */
    public void dismiss(DismissListener listener) {
        showing = false;
        DismissListener target = listener != null ? listener : dismissListener;
        if (target != null) {
            target.onDismiss(this);
        }
    }
}
