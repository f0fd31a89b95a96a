/*
 * Picks timestamps in a video and decodes each into a bitmap scaled to fit a reqSize square, taken
 * from Glide's bitmap pool. extractVideoFrames chooses the times and extractFrame decodes and
 * scales one. Callers own the returned bitmaps; extractFaceFeatures puts them back into the pool.
 */
package com.tencent.gallerymanager.business.facecluster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Glide;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.math.MathKt;
import kotlin.ranges.LongProgression;
import kotlin.ranges.LongRange;
import kotlin.ranges.RangesKt;

/**
 * 从视频文件中提取帧
 */
public final class VideoFrameExtractor {
  public static final VideoFrameExtractor instance = new VideoFrameExtractor();

  private VideoFrameExtractor() {
  }


  /**
   * 提取时间戳指定的帧
   */
  public final Pair<Long, Bitmap> extractFrame(long timestamp, MediaMetadataRetriever retriever, int reqSize) {
    // Timestamps are in ms and become µs for MediaMetadataRetriever. A negative one takes the
    // retriever's default frame, otherwise the closest sync frame. The returned pair keeps the
    // original timestamp, so the default frame carries -1.
    Bitmap frame;
    long dstFrameTime = timestamp * 1000;
    if (dstFrameTime < 0) {
      frame = retriever.getFrameAtTime();
    } else {
      frame = retriever.getFrameAtTime(dstFrameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }
    if (null == frame) {
      return null;
    }

    // 缩放帧数据
    Matrix matrix = new Matrix();
    // The smaller ratio keeps the aspect ratio: a 1920x1080 frame with reqSize 480 scales by 0.25
    // to 480x270. Frames smaller than reqSize are enlarged.
    float scale = Math.min(reqSize / (float) frame.getWidth(), reqSize / (float) frame.getHeight());
    matrix.setScale(scale, scale);

    RectF rectF = new RectF(0, 0, frame.getWidth(), frame.getHeight());
    matrix.mapRect(rectF);

    int dstWidth = MathKt.roundToInt(rectF.width());
    int dstHeight = MathKt.roundToInt(rectF.height());
    matrix.postTranslate(-rectF.left, -rectF.top);

    Glide glide = Glide.get(AppContextHolder.appContext);
    // The target comes from Glide's pool in ARGB_8888 and should be returned there once used.
    Bitmap dstFrame = glide.getBitmapPool().get(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas();
    Paint paint = new Paint();
    paint.setFilterBitmap(true);
    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    canvas.setBitmap(dstFrame);
    canvas.drawBitmap(frame, matrix, paint);
    canvas.setBitmap(null);

    // Only the scaled copy is returned; the decoded frame is recycled here.
    frame.recycle();

    return new Pair<>(timestamp, dstFrame);
  }


  /**
   * 从视频文件中提取帧
   */
  public final List<Pair<Long, Bitmap>> extractVideoFrames(ImageInfo img, int reqSize) {
    List<Pair<Long, Bitmap>> list = new ArrayList<>();
    File file = new File(img.path);
    // A missing file gives an empty list, not null.
    if (!file.exists()) {
      return list;
    }
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(file.getAbsolutePath());

      String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      // Duration is in ms; a missing or non-numeric value throws, and the catch returns the list
      // built so far, which is empty here.
      long total = Long.parseLong(duration);

      // 第一帧
      Pair<Long, Bitmap> frame = extractFrame(-1L, retriever, reqSize);
      if (null != frame) {
        list.add(frame);
      }

      long dstFrameTime;
      long stepTime = 5 * 1000; // 5S 间隔
      // Under 7000 ms a midpoint frame is added and the 5000 ms step remains: 6000 ms gives frames
      // at 3000 and 1000. Over 47000 ms the step becomes (total - 2000) / 9, giving 10 points:
      // 92000 ms gives 1000, 11000, up to 91000.
      if (total < 1000 * 2 + stepTime) {
        dstFrameTime = (total / 2);
        frame = extractFrame(dstFrameTime, retriever, reqSize);
        if (null != frame) {
          list.add(frame);
        }
      } else if (total > 1000 * 2 + 9 * stepTime) {
        stepTime = (total - 1000 * 2) / 9;
      }

      // 最大保留10帧
      LongProgression indices = RangesKt.step(new LongRange(1000L, total - 1000L), stepTime);
      long first = indices.getFirst();
      long last = indices.getLast();
      long step = indices.getStep();
      // getLast is the last value the step actually reaches, so the equality test below always
      // ends the loop.
      if (step >= 0L ? first <= last : first >= last) {
        while (true) {
          frame = extractFrame(first, retriever, reqSize);
          if (null != frame) {
            list.add(frame);
          }

          if (first == last) {
            break;
          }

          first += step;
        }
      }

      String info = "total: " + total + " interval: " + stepTime + " frame: " + list.size();
    } catch (Exception ignored) {
    } finally {
      try {
        // Released in finally so the retriever is freed on both success and failure.
        retriever.release();
      } catch (java.io.IOException ignored) {
      }
    }

    return list;
  }
}
