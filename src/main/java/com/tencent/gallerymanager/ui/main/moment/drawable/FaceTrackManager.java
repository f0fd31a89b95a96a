/*
 * Keeps a time-ordered history of detected face rectangles and uses it to place face effects on
 * each rendered frame. The callback returned by getDetector receives detection results, remaps
 * their keys with toFeatureIndex and appends them to faceHistory. drawFrame finds the history
 * entry for the current time and smooths each face rect against matching faces in the neighbouring
 * entries. It then sizes and centres every filter added through addFilters on that rect and draws
 * it. faceHistory is the shared state: the detector callback, drawFrame and clearHistory each lock
 * on it.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.facedetect.FaceDetectCallback;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData;
import com.tencent.gallerymanager.ui.main.moment.model.FrameRectInfo;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.view.TexCoordFiller;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FaceTrackManager implements MomentDrawable {
    /**
     * Entries are kept in ascending timestamp order (microseconds), because onDetected removes
     * newer entries before it appends; drawFrame searches and reads neighbours relying on that
     * order.
     */
    private LinkedList<FrameRectInfo> faceHistory = new LinkedList<>();
    /**
     * Filters built by addFilters; each one is drawn once per face per frame.
     */
    private List<MomentDrawable2> faceFilters = new ArrayList<>();

    private FaceDetectCallback faceDetector;


    public FaceTrackManager() {
        this.initDetector();
    }

    private void initDetector() {
        faceDetector = new FaceDetectCallback() {
            @Override
            public void onDetected(long timeStamp, List<HashMap<Integer, Rect>> faces) {
                // Locks the history so drawFrame and clearHistory never see it half-updated.
                synchronized (faceHistory) {
                    FrameRectInfo faceRectInfo = faceHistory.peekLast();
                    // Removes any entries newer than the incoming result, for example after
                    // playback jumps back, so the list stays sorted and the new entry can be
                    // appended at the end.
                    while (faceRectInfo != null && faceRectInfo.timestamp > timeStamp) {
                        faceHistory.remove(faceRectInfo);
                        faceRectInfo = faceHistory.peekLast();
                    }
                    FrameRectInfo newRectInfo = new FrameRectInfo();
                    newRectInfo.timestamp = timeStamp;
                    newRectInfo.frameRects = new ArrayList<>();
                    // A result with no faces still adds an entry with an empty list, so drawFrame
                    // finds that frame and draws nothing instead of reusing an older frame's
                    // faces.
                    if (faces != null && !faces.isEmpty()) {
                        for (HashMap<Integer, Rect> rectMap : faces) {
                            if (rectMap == null || rectMap.isEmpty()) {
                                continue;
                            }
                            HashMap<Integer, Rect> resultRect =
                                    new HashMap<>();
                            for (int k : rectMap.keySet()) {
                                // Keys are remapped to feature indices; 100 and 106 both map to 1,
                                // so if both are present the one iterated later wins.
                                resultRect.put(toFeatureIndex(k), rectMap.get(k));
                            }
                            newRectInfo.frameRects.add(resultRect);

                        }
                    }
                    faceHistory.addLast(newRectInfo);
                }
            }
        };
    }

    /**
     * 内部维护了一个基于时间戳的人脸Rect的历史记录栈.
     * 目前存的Rect主要是用于给脸部的effects做定位.
     */

    @Override
    public void drawFrame(int time, @NonNull TextureFrameBuffer sourceBuffer, boolean offscreen) {
        SystemClock.uptimeMillis();
        // Converts the frame index to microseconds at 33 ms per frame, e.g. time 2 gives 66000.
        long timeStamp = 33 * time * 1000;// 微秒
        FrameRectInfo currentInfo = null;
        int currentFrameIndex = -1;
        FrameRectInfo lastInfo = null;
        FrameRectInfo nextInfo = null;
        synchronized (faceHistory) {
            if (faceFilters.isEmpty()) {
                return;
            }
            FrameRectInfo frameInfo;
            int lastIndex = faceHistory.size() - 1;
            // Walks back from the newest entry and stops at the first one whose timestamp is at or
            // before the target. With entries at 33000, 66000 and 99000 and a target of 66000, it
            // picks index 1. If no entry qualifies, currentInfo ends up as the oldest non-null
            // entry and the index is -1.
            for (currentFrameIndex = lastIndex; currentFrameIndex >= 0; currentFrameIndex--) {
                frameInfo = faceHistory.get(currentFrameIndex);
                if (frameInfo == null) {
                    continue;
                }
                currentInfo = frameInfo;
                if (frameInfo.timestamp <= timeStamp) {
                    break;
                }
            }
        if (currentInfo == null) {
            return;
        }
        // 追踪当前帧中的脸
        if (currentFrameIndex >= 1) {
            lastInfo = faceHistory.get(currentFrameIndex - 1);
            if (lastInfo != null) {
                long maxTimestampDiff = 200000;
                // 前一个时间和当前时间的间隔不能超过maxTimestampDiff
                if (Math.abs(lastInfo.timestamp - currentInfo.timestamp) > maxTimestampDiff) {
                    lastInfo = null;
                }
            }
        }
        // The following entry is taken under the same 200 ms limit, so a frame can be smoothed
        // with both neighbours.
        if (currentFrameIndex <= faceHistory.size() - 2) {
            nextInfo = faceHistory.get(currentFrameIndex + 1);
            if (nextInfo != null) {
                long maxTimestampDiff = 200000;
                // 下一个时间和当前时间的间隔不能超过maxTimestampDiff
                if (Math.abs(nextInfo.timestamp - currentInfo.timestamp) > maxTimestampDiff) {
                    nextInfo = null;
                }
            }
        }
        }

        RectF lastRect;
        RectF nextRect;
        List<HashMap<Integer, Rect>> rectList;
        if (currentInfo.frameRects == null || currentInfo.frameRects.isEmpty()) {
            return;
        }
        // 逐个绘制多个人脸的特效
        for (HashMap<Integer, Rect> rectMap : currentInfo.frameRects) {
            if (rectMap == null) {
                continue;
            }
            for (MomentDrawable2 filter : faceFilters) {
                if (filter == null) {
                    continue;
                }
                // The filter decides which feature's rect it follows; this is the same index space
                // that toFeatureIndex produces.
                int index = filter.getFaceFeatureType();
                // When the feature is absent, get returns null and the RectF is all zero, so the
                // empty check below skips that filter for this face.
                RectF rect = new RectF(rectMap.get(index));
                if (rect.isEmpty()) {
                    continue;
                }
                lastRect = null;
                if (lastInfo != null && !lastInfo.frameRects.isEmpty()) {
                    rectList = lastInfo.frameRects;
                    // A neighbour face counts as the same face when its centre x is within half
                    // the current rect's width. For a rect with left 100 and width 80 (centre
                    // 140), neighbour centres from 100 to 180 match. The first match is taken.
                    for (HashMap<Integer, Rect> itemRectMap : rectList) {
                        RectF tempRect = new RectF(itemRectMap.get(index));
                        if (tempRect.isEmpty()) {
                            continue;
                        }
                        if (Math.abs(tempRect.centerX() - rect.centerX()) <= rect.width() / 2) {
                            lastRect = tempRect;
                            break;
                        }
                    }
                }
                nextRect = null;
                if (nextInfo != null && !nextInfo.frameRects.isEmpty()) {
                    rectList = nextInfo.frameRects;
                    for (HashMap<Integer, Rect> itemRectMap : rectList) {
                        RectF tempRect = new RectF(itemRectMap.get(index));
                        if (tempRect.isEmpty()) {
                            continue;
                        }
                        if (Math.abs(tempRect.centerX() - rect.centerX()) <= rect.width() / 2) {
                            nextRect = tempRect;
                            break;
                        }
                    }
                }
                // Averages left, top, width and height with whichever neighbours matched to reduce
                // jitter, e.g. lefts 100, 110 and 120 give 110.
                if (lastRect != null && nextRect != null) {
                    float left = (lastRect.left + rect.left + nextRect.left) / 3f;
                    float top = (lastRect.top + rect.top + nextRect.top) / 3f;
                    float width = (lastRect.width() + rect.width() + nextRect.width()) / 3f;
                    float height = (lastRect.height() + rect.height() + nextRect.height()) / 3f;
                    rect = new RectF(left, top, left + width, top + height);
                } else if (lastRect != null) {
                    float left = (lastRect.left + rect.left) / 2f;
                    float top = (lastRect.top + rect.top) / 2f;
                    float width = (lastRect.width() + rect.width()) / 2f;
                    float height = (lastRect.height() + rect.height()) / 2f;
                    rect = new RectF(left, top, left + width, top + height);
                } else if (nextRect != null) {
                    float left = (rect.left + nextRect.left) / 2f;
                    float top = (rect.top + nextRect.top) / 2f;
                    float width = (rect.width() + nextRect.width()) / 2f;
                    float height = (rect.height() + nextRect.height()) / 2f;
                    rect = new RectF(left, top, left + width, top + height);
                }

                float[] faceCenterOffset = filter.getFaceCenterOffset();
                if (faceCenterOffset != null && faceCenterOffset.length >= 2) {
                    // Shifts the rect by the filter's offset in units of half its size; the y term
                    // is negated, so a positive offset[1] moves it up.
                    rect = offsetCenter(rect, faceCenterOffset);
                }
                float centerX = rect.centerX();
                float centerY = rect.centerY();
                RectF rectF = filter.getPosition();
                float faceScale = filter.getFaceScale();
                if (faceScale <= 0.0f) {
                    faceScale = 1;
                }
                // The effect's width is the face width times the filter's scale, and its height
                // keeps the filter's current position aspect ratio. A 100-wide face at scale 1.5
                // gives width 150; a 200x100 position gives height 75. A scale of zero or less is
                // treated as 1.
                float width = faceScale * rect.width();
                float height = width * rectF.height() / rectF.width();
                RectF processRect = new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2,
                        centerY + height / 2);
                filter.setPosition(processRect);

                // Direct buffers of 32 bytes hold 8 floats each, four vertices with two
                // coordinates apiece. They are rebuilt for every filter and face because each
                // placement gets its own coordinates.
                ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 8);
                byteBuffer.order((ByteOrder.nativeOrder()));
                FloatBuffer cubeBuffer = byteBuffer.asFloatBuffer();
                ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(4 * 8);
                byteBuffer2.order((ByteOrder.nativeOrder()));
                FloatBuffer textureBuffer = byteBuffer2.asFloatBuffer();
                TexCoordFiller.fillFrame(cubeBuffer, textureBuffer, sourceBuffer, processRect);
                filter.drawTexture(time, sourceBuffer, cubeBuffer, textureBuffer, false);
            }
        }
    }

    private RectF offsetCenter(RectF rectF, float[] centerOffset) {
        RectF rectF1 = new RectF(rectF);
        // Horizontal shift is half the width times offset[0]; vertical is minus half the height
        // times offset[1]. For an 80x60 rect and offset {0.5, 1} that is +20 and -30.
        rectF1.offset(rectF.width() / 2 * centerOffset[0], -rectF.height() / 2 * centerOffset[1]);
        return rectF1;
    }


    // 将检测结果的点位编号映射为特征索引
    public static int toFeatureIndex(int trackedIndex) {
        int index = 0;
        switch (trackedIndex) {
            case 100:
            case 106:
                index = 1;
                break;
            case 101:
                index = 2;
                break;
            case 102:
                index = 3;
                break;
            case 103:
                index = 4;
                break;
            case 104:
                index = 5;
                break;
            case 105:
                index = 6;
                break;
        }
        return index;
    }

    @Override
    public void setConfig(@NonNull MomentRenderState playerConfig) {
        // Passes the render state to every filter added so far; filters added later do not receive
        // it from here.
        for (MomentDrawable2 effect2 : faceFilters) {
            if (effect2 == null) {
                continue;
            }
            effect2.setConfig(playerConfig);
        }
    }

    @Override
    public void seekTo(int time) {

    }

    @Override
    public void release() {

    }

    /**
     * Appends to the existing filter list, so calling it again adds to the filters already
     * present. Null entries, and data the factory cannot turn into a drawable, are skipped.
     */
    public void addFilters(@NonNull List<DrawableData> datas, int pageIndex) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        MomentDrawable2 effect;
        for (DrawableData data : datas) {
            if (data == null) {
                continue;
            }
            effect = DrawableFactory.createDrawable(data, pageIndex);
            if (effect == null) {
                continue;
            }
            faceFilters.add(effect);
        }
    }

    /**
     * Empties the history under its lock so results from an earlier source are not used to place
     * effects on a new one.
     */
    public void clearHistory() {
        if (faceHistory != null) {
            synchronized (faceHistory) {
                faceHistory.clear();
            }
        }
    }

    /**
     * The callback that must receive detection results for drawFrame to have any faces to place.
     */
    public FaceDetectCallback getDetector() {
        return faceDetector;
    }
}
