/*
 * ViewPager page transformer built as a template. transformPage first resets rotation, scale,
 * pivot, translation and alpha, then lets subclasses apply transformContent and the optional
 * transformExtra, so these properties never carry over between frames.
 */
package vip.pay;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        resetView(view, position);
        transformContent(view, position);
        transformExtra(view, position);
    }

    protected void resetView(View view, float position) {
        float pageWidth = view.getWidth();
        view.setRotationX(0f);
        view.setRotationY(0f);
        view.setRotation(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setPivotX(0f);
        view.setPivotY(0f);
        view.setTranslationY(0f);
        // The translation cancels the pager's own slide so the page stays in place for
        // transformContent to animate; for example, width 1000 at position 0.5 gives -500. Reverse
        // direction keeps 0 and lets pages slide normally.
        view.setTranslationX(isReverseDirection() ? 0f : -pageWidth * position);
        if (shouldFade()) {
            // Pages one full page or more away are hidden.
            view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        } else {
            view.setAlpha(1f);
        }
    }

    protected boolean shouldFade() {
        return true;
    }

    protected boolean isReverseDirection() {
        return false;
    }

    protected abstract void transformContent(View view, float position);

    protected void transformExtra(View view, float position) {}
}
