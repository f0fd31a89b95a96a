/*
 * Describes a transform pivot as an axis plus a point on that axis. The nested X and Y enums give
 * ready presets, and each create call returns a new Pivot. The left and top presets use 0, while
 * the others use negative markers rather than pixel offsets.
 */
package com.tencent.gallerymanager.ui.view.discretescrollview.transform;

public class Pivot {

    public enum X {
        LEFT {
            @Override
            public Pivot create() {
                return new Pivot(AXIS_X, 0);
            }
        },
        CENTER() {
            @Override
            public Pivot create() {
                return new Pivot(AXIS_X, CENTER_OF_VIEW);
            }
        },
        RIGHT() {
            @Override
            public Pivot create() {
                return new Pivot(AXIS_X, RIGHT_OF_VIEW);
            }
        };

        public abstract Pivot create();
    }

    public enum Y {
        TOP {
            @Override
            public Pivot create() {
                return new Pivot(AXIS_Y, 0);
            }
        }, CENTER() {
            @Override
            public Pivot create() {
                return new Pivot(AXIS_Y, CENTER_OF_VIEW);
            }
        }, BOTTOM() {
            @Override
            public Pivot create() {
                return new Pivot(AXIS_Y, BOTTOM_OF_VIEW);
            }
        };

        public abstract Pivot create();
    }

    private static final int AXIS_X = 0;
    private static final int AXIS_Y = 1;

    /**
     * These are markers, not coordinates. RIGHT_OF_VIEW and BOTTOM_OF_VIEW share -2 and are told
     * apart only by the axis they are paired with.
     */
    private static final int CENTER_OF_VIEW = -1;
    private static final int RIGHT_OF_VIEW = -2;
    private static final int BOTTOM_OF_VIEW = -2;

    private int axis;
    private int pivotPoint;

    public Pivot(int axis, int pivotPoint) {
        this.axis = axis;
        this.pivotPoint = pivotPoint;
    }

}
