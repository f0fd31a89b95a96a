/*
 * Content given to setContentView is placed in an inflated CoordinatorLayout whose sheet view gets
 * a fixed height and a BottomSheetBehavior, and hiding, outside taps and the accessibility dismiss
 * action all lead to cancel() when mCancelable allows it. The behaviour callback cancels once the
 * sheet is hidden and forces it back to expanded when a drag starts. setHeight must come before
 * setContentView because the height is read while wrapping, and the state setters need
 * setContentView first since mBehavior is created there. setCollapsedState saves the current state
 * so cancelCollapsedState can restore it.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

/**
 * Dialog whose content is wrapped in a CoordinatorLayout bottom sheet driven by
 * BottomSheetBehavior. The window fills the screen, so taps around the sheet reach the
 * touch_outside view.
 */
public class ViewPagerBottomSheetDialog extends AppCompatDialog {


    /**
     * Mirrors the dialog's cancelable flag and decides whether the sheet is hideable, whether
     * outside taps cancel and whether accessibility offers dismiss.
     */
    boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    /**
     * Tells whether mCanceledOnTouchOutside was set by a caller or already read from the theme;
     * while false, the theme attribute is read on the next outside tap.
     */
    private boolean mCanceledOnTouchOutsideSet;


    private BottomSheetBehavior mBehavior;
    private int mHeight;

    /**
     * State saved by setCollapsedState; -1 means none was saved and cancelCollapsedState does
     * nothing.
     */
    private int mLastState = -1;


    /**
     * In BottomSheetBehavior, state 5 is hidden, 1 dragging and 3 expanded: a hidden sheet cancels
     * the dialog, and a drag is answered by setting expanded again.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // 如果是隐藏状态，关闭弹窗
            if (newState == 5) {
                cancel();
            } else if (newState == 1) {
                // 锁死：拖动时保持展开状态
                mBehavior.setState(3);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    public ViewPagerBottomSheetDialog(@NonNull Context context) {
        this(context, 0);
    }


    /**
     * A theme id of 0 becomes the context theme's bottomSheetDialogTheme, or the light bottom
     * sheet dialog style when that attribute is absent; any other id passes through.
     */
    private static int getThemeResId(Context context, int themeId) {
        if (themeId == 0) {
            // If the provided theme is 0, then retrieve the dialogTheme from our theme
            TypedValue outValue = new TypedValue();
            if (context.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, outValue, true)) {
                themeId = outValue.resourceId;
            } else {
                // bottomSheetDialogTheme is not provided; we default to our light theme
                themeId = R.style.Theme_Design_Light_BottomSheetDialog;
            }
        }
        return themeId;
    }

    public ViewPagerBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, getThemeResId(context, theme));
        // We hide the title bar for any style configuration.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Passes no theme id on, so no bottom sheet theme is resolved here, and takes the cancelable
     * flag from the caller.
     */
    protected ViewPagerBottomSheetDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        mCancelable = cancelable;
    }


    private View wrapInBottomSheet(int layoutResId, View view, ViewGroup.LayoutParams params) {
        // Layout-resource content is inflated against the coordinator so its layout params
        // resolve, but is not attached until it is added to the sheet view below.
        final CoordinatorLayout coordinator = (CoordinatorLayout) View.inflate(getContext(), R.layout.viewpager_bottom_sheet_dialog, null);
        if (layoutResId != 0 && view == null) {
            view = getLayoutInflater().inflate(layoutResId, coordinator, false);
        }
        FrameLayout bottomSheet = (FrameLayout) coordinator.findViewById(R.id.viewpager_bottom_sheet);
        int height = mHeight;
        // A height of zero or less, the default, falls back to the screen height minus 41 dp.
        if (height <= 0) {
            height = ScreenUtils.getScreenHeight() - GalleryActionUtils.dpToPxNoActivity(41.0F);
        }

        android.view.ViewGroup.MarginLayoutParams p = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
        p.height = height;
        bottomSheet.setLayoutParams(p);

        // The sheet is hideable only while cancelable, skips the collapsed state when hiding, and
        // has a peek height of 0.
        mBehavior = BottomSheetBehavior.from(bottomSheet);
        mBehavior.setBottomSheetCallback(mBottomSheetCallback);
        mBehavior.setHideable(mCancelable);
        mBehavior.setSkipCollapsed(true);
        mBehavior.setPeekHeight(0);

        if (params == null) {
            bottomSheet.addView(view);
        } else {
            bottomSheet.addView(view, params);
        }
        // We treat the CoordinatorLayout as outside the dialog though it is technically inside
        coordinator.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels only when cancelable, showing, and the close-on-touch-outside value,
                // explicit or from the theme, is true.
                if (mCancelable && isShowing() && shouldWindowCloseOnTouchOutside()) {
                    cancel();
                }
            }
        });
        // Handle accessibility events
        ViewCompat.setAccessibilityDelegate(bottomSheet, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                // Dismiss is advertised and performed only while mCancelable is true; other
                // actions go to the default handling.
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (mCancelable) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && mCancelable) {
                    cancel();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
        return coordinator;
    }

    @SuppressLint("WrongConstant")
    public void cancelCollapsedState() {
        // mLastState is not cleared afterwards, so calling this again restores the same saved
        // state.
        if (mLastState != -1) {
            mBehavior.setState(mLastState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filling the screen lets the coordinator and its touch_outside view cover the area around
        // the sheet.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the dialog is shown, the bottom sheet should be in the collapsed state.
        if (mBehavior != null) {
            // mBehavior stays null until content is set; otherwise the sheet starts in state 4,
            // collapsed, with the peek height of 0 set while wrapping.
            mBehavior.setState(4);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);

        // Hideable follows cancelable, and the behaviour is touched only when the value actually
        // changes.
        if (mCancelable != cancelable) {
            mCancelable = cancelable;
            if (mBehavior != null) {
                mBehavior.setHideable(cancelable);
            }
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Enabling outside cancel also makes the dialog cancelable and marks the value explicit,
        // so the theme attribute is no longer read.
        if (cancel && !mCancelable) {
            mCancelable = true;
        }
        mCanceledOnTouchOutside = cancel;
        mCanceledOnTouchOutsideSet = true;
    }

    @SuppressLint("WrongConstant")
    public void setCollapsedState() {

        // Saves the current state for cancelCollapsedState before forcing collapsed; mBehavior
        // must already exist from setContentView.
        mLastState = mBehavior.getState();

        mBehavior.setState(4);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // Each overload builds a new coordinator and behaviour, so mBehavior belongs to the
        // content set last.
        super.setContentView(wrapInBottomSheet(layoutResId, null, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapInBottomSheet(0, view, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(wrapInBottomSheet(0, view, params));
    }

    public void setExpandedState() {
        mBehavior.setState(3);
    }

    /**
     * Only wrapInBottomSheet reads it, so it takes effect at the next setContentView call.
     */
    public void setHeight(int height) {
        mHeight = height;

    }

    /**
     * Parses the Dialog's windowCloseOnTouchOutside attribute
     */
    boolean shouldWindowCloseOnTouchOutside() {
        // Resolved once: true before Honeycomb, otherwise the windowCloseOnTouchOutside attribute
        // with true as default, then cached through mCanceledOnTouchOutsideSet.
        if (!mCanceledOnTouchOutsideSet) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mCanceledOnTouchOutside = true;
            } else {
                TypedArray a = getContext().obtainStyledAttributes(
                        new int[]{android.R.attr.windowCloseOnTouchOutside});
                mCanceledOnTouchOutside = a.getBoolean(0, true);
                a.recycle();
            }
            mCanceledOnTouchOutsideSet = true;
        }
        return mCanceledOnTouchOutside;
    }


}
