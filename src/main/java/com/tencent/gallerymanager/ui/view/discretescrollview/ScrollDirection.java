package com.tencent.gallerymanager.ui.view.discretescrollview;

/**
 * Direction of a scroll along the main axis: START moves toward earlier items, END toward later
 * ones. applyTo gives a distance the sign of its direction.
 */
public enum ScrollDirection {
    START {
        @Override
        public int applyTo(int delta) {
            return delta * -1;
        }
    }, END {
        @Override
        public int applyTo(int delta) {
            return delta;
        }
    };

    public abstract int applyTo(int delta);
}
