/*
 * Builds renderable layers from DrawableData, dispatching on layerType. Each builder uses the
 * y-set points, offsets and pathV when index is 0, and the x-set points and path otherwise. It
 * maps them through RectMapUtils into a display rectangle and constructs the layer. It then sets a
 * time range from data.width to data.width + data.height. When jsonData is non-empty, the layer is
 * wrapped in an EffectGroupDrawable whose timeline ParamFilter builds, and that group is returned
 * instead. The sticker and media builders can write a new height back into data.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.RectF;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.ui.main.moment.VideoSizes;
import com.tencent.gallerymanager.ui.main.moment.decoration.RectMapUtils;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData;
import com.tencent.gallerymanager.ui.main.moment.filter.ParamFilter;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureKey;
import com.tencent.gallerymanager.ui.view.gifview.GifDecoder;

/**
 * 图层工厂
 */
public final class DrawableFactory {

  /**
   * 根据{@link DrawableData}的图层类型, 创建出相关的图层元素
   *
   * @param index 方向序号，为0时使用另一组坐标与资源
   */
  public static MomentDrawable2 createDrawable(DrawableData data, int index) {
    // Callers must handle null: it also results from types 204, unknown types, and tags of the
    // wrong class.
    if (data == null) return null;

    MomentDrawable2 drawable = null;

    // 201–203 go to the media builder, 200 to the sticker builder, 100 and 101 to the text-view
    // builder, 204 to the empty builder and 205 to the GIF builder.
    switch (data.layerType) {
      case 201:
      case 202:
      case 203:
        drawable = createMediaDrawable(data, index);
        break;
      case 200:
        drawable = createStickerDrawable(data, index);
        break;
      case 100:
      case 101:
        drawable = createSubtitleOrLocationDrawable(data, index);
        break;
      case 204:
        drawable = createEmptyDrawable(data, index);
        break;
      case 205:
        drawable = createGifDrawable(data, index);
        break;
      default:
        break;
    }

    return drawable;
  }

  /**
   * 创建Gif类型的图层
   */
  public static MomentDrawable2 createGifDrawable(DrawableData data, int index) {
    // The GIF decoder travels in data.tag; any other tag gives null.
    if (data == null || !(data.tag instanceof GifDecoder)) return null;
    boolean portraitVideo = index == 0;
    float[] xPoints = portraitVideo ? data.yPoints : data.xPoints;
    int[] xOffsets = portraitVideo ? data.yOffsets : data.xOffsets;
    RectF position = RectMapUtils.computeDisplayRect(xPoints, xOffsets, index);
    MomentDrawable2 drawable = new GifViewDrawable(AppContextHolder.context, position, index, (GifDecoder) data.tag);

    // width is the start and height the length; e.g. width 30 and height 90 give the range 30 to
    // 120.
    drawable.setTimeRange(data.width, data.width + data.height);

    return drawable;
  }

  /**
   * 创建贴纸类型的图层
   */
  public static MomentDrawable2 createStickerDrawable(DrawableData data, int index) {
    // Sticker settings come from a TextStyle tag; without one, no layer is built.
    if (data == null || !(data.tag instanceof DrawableData.TextStyle)) return null;
    boolean portraitVideo = index == 0;
    float[] xPoints = portraitVideo ? data.yPoints : data.xPoints;
    int[] xOffsets = portraitVideo ? data.yOffsets : data.xOffsets;
    RectF position = RectMapUtils.computeDisplayRect(xPoints, xOffsets, index);
    DrawableData.TextStyle style = (DrawableData.TextStyle) data.tag;
    // Index 0 selects pathV, matching the y-set geometry chosen above.
    String filePath = portraitVideo ? style.pathV : style.path;

    AbstractDrawable drawable = new VideoDrawable(new TextureKey(filePath), position);
    // Overwrites data.height, so later reads of data see the new value. Half of Integer.MAX_VALUE
    // keeps width + height from overflowing; e.g. width 100 gives an end of 1073741923.
    if (style.faceFeatureType != 0) {
      // 人脸装饰类贴纸，时长设为无限长
      data.height = Integer.MAX_VALUE / 2;
    }
    drawable.setTimeRange(data.width, data.width + data.height);
    drawable.setFaceScale(style.faceScale);
    drawable.setFaceCenterOffset(style.faceCenterOffset);
    drawable.setFaceFeatureType(style.faceFeatureType);

    // The group wraps the layer, and the returned object is the group rather than the layer
    // itself.
    if (data.jsonData != null && data.jsonData.length() > 0) {
      EffectGroupDrawable group = new EffectGroupDrawable(drawable);
      ParamFilter.buildTimeline(data.jsonData, group);
      return group;
    }

    return drawable;
  }

  /**
   * 创建字幕或定位类型的图层
   */
  public static MomentDrawable2 createSubtitleOrLocationDrawable(DrawableData data, int index) {
    if (data == null) return null;
    boolean portraitVideo = index == 0;
    float[] xPoints = portraitVideo ? data.yPoints : data.xPoints;
    int[] xOffsets = portraitVideo ? data.yOffsets : data.xOffsets;
    RectF position = RectMapUtils.computeDisplayRect(xPoints, xOffsets, index);

    ViewDrawable drawable = null;
    // 101 also gets a target size from VideoSizes.getSdRect for the same index. Any other type
    // leaves drawable null, and that null is returned.
    switch (data.layerType) {
      case 100:
        drawable = new SubtitleViewDrawable(AppContextHolder.context, position, index, data);
        break;
      case 101:
        drawable = new LocationViewDrawable(AppContextHolder.context, position, index, data);
        drawable.setTargetSize(VideoSizes.getSdRect(index));
        break;
      default:
        break;
    }

    if (drawable == null) return drawable;

    drawable.setTimeRange(data.width, data.width + data.height);

    if (data.jsonData != null && data.jsonData.length() > 0) {
      EffectGroupDrawable group = new EffectGroupDrawable(drawable);
      ParamFilter.buildTimeline(data.jsonData, group);
      return group;
    }

    return drawable;
  }

  /**
   * 创建视频、图片或特效类型的图层
   */
  public static MomentDrawable2 createMediaDrawable(DrawableData data, int index) {
    // Media layers also need a TextStyle tag, for the path, face settings and looping flag.
    if (data == null || !(data.tag instanceof DrawableData.TextStyle)) return null;
    boolean portraitVideo = index == 0;
    float[] xPoints = portraitVideo ? data.yPoints : data.xPoints;
    int[] xOffsets = portraitVideo ? data.yOffsets : data.xOffsets;
    RectF position = RectMapUtils.computeDisplayRect(xPoints, xOffsets, index);
    DrawableData.TextStyle style = (DrawableData.TextStyle) data.tag;
    String filePath = portraitVideo ? style.pathV : style.path;

    FrameCacheDrawable drawable = null;
    // 202 and 203 are FrameCacheDrawable subclasses, so the shared setup below applies to all
    // three.
    switch (data.layerType) {
      case 201:
        drawable = new FrameCacheDrawable(filePath, position);
        break;
      case 202:
        drawable = new ShaderFrameDrawable(filePath, position);
        break;
      case 203:
        drawable = new ImageDrawable(filePath, position);
        break;
      default:
        break;
    }
    if (drawable == null) {
      return drawable;
    }
    drawable.setFaceScale(style.faceScale);
    drawable.setFaceCenterOffset(style.faceCenterOffset);
    drawable.setLooping(style.looping);
    // 未给出时长时，按媒体时长(微秒)以30fps估算
    int sysHeight = data.height > 0 ? data.height : (int) Math.round(drawable.getDurationUs() / 1000.0 / 1000.0 * 30.0);
    if (style.faceFeatureType != 0) {
      // 人脸装饰类贴纸，时长设为无限长
      sysHeight = Integer.MAX_VALUE / 2;
    }
    // Writes the resolved length back, so data no longer has a zero height after this call.
    data.height = sysHeight;
    drawable.setTimeRange(data.width, data.width + data.height);
    drawable.setFaceFeatureType(style.faceFeatureType);
    if (data.jsonData != null && data.jsonData.length() > 0) {
      EffectGroupDrawable group = new EffectGroupDrawable(drawable);
      ParamFilter.buildTimeline(data.jsonData, group);
      return group;
    }

    return drawable;
  }

  /**
   * 空图层，不生成绘制对象
   */
  public static MomentDrawable2 createEmptyDrawable(DrawableData data, int index) {
    // Returns null for every input.
    return null;
  }
}
