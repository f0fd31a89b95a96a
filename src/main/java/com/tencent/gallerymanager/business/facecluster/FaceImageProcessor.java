/*
 * Turns one ImageInfo into a list of (Long, Bitmap) pairs bounded by a 1280-pixel limit. Videos
 * are handed to VideoFrameExtractor with that limit. Still images go through decodeScaledBitmap
 * and come back as a single pair keyed 0, or as an empty list if decoding yields null.
 * decodeScaledBitmap first reads the file bounds, then decodes a subsampled bitmap into a Glide
 * pool bitmap. It then draws that bitmap scaled and rotated into a second pool bitmap and hands
 * the first back to the pool.
 */
package com.tencent.gallerymanager.business.facecluster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.service.remotecore.queue.ImageLoader;
import com.tencent.gallerymanager.util.ImageUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class FaceImageProcessor implements ImageLoader<List<Pair<Long, Bitmap>>> {

    /**
     * Serves as both the subsampling target and the final fit bound; for rotations of 0, 90, 180
     * or 270 degrees, the longer side of the returned bitmap comes out at 1280 after rounding.
     */
    private final int maxSize = 1280;
    private final String tag = "FaceImageProcess";

    @Override
    public List<Pair<Long, Bitmap>> load(ImageInfo img) {
        long start = System.currentTimeMillis();

        // Videos yield several frames, images a single decoded bitmap
        List<Pair<Long, Bitmap>> frames;
        if (ImageInfoUtils.isVideo(img)) {
            frames = VideoFrameExtractor.instance.extractVideoFrames(img, maxSize);
        } else {
            Bitmap bitmap = decodeScaledBitmap(img);
            if (bitmap != null) {
                frames = CollectionsKt.listOf(new Pair<>(0L, bitmap));
                if (frames == null) {
                    frames = CollectionsKt.emptyList();
                }
            } else {
                frames = CollectionsKt.emptyList();
            }
        }

        String message = "frame(" + ImageInfoUtils.isVideo(img) + "): " + frames.size() + " cost: "
                + (System.currentTimeMillis() - start);
        return frames;
    }

    private final Bitmap decodeScaledBitmap(ImageInfo info) {
        String imgPath = info.path;
        int orientation = info.orientation;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = true;
        int origWidth = options.outWidth;
        int origHeight = options.outHeight;
        options.inSampleSize = ImageUtils.calculatePowerOfTwoSampleSize(origWidth, origHeight, this.maxSize,
                this.maxSize);
        // If the file cannot be decoded, the bounds pass leaves the sizes at -1 and the method
        // returns null without a second decode.
        if (options.outWidth > 0 && options.outHeight > 0) {
            try {
                Glide glide = Glide.get(AppContextHolder.CONTEXT);
                // Expected size of the subsampled decode, rounded up: a 4000 by 3000 file with
                // sample size 4 asks the pool for a 1000 by 750 bitmap.
                int sampledWidth = (int) Math.ceil((double) (float) options.outWidth / options.inSampleSize);
                int sampledHeight = (int) Math.ceil((double) (float) options.outHeight / options.inSampleSize);
                // Reuse a pooled bitmap as the decode target
                options.inBitmap = glide.getBitmapPool()
                        .get(sampledWidth, sampledHeight, Bitmap.Config.ARGB_8888);
                Bitmap bmp = BitmapFactory.decodeFile(imgPath, options);
                if (bmp != null) {
                    // Fit into maxSize and apply the stored rotation
                    Matrix matrix = new Matrix();
                    // The scale can enlarge as well as shrink: for 1000 by 750 it is min(1.28,
                    // 1.707) = 1.28, giving 1280 by 960.
                    float scale = Math.min((float) this.maxSize / (float) bmp.getWidth(),
                            (float) this.maxSize / (float) bmp.getHeight());
                    matrix.setScale(scale, scale);
                    // Only positive orientations rotate. The rotation turns about the origin, so
                    // the mapped rectangle can lie at negative coordinates.
                    if (orientation > 0) {
                        matrix.postRotate(orientation);
                    }

                    RectF srcR = new RectF(0.0F, 0.0F, (float) bmp.getWidth(), (float) bmp.getHeight());
                    RectF resultR = new RectF();
                    // mapRect gives the bounding box of the scaled and rotated image, which sets
                    // the output size: at 90 degrees the 1280 by 960 example maps to left -960,
                    // top 0, width 960 and height 1280.
                    matrix.mapRect(resultR, srcR);
                    int resultWidth = MathKt.roundToInt(resultR.width());
                    int resultHeight = MathKt.roundToInt(resultR.height());
                    Bitmap resultBmp = Glide.get(AppContextHolder.CONTEXT).getBitmapPool()
                            .get(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
                    // Shifting by the negated corner moves the drawing into the output bitmap; in
                    // the 90-degree example it moves right by 960.
                    matrix.postTranslate(-resultR.left, -resultR.top);
                    Canvas canvas = new Canvas();
                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    canvas.setBitmap(resultBmp);
                    canvas.drawBitmap(bmp, matrix, paint);
                    // Detaches the canvas from the output bitmap once the drawing is done.
                    canvas.setBitmap((Bitmap) null);
                    // Hand the intermediate bitmap back to the pool
                    if (!Intrinsics.areEqual(resultBmp, bmp) && !bmp.isRecycled()) {
                        // Skipped when the pool handed back the same object for both, since that
                        // object is the one returned to the caller.
                        Glide.get(AppContextHolder.CONTEXT).getBitmapPool().put(bmp);
                    }

                    return resultBmp;
                }
            } catch (Exception e) {
                // Any exception during decoding or drawing is printed and leads to a null return,
                // which load turns into an empty list.
                e.printStackTrace();
            }

            return null;
        } else return null;
    }

}
