/*
 * Screen-width-based sizes for photo grids and cards, held in static fields behind a lazily
 * created singleton. getInstance builds the instance and runs calculateLayout once; later calls
 * return the same instance and do not recompute. calculateLayout overwrites every static size at
 * once, so calling it again, for example after a configuration change, updates what all getters
 * return. Three getters recompute from the application context when their width is still below 1,
 * which covers a first calculation that produced zero widths.
 */
package com.tencent.gallerymanager.ui.layout;

import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

public class ThumbLayoutConfig {

    private static ThumbLayoutConfig instance = null;

    private static int spacing = 1;
    private static int columnCount = 3;
    private static int smallGap;
    private static int spanCount = 4;
    private static int timelineItemWidth;
    private static int albumItemWidth;
    private static int cardWidth;
    private static int cardWidthAlt;

    private static int sidePaddingSmall;
    private static int sidePaddingTiny;

    private static int spacingDp = 1;
    private static int itemSpacingDp = 10;
    private static int smallGapDp = 1;

    private static int thumbWidthLarge;
    private static int thumbWidthMedium;
    private static int thumbWidthSmall;
    private static int sidePaddingHalf;


    /**
     * The context passed here is used only when the instance is first created.
     */
    public static ThumbLayoutConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbLayoutConfig();
            instance.calculateLayout(context);
        }

        return instance;
    }

    public int getSidePaddingTiny() {
        return sidePaddingTiny;
    }

    public int getSidePaddingSmall() {
        return sidePaddingSmall;
    }

    public int getColumnCount() {
        // A width below 1 means the layout was never computed or came out empty, so it is
        // recomputed before answering.
        if (albumItemWidth < 1) {
            calculateLayout(AppContextHolder.context);
        }
        return columnCount;
    }

    public int getAlbumItemWidth() {
        if (albumItemWidth < 1) {
            calculateLayout(AppContextHolder.context);
        }
        return albumItemWidth;
    }

    public int getTimelineItemWidth() {
        if (timelineItemWidth < 1) {
            calculateLayout(AppContextHolder.context);
        }
        return timelineItemWidth;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getCardWidthAlt() {
        return cardWidthAlt;
    }

    public int getCardWidth() {
        return cardWidth;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getThumbWidthLarge() {
        return thumbWidthLarge;
    }

    public int getThumbWidthMedium() {
        return thumbWidthMedium;
    }

    public int getThumbWidthSmall() {
        return thumbWidthSmall;
    }

    public int getSidePaddingHalf() {
        return sidePaddingHalf;
    }

    public int getColumnsLarge() {
        return 3;
    }

    public int getColumnsSmall() {
        return 2;
    }

    /** Online wallpapers use the standard grid of getColumnCount() columns. */
    public int getWallpaperColumnCount() {
        return getColumnCount();
    }

    /** Wallpaper categories: two per row (WallpaperCategoryAdapter sizes them to half the width). */
    public int getCategorySpanCount() {
        return getColumnsSmall();
    }

    /** Gap between larger items, itemSpacingDp (10 dp) in pixels. */
    public int getItemSpacing() {
        return GalleryActionUtils.dpToPxNoActivity(itemSpacingDp);
    }

    public void calculateLayout(Context context) {


        // All sizes below derive from the screen width, so a width of 0 makes them zero or
        // negative.
        int screenWidth = ScreenUtils.getScreenWidth(context);
        String s = "onConfigurationChanged:screenWidth" + screenWidth;
        int screenHeight = ScreenUtils.getScreenHeight(context);
        double screenDensity = ScreenUtils.getScreenDensity(context);

        spacing = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_image_spacing);
        if (screenHeight > 2560 && screenWidth > 1440) {
            // Large high-resolution screens get no separate sizing here
            if (screenDensity > 6) {
            } else if (screenDensity == 6.0) {
            }
        }

        // Three columns separated by two gaps; integer division drops the remainder, e.g. 1080 px
        // with spacing 2 gives 1076 / 3 = 358.
        timelineItemWidth = (screenWidth - spacing * 2) / 3;

        albumItemWidth = timelineItemWidth;

        // Spacing is recomputed so three items plus two gaps fill the width exactly: continuing
        // the example, (1080 - 1074) / 2 = 3.
        spacing = (screenWidth - timelineItemWidth * 3) / 2;
        columnCount = 3;
        smallGap = screenWidth / 8;

        spanCount = 4;
        // Four cards across after a 20 dp margin and three 1 dp gaps between them.
        cardWidth = (screenWidth - GalleryActionUtils.dpToPxNoActivity(20) - GalleryActionUtils.dpToPxNoActivity(1) * (spanCount - 1)) / spanCount;
        cardWidthAlt = cardWidth;

        // Two items per row sharing one spacingDp gap; the same value is stored in both fields.
        thumbWidthSmall = sidePaddingHalf = (screenWidth - GalleryActionUtils.dpToPxNoActivity(spacingDp)) / 2;
        // Three items per row with four itemSpacingDp gaps, one at each edge and two between
        // items.
        thumbWidthMedium = thumbWidthLarge = (screenWidth - GalleryActionUtils.dpToPxNoActivity(itemSpacingDp) * 4) / 3;

        // One eighth of the width after subtracting a smallGapDp gap; both padding fields get the
        // same value.
        sidePaddingTiny = sidePaddingSmall = (screenWidth - GalleryActionUtils.dpToPxNoActivity(smallGapDp)) / 8;
    }

}
