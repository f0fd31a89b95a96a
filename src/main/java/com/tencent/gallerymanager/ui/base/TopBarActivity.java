package com.tencent.gallerymanager.ui.base;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;

/**
 * Base of the older screens with a top bar (and a bottom bar) over the tinted status bar. With
 * translucent system bars the content runs under them, and the screen is told how far to move its
 * bars clear of them.
 */
public abstract class TopBarActivity extends BaseFragmentTintBarActivity {

    /**
     * true: the status bar (and the navigation bar, where the device shows one) turns translucent
     * and the content runs under it; the screen then gets the status bar height for its top bar
     * (applyTopPadding, onTopBarOffset) and the navigation bar height for its bottom bar
     * (applyBottomPadding, onBottomBarOffset). false: the bars are opaque again and both are 0.
     * Call it after setContentView, so the bars it moves exist.
     */
    protected void setTranslucentBars(boolean translucent) {
        Window window = getWindow();
        boolean navigationBar = hasNavigationBar();
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (navigationBar) {
                addTranslucentFlag();
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        int top = translucent ? getTintManager().getConfig().getStatusBarHeight() : 0;
        int bottom = translucent && navigationBar ? getTintManager().getConfig().getNavigationBarHeight() : 0;
        View root = findViewById(android.R.id.content);
        applyTopPadding(root, top);
        applyBottomPadding(root, bottom);
        onTopBarOffset(getTopBar(), top);
        onBottomBarOffset(getBottomBar(), bottom);
    }

    /** Colours the status bar behind the top bar (a colour resource). */
    protected void setStatusBarColor(@ColorRes int color) {
        setTintColor(color);
    }

    /** The screen's top bar, or null. */
    protected View getTopBarView() {
        return null;
    }

    /** The screen's bottom bar, or null. */
    protected View getFooterView() {
        return null;
    }

    /** The bar that onTopBarOffset moves; by default the top bar. */
    protected View getTopBar() {
        return getTopBarView();
    }

    /** The bar that onBottomBarOffset moves; by default the bottom bar. */
    protected View getBottomBar() {
        return getFooterView();
    }

    /** Keeps the top bar clear of a translucent status bar: pads it by topPadding at the top. */
    protected void applyTopPadding(View root, int topPadding) {
        View bar = getTopBarView();
        if (bar != null) {
            bar.setPadding(bar.getPaddingLeft(), topPadding, bar.getPaddingRight(), bar.getPaddingBottom());
        }
    }

    /** Keeps the bottom bar clear of a translucent navigation bar: pads it by bottomPadding. */
    protected void applyBottomPadding(View root, int bottomPadding) {
        View bar = getFooterView();
        if (bar != null) {
            bar.setPadding(bar.getPaddingLeft(), bar.getPaddingTop(), bar.getPaddingRight(), bottomPadding);
        }
    }

    /**
     * For screens that place their top bar themselves: the bar from getTopBar and how far it must
     * move down. The padding of applyTopPadding is all the other screens need, so nothing here.
     */
    protected void onTopBarOffset(View topBar, int offset) {
    }

    /** Bottom twin of onTopBarOffset. */
    protected void onBottomBarOffset(View bottomBar, int offset) {
    }

    /** Whether the screen lets its bars hide themselves while its content scrolls (off until the screen sets it). */
    protected boolean autoHideEnabled;

    /** See autoHideEnabled. */
    protected void setAutoHideEnabled(boolean enabled) {
        autoHideEnabled = enabled;
    }
}
