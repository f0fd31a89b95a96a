/*
 * Draws a square, rounded story card whose side is the screen width minus twice a margin
 * dimension, fixed at construction. A caller passes an ImageSection to setStoryCardItem or
 * setStoryADItem, which store up to five of its valid images, a date-range label and the section
 * title. onDraw then layers, inside the same rounded rectangle, a shader fill when a bitmap is
 * set, a border when a mask bitmap is set and showBorder is on, a tint (a light dark overlay, or
 * placeholderColor when no bitmap exists), and finally the centred title with the date below it.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageSection;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Size, rectangle and paints are all set once in the constructors, so the card keeps the same
 * dimensions even if the screen width changes later.
 */
public class StoryCardView extends View {

	private int cardWidth, cardHeight;
	private Bitmap bitmap, maskBitmap;
	private Matrix shaderMatrix = new Matrix();
	private Paint shaderPaint = new Paint();
	private Paint borderPaint = new Paint();
	private Paint titlePaint = new Paint();
	private Paint datePaint = new Paint();
	private Paint placeholderPaint = new Paint();
	private RectF cardRect;
	private String albumName;
	private String albumDate;
	private List<ImageInfo> images;
	private boolean showBorder;
	/**
	 * Fill colour used only when neither bitmap nor maskBitmap is set; it is read on every onDraw,
	 * so set it before the view draws.
	 */
	public int placeholderColor;

	public StoryCardView(Context context) {
		super(context);
		// Below Lollipop the view draws in a software layer; from Lollipop on, the rounded outline
		// from setupOutline is installed instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		shaderPaint.setAntiAlias(true);
		borderPaint.setAntiAlias(true);
		titlePaint.setAntiAlias(true);
		datePaint.setAntiAlias(true);
		titlePaint.setTextSize(GalleryActionUtils.spToPx(getContext(), 30.0F));
		datePaint.setTextSize(GalleryActionUtils.spToPx(getContext(), 14.0F));
		titlePaint.setColor(Color.WHITE);
		datePaint.setColor(Color.WHITE);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		datePaint.setTextAlign(Paint.Align.CENTER);
		int widthPixels = ScreenUtils.getScreenWidth(getContext());
		cardWidth = widthPixels - 2 * GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_card_margin);
		// Height equals width, so the card is square; for example a 1080 px screen with a 30 px
		// margin gives a 1020 x 1020 card.
		cardHeight = cardWidth;
		cardRect = new RectF(0, 0, cardWidth, cardHeight);
		setupOutline();
	}

	public StoryCardView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		shaderPaint.setAntiAlias(true);
		borderPaint.setAntiAlias(true);
		titlePaint.setAntiAlias(true);
		datePaint.setAntiAlias(true);
		titlePaint.setTextSize(GalleryActionUtils.spToPx(getContext(), 30.0F));
		datePaint.setTextSize(GalleryActionUtils.spToPx(getContext(), 14.0F));
		titlePaint.setColor(Color.WHITE);
		datePaint.setColor(Color.WHITE);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		datePaint.setTextAlign(Paint.Align.CENTER);
		int widthPixels = ScreenUtils.getScreenWidth(getContext());
		cardWidth = widthPixels - 2 * GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_card_margin);
		cardHeight = cardWidth;
		cardRect = new RectF(0, 0, cardWidth, cardHeight);
		setupOutline();
	}

	/**
	 * Keeps the first five valid images only when at least five pass filterValidImages. With
	 * fewer, it returns the original list unchanged, invalid entries included: 7 valid images give
	 * a new list of the first 5, while 3 valid give back origin as is.
	 */
	private List<ImageInfo> takeFirstFive(List<ImageInfo> origin) {
		List<ImageInfo> result = origin;
		List<ImageInfo> validImages = ImageInfoUtils.filterValidImages(origin);
		if (validImages.size() >= 5) {
			result = new ArrayList<>();
			for (int i = 0; i < 5; i++) {
				ImageInfo imageInfo = validImages.get(i);
				result.add(imageInfo);
			}
		}
		return result;
	}

	/**
	 * From Lollipop on, the view outline is a rounded rectangle the size of the card with the
	 * story_card_radius corner, matching the corners drawn in onDraw.
	 */
	private void setupOutline() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						outline.setRoundRect(0, 0, cardWidth, cardHeight, GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen
								.story_card_radius));
					}
				}
			});
		}
	}

	/**
	 * Does the same work as setStoryCardItem. Neither setter calls invalidate, so a view that is
	 * already shown repaints only when something else triggers a draw.
	 */
	public void setStoryADItem(ImageSection item) {
		this.images = takeFirstFive(item.images);
		setAlbumDate(item);
		setAlbumName(item);
	}

	public void setStoryCardItem(ImageSection item) {
		this.images = takeFirstFive(item.images);
		setAlbumDate(item);
		setAlbumName(item);
	}

	/**
	 * Scans every image in the section, not just the five kept, to find the earliest and latest
	 * taken date. albumDate is only replaced when the earliest date is positive; otherwise the
	 * previous label stays.
	 */
	private void setAlbumDate(ImageSection item){
		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;
		for (ImageInfo image : item.images) {
			long time = ImageInfoUtils.getTakenDate(image);
			if (time < min) {
				min = time;
			}
			if (time > max) {
				max = time;
			}
		}

		TimelineDateUtil timelineDateUtil = new TimelineDateUtil();
		if (min > 0) {
			String startDate;
			String endDate;

			// The label style is chosen from the earliest date alone, and both ends use that same
			// style: a this-year start gives month-day labels even if the end falls in a later
			// year.
			if (timelineDateUtil.isThisYear(min)) {
				startDate = timelineDateUtil.formatMonthDayLabel(getContext(), min);
				endDate = timelineDateUtil.formatMonthDayLabel(getContext(), max);
			} else {
				startDate = timelineDateUtil.formatSlashDate(min);
				endDate = timelineDateUtil.formatSlashDate(max);
			}
			// If both ends format to the same text, such as all photos taken on one day, a single
			// date is shown instead of "X - X".
			if (startDate != null && startDate.equals(endDate)) {
				albumDate = startDate;
			} else {
				albumDate = startDate + " - " + endDate;
			}
		}
	}

	private void setAlbumName(ImageSection item){
		this.albumName = item.title;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long s = System.currentTimeMillis();
		if (bitmap != null) {
			this.shaderPaint.getShader().setLocalMatrix(shaderMatrix);
			//圆角
			canvas.drawRoundRect(cardRect, GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_card_radius),
					GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_card_radius), this.shaderPaint);
		}
		if (this.maskBitmap != null && this.showBorder) {
			canvas.drawRoundRect(cardRect, GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_card_radius),
					GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_card_radius), this.borderPaint);
		}

		if (this.bitmap == null && this.maskBitmap == null) {
			this.placeholderPaint.setColor(this.placeholderColor);
			//圆角
			canvas.drawRoundRect(cardRect, GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_card_radius),
					GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_card_radius), this.placeholderPaint);
		} else {
			// With a bitmap or mask, the overlay is black at alpha 0x0c (12 of 255, about 5%),
			// which darkens the image slightly so the white text stands out.
			this.placeholderPaint.setARGB(0x0c, 0x00, 0x00, 0x00);
			//圆角
			canvas.drawRoundRect(cardRect, GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_card_radius),
					GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.story_card_radius), this.placeholderPaint);
		}
		if (!TextUtils.isEmpty(this.albumName)) {
			// The title is centred horizontally by its CENTER alignment, and its baseline sits at
			// the card's vertical middle.
			canvas.drawText(this.albumName, cardWidth / 2, cardHeight / 2, this.titlePaint);
		}
		if (!TextUtils.isEmpty(this.albumDate)) {
			// The date baseline is 30sp below the title baseline, the same size as the title text.
			canvas.drawText(this.albumDate, cardWidth / 2,
					cardHeight / 2 + GalleryActionUtils.spToPx(getContext(), 30.0F), this.datePaint);
		}
		long e = System.currentTimeMillis();
		String meg = "onDraw time = " + (e - s);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always reports the fixed card size.
		setMeasuredDimension(cardWidth, cardHeight);
	}

}
