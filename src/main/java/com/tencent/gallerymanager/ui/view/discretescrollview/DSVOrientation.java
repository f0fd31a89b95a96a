/*
 * Maps the geometry of a discrete scroll layout onto a single axis. Each constant builds an
 * OrientationHelper. The layout manager asks that helper for the container and child size along
 * the scroll axis and for where a center point lands after a scroll or a shift. It also asks which
 * offset and velocity component carry the scroll, whether a child lies within the laid-out area,
 * and whether a gap at either end needs new children. The two helpers mirror each other, one on x
 * and one on y. Neither holds fields, and each leaves the other coordinate unchanged.
 */
package com.tencent.gallerymanager.ui.view.discretescrollview;

import android.graphics.Point;
import android.view.View;

public enum DSVOrientation {
    HORIZONTAL {
        @Override
        OrientationHelper createHelper() {
            return new HorizontalHelper();
        }
    }, VERTICAL {
        @Override
        OrientationHelper createHelper() {
            return new VerticalHelper();
        }
    };

    /**
     * Each call builds a new helper. The helpers hold no state, so sharing one or creating another
     * makes no difference.
     */
    abstract OrientationHelper createHelper();

    /**
     * Operations written once for both axes; only the helper knows which coordinate is the main
     * one.
     */
    interface OrientationHelper {
        boolean isHorizontal();

        boolean isVertical();

        int getContainerSize(int recyclerWidth, int recyclerHeight);

        int getChildSize(int childWidth, int childHeight);

        void getCenterAfterScroll(final Point currentCenter, int amount, final Point newCenter);

        void shiftCenterInDirection(ScrollDirection direction, int fromCurrent, final Point outCenter);

        void scrollBy(int amount, ScrollHelper scrollHelper);

        int getPendingDx(int pendingScroll);

        int getPendingDy(int pendingScroll);

        int getMainVelocity(int velocityX, int velocityY);

        boolean isInBounds(Point center, int childHalfWidth, int childHalfHeight, int containerSize,
                int extraLayoutSpace);

        boolean hasNewVisibleChildren(DiscreteLayoutManager layoutManager);

        float getDistanceFromCenter(final Point currentCenter, final int childCenterX, final int childCenterY);
    }

    protected static class HorizontalHelper implements OrientationHelper {
        @Override
        public boolean isHorizontal() {
            return true;
        }

        @Override
        public boolean isVertical() {
            return false;
        }

        @Override
        public int getContainerSize(int recyclerWidth, int recyclerHeight) {
            return recyclerWidth;
        }

        @Override
        public int getChildSize(int childWidth, int childHeight) {
            return childWidth;
        }

        @Override
        public void getCenterAfterScroll(Point currentCenter, int amount, Point newCenter) {
            // The center moves against the scroll: center (500, 300) scrolled by 120 becomes (380,
            // 300).
            newCenter.set(currentCenter.x - amount, currentCenter.y);
        }

        @Override
        public void shiftCenterInDirection(ScrollDirection direction, int fromCurrent, Point outCenter) {
            // Moves outCenter in place along x by whatever ScrollDirection.applyTo returns for
            // fromCurrent; y is kept as it was.
            outCenter.set(outCenter.x + direction.applyTo(fromCurrent), outCenter.y);
        }

        @Override
        public void scrollBy(int amount, ScrollHelper scrollHelper) {
            // Horizontal scrolling passes the amount only to the horizontal offset of the scroll
            // helper.
            scrollHelper.offsetHorizontal(amount);
        }

        @Override
        public int getPendingDx(int pendingScroll) {
            // A pending scroll is applied wholly on the main axis; the cross axis gets 0 in
            // getPendingDy.
            return pendingScroll;
        }

        @Override
        public int getPendingDy(int pendingScroll) {
            return 0;
        }

        @Override
        public int getMainVelocity(int velocityX, int velocityY) {
            // Flings are judged on the x velocity alone; any vertical component is ignored.
            return velocityX;
        }

        @Override
        public boolean isInBounds(Point center, int childHalfWidth, int childHalfHeight, int containerSize,
                int extraLayoutSpace) {
            int leftBorder = center.x - childHalfWidth;
            int rightBorder = center.x + childHalfWidth;
            // A child counts only when it overlaps the container widened by extraLayoutSpace on
            // both sides. Both tests are strict, so a child that only touches an edge is out.
            // Example: container 1000, extra 0, center x 1100, half width 100 gives a left border
            // of 1000, which is not below 1000, so the child is out. With extra 50 it is in.
            return leftBorder < containerSize + extraLayoutSpace && rightBorder > -extraLayoutSpace;
        }

        @Override
        public boolean hasNewVisibleChildren(DiscreteLayoutManager layoutManager) {
            boolean fillStart = false, fillEnd = false;
            final View firstView = layoutManager.getFirstChild(), lastView = layoutManager.getLastChild();
            // The fill window runs from -extra to width + extra; for example, extra 100 and width
            // 1080 give -100 to 1180.
            final int start = -layoutManager.getExtraLayoutSpace(),
                    end = layoutManager.getWidth() + layoutManager.getExtraLayoutSpace();

            // Check if not all views are filled
            if (layoutManager.getDecoratedLeft(firstView) > start && layoutManager.getPosition(firstView) > 0)
                fillStart = true;
            // A gap after the last child needs filling only if that child is not the final adapter
            // item. Likewise, a gap before the first child needs filling only if an earlier
            // position exists.
            if (layoutManager.getDecoratedRight(lastView) < end
                    && layoutManager.getPosition(lastView) < layoutManager.getItemCount() - 1)
                fillEnd = true;

            return fillStart || fillEnd;
        }

        @Override
        public float getDistanceFromCenter(final Point currentCenter, final int childCenterX, final int childCenterY) {
            // Signed distance, negative for a child left of the center and positive to the right;
            // the int result is widened to float.
            return childCenterX - currentCenter.x;
        }
    }

    protected static class VerticalHelper implements OrientationHelper {
        @Override
        public boolean isHorizontal() {
            return false;
        }

        @Override
        public boolean isVertical() {
            return true;
        }

        @Override
        public int getContainerSize(int recyclerWidth, int recyclerHeight) {
            return recyclerHeight;
        }

        @Override
        public int getChildSize(int childWidth, int childHeight) {
            return childHeight;
        }

        @Override
        public void getCenterAfterScroll(Point currentCenter, int amount, Point newCenter) {
            // Vertical counterpart: center (500, 300) scrolled by 120 becomes (500, 180).
            newCenter.set(currentCenter.x, currentCenter.y - amount);
        }

        @Override
        public void shiftCenterInDirection(ScrollDirection direction, int fromCurrent, Point outCenter) {
            outCenter.set(outCenter.x, outCenter.y + direction.applyTo(fromCurrent));
        }

        @Override
        public void scrollBy(int amount, ScrollHelper scrollHelper) {
            scrollHelper.offsetVertical(amount);
        }

        @Override
        public int getPendingDx(int pendingScroll) {
            return 0;
        }

        @Override
        public int getPendingDy(int pendingScroll) {
            return pendingScroll;
        }

        @Override
        public int getMainVelocity(int velocityX, int velocityY) {
            return velocityY;
        }

        @Override
        public boolean isInBounds(Point center, int childHalfWidth, int childHalfHeight, int containerSize,
                int extraLayoutSpace) {
            int topBorder = center.y - childHalfHeight;
            int bottomBorder = center.y + childHalfHeight;
            // Same strict overlap test as the horizontal helper, applied to top and bottom edges
            // against the height.
            return topBorder < containerSize + extraLayoutSpace && bottomBorder > -extraLayoutSpace;
        }

        @Override
        public boolean hasNewVisibleChildren(DiscreteLayoutManager layoutManager) {
            boolean fillStart = false, fillEnd = false;
            final View firstView = layoutManager.getFirstChild(), lastView = layoutManager.getLastChild();
            final int start = -layoutManager.getExtraLayoutSpace(),
                    end = layoutManager.getHeight() + layoutManager.getExtraLayoutSpace();

            // Check if not all views are filled
            if (layoutManager.getDecoratedTop(firstView) > start && layoutManager.getPosition(firstView) > 0)
                fillStart = true;
            // Compares the last child's bottom edge with height + extra, and the first child's top
            // edge with -extra.
            if (layoutManager.getDecoratedBottom(lastView) < end
                    && layoutManager.getPosition(lastView) < layoutManager.getItemCount() - 1)
                fillEnd = true;

            return fillStart || fillEnd;
        }

        @Override
        public float getDistanceFromCenter(final Point currentCenter, final int childCenterX, final int childCenterY) {
            // Negative for a child above the center, positive below it.
            return childCenterY - currentCenter.y;
        }
    }
}
