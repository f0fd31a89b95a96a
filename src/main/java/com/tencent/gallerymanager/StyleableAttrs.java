package com.tencent.gallerymanager;

/**
 * Attribute arrays of the app's custom views, read with obtainStyledAttributes and indexed by
 * position (see res/values/attrs_styleable_ui-kit.xml).
 */
public final class StyleableAttrs {
    public static final int[] AspectRatioLayout = R.styleable.AspectRatioLayout;
    public static final int[] CircleCornerLingImageView = R.styleable.CircleCornerLingImageView;
    public static final int[] CirclePercentView = R.styleable.CirclePercentView;
    public static final int[] EnergyProgressBar = R.styleable.EnergyProgressBar;
    public static final int[] ExpandTextView = R.styleable.ExpandTextView;
    public static final int[] MaskView = R.styleable.MaskView;
    public static final int[] MaxHeightScrollView = R.styleable.MaxHeightScrollView;
    public static final int[] NumberCircleProgressBar = R.styleable.NumberCircleProgressBar;
    public static final int[] OneLineWithExtraView = R.styleable.OneLineWithExtraView;
    public static final int[] PieChartView = R.styleable.PieChartView;
    public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
    public static final int[] SignItemView = R.styleable.SignItemView;
    public static final int[] TextViewDrawable = R.styleable.TextViewDrawable;
    public static final int[] VideoThumbnailRecyclerView = R.styleable.VideoThumbnailRecyclerView;
    public static final int[] clipTextView = R.styleable.clipTextView;

    private StyleableAttrs() {
    }
}
