/*
 * Prepares face-swap input and output frames. parseFace checks the file and detects faces on a
 * reduced decode. When exactly one face is found, it builds a square bust crop around it in 0–1
 * coordinates, maps that crop to the file's stored orientation, decodes only that region from the
 * file and turns it upright, reporting every outcome through DogeData's state. parseMask runs the
 * cutout on a bitmap and translates its state, and renderFrames draws each frame of a BaseDogePath
 * over a background color into GIF frames.
 */
package com.tencent.gallerymanager.ui.main.drawman.imgparser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.main.drawman.base.BaseDogePath;
import com.tencent.gallerymanager.ui.main.drawman.koutou.KouTouUtil;
import com.tencent.gallerymanager.ui.view.gifview.GifFrame;
import com.tencent.gallerymanager.util.BitmapUtil;
import com.tencent.gallerymanager.util.FaceDetector;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtil;
import com.tencent.qqpim.lib.base.app.GalleryApp;
import com.tencent.wscl.wslib.platform.FileUtil;
import com.tencent.gallerymanager.util.LogUtil;

import java.util.ArrayList;

/**
 * 变脸 解析图片类 获取bitmap
 */

public class DogeImageParser {

    private static final String logTag = DogeImageParser.class.getSimpleName();
    private boolean enabled = true;
    private int screenWidth;

    public DogeImageParser() {
        screenWidth = ScreenUtils.getScreenWidth(GalleryApp.instance);
    }


    /**
     * Never returns null: a missing file, a failed decode, zero or several faces, or a decoding
     * exception each set a matching state, and only the single-face path can produce a bitmap.
     */
    public DogeData parseFace(AbsImageInfo absImageInfo) {
        DogeData dogeData = null;
        if (FileUtil.fileExists(absImageInfo.path)) {
            // Face detection works on this decode only; the final crop is read again from the file
            // further down.
            Bitmap bitmapSrc = BitmapUtil.decodeBitmap(absImageInfo.path, 300, 300, true, absImageInfo.rotation);
            if (bitmapSrc == null) {
                dogeData = new DogeData(DogeData.State.error_decode_source_fail);
            } else {
                dogeData = new DogeData();
                if (bitmapSrc != null) {
                    long time_begin = System.currentTimeMillis();
                    //识别
                    FaceDetector.FaceInfo faceInfo = FaceDetector.detectFaces(bitmapSrc);
                    // faceRect is handled as fractions of the bitmap size, as the comparisons with
                    // 1 and the intersect with the unit square show.
                    if (faceInfo != null) {
                        if (faceInfo.faceCount == 1) {
                            LogUtil.info(logTag, "FaceInfo REctF: left:" + faceInfo.faceRect.left + "  top:" + faceInfo.faceRect.top + "  right:" + faceInfo.faceRect.right + "  bottom:" + faceInfo.faceRect.bottom);
                            //人脸框下方留有余地时，向下偏移10%的高度
                            if ((faceInfo.faceRect.bottom + faceInfo.faceRect.height() * 0.1f) < 1) {
                                // E.g. a face spanning 0.30 to 0.50 vertically has height 0.20;
                                // since 0.50 + 0.02 < 1, it moves to 0.32–0.52.
                                faceInfo.faceRect.offset(0, faceInfo.faceRect.height() * 0.1f);
                            }
                            float centerX = faceInfo.faceRect.centerX();
                            float centerY = faceInfo.faceRect.centerY();
                            // 选择框按照中心点裁剪
                            float BUST_D = (faceInfo.faceRect.width() * (float) 3.6);
                            boolean isPhotoCut = false;
                            // The crop width is 3.6 face widths: a face 0.2 wide gives 0.72, while
                            // one 0.3 wide gives 1.08, which is capped at the full width and marks
                            // the crop as cut.
                            if (BUST_D > 1) {
                                isPhotoCut = true;
                                BUST_D = 1;
                            }
                            float left = BUST_D / 2;
                            // top is scaled by width/height so the crop is square in pixels: on a
                            // 300×400 bitmap, left 0.36 gives top 0.27, i.e. 216 by 216 pixels.
                            float top = bitmapSrc.getWidth() * left / bitmapSrc.getHeight();

                            // 100% 坐标
                            float srcRectLeft = centerX - left;
                            float srcRectTop = centerY - top;
                            float srcRectRight = centerX + left;
                            float srcRectBottom = centerY + top;

                            faceInfo.faceRect.set(srcRectLeft, srcRectTop, srcRectRight, srcRectBottom);
                            // In the x case the shifted crop spans exactly 0 to 1 across, since
                            // its width was capped at 1.
                            if (isPhotoCut) {//当bitmap宽度小于高度则将x方向截到0，否则将y方向截到0
                                if (bitmapSrc.getWidth() < bitmapSrc.getHeight()) {
                                    faceInfo.faceRect.offset(-srcRectLeft, 0);
                                } else {
                                    faceInfo.faceRect.offset(0, -srcRectTop);
                                }
                            }
                            // Clips any part that still falls outside the image, e.g. for a face
                            // near the top edge.
                            faceInfo.faceRect.intersect(0, 0, 1, 1);

                            // BitmapRegionDecoder reads the file's stored pixels while the rect
                            // was found on the rotated decode, so the rect is mapped back; for
                            // 180, (0.1, 0.2, 0.5, 0.6) becomes (0.5, 0.4, 0.9, 0.8).
                            if (absImageInfo.rotation == 90) {
                                RectF oRect = new RectF(faceInfo.faceRect.top, 1 - faceInfo.faceRect.right, faceInfo.faceRect.bottom, 1 - faceInfo.faceRect.left);
                                faceInfo.faceRect.set(oRect);
                            } else if (absImageInfo.rotation == 180) {
                                RectF oRect = new RectF(1 - faceInfo.faceRect.right, 1 - faceInfo.faceRect.bottom, 1 - faceInfo.faceRect.left, 1 - faceInfo.faceRect.top);
                                faceInfo.faceRect.set(oRect);
                            } else if (absImageInfo.rotation == 270) {
                                RectF oRect = new RectF(1 - faceInfo.faceRect.bottom, faceInfo.faceRect.left, 1 - faceInfo.faceRect.top, faceInfo.faceRect.right);
                                faceInfo.faceRect.set(oRect);
                            }
                            BitmapRegionDecoder decoder = null;
                            // The fractions are multiplied by the image's width and height and
                            // truncated to whole pixels, e.g. 0.25 of 4000 gives 1000.
                            try {
                                //float的rect不适用 原图截图
                                Rect srcRect = new Rect((int) (absImageInfo.width * faceInfo.faceRect.left),
                                        (int) (absImageInfo.height * faceInfo.faceRect.top),
                                        (int) (absImageInfo.width * faceInfo.faceRect.right),
                                        (int) (absImageInfo.height * faceInfo.faceRect.bottom));
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                int width;
                                // The rect is in stored orientation, so at 90 or 270 degrees its
                                // height is the upright width.
                                if ((absImageInfo.rotation % 180) == 0) {
                                    width = srcRect.width();
                                } else {
                                    width = srcRect.height();
                                }
                                //按每500像素一倍计算采样率，最小为1
                                int cnt = Math.max(1, width / 500);

                                // One step per 500 pixels of upright width: 1800 gives 3, and
                                // anything under 1000 gives 1.
                                options.inSampleSize = cnt;
                                options.inDither = true;
                                // Opening or decoding can throw; the catch sets
                                // error_decode_source_fail and finally recycles the decoder.
                                decoder = BitmapRegionDecoder.newInstance(absImageInfo.path, false);
                                Bitmap bustRegion = decoder.decodeRegion(srcRect, options);
                                // Turns the stored-orientation region upright again.
                                if (absImageInfo.rotation != 0) {
                                    dogeData.bitmap = BitmapUtil.rotateBitmap(absImageInfo.rotation, bustRegion, true);
                                } else {
                                    dogeData.bitmap = bustRegion;
                                }
                                dogeData.state = DogeData.State.prefect;
                                LogUtil.info(logTag, " Doge bust time = " + String.valueOf(System.currentTimeMillis() - time_begin));
                                if (!bitmapSrc.isRecycled()) {
                                    bitmapSrc.recycle();
                                }
                                // State is set to prefect before this check, so a null region
                                // downgrades it.
                                if (dogeData.bitmap == null) {
                                    dogeData.state = DogeData.State.error_decode_source_fail;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dogeData.state = DogeData.State.error_decode_source_fail;
                            } finally {
                                if (decoder != null && !decoder.isRecycled()) {
                                    decoder.recycle();
                                }
                            }
                            LogUtil.info(logTag, "FaceInfo too many face!");
                        } else if (faceInfo.faceCount > 1) {//识别到多张脸
                            dogeData.state = DogeData.State.too_many_face;
                            LogUtil.info(logTag, "FaceInfo too many face!");
                        } else {
                            LogUtil.info(logTag, "FaceInfo no face!");
                            dogeData.state = DogeData.State.no_face;
                            ToastUtil.showLongTipResource(R.string.doge_anime_face_no_face, ToastUtil.TipType.TYPE_ORANGE);
                        }
                    } else {
                        // A null detection result is treated exactly like a zero face count, toast
                        // included.
                        LogUtil.info(logTag, "FaceInfo no face!");
                        dogeData.state = DogeData.State.no_face;
                        ToastUtil.showLongTipResource(R.string.doge_anime_face_no_face, ToastUtil.TipType.TYPE_ORANGE);
                    }
                }
            }
        } else {
            dogeData = new DogeData(DogeData.State.error_file_not_exist);
        }
        return dogeData;
    }

    /**
     * Scales to 600 pixels wide with the aspect ratio kept: 1200×800 becomes 600×400. Null input
     * returns null.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap res = null;
        if (bitmap != null) {
            int scaleWidth = 600;
            float scaleBs = scaleWidth / (float) (bitmap.getWidth());
            Matrix matrixBitmap = new Matrix();
            matrixBitmap.setScale(scaleBs, scaleBs);
            res = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixBitmap, true);
        }
        return res;
    }

    public DogeData parseMask(Bitmap bitmap) {
        //部位识别
        DogeData dogeData = new DogeData();

        KouTouUtil.KouTouData kouTouData = KouTouUtil.cutout(bitmap, true);
        // The cutout's bitmap is kept even when its state is an error.
        dogeData.bitmap = kouTouData.bitmap;

        // Any cutout state not listed here leaves the default wait_for_process.
        if (kouTouData.state == KouTouUtil.KouTouData.State.error_get_mask) {
            dogeData.state = DogeData.State.error_get_mask;
        } else if (kouTouData.state == KouTouUtil.KouTouData.State.error_mask_all_black) {
            dogeData.state = DogeData.State.error_mask_all_black;
        } else if (kouTouData.state == KouTouUtil.KouTouData.State.error_orgbitmap_null) {
            dogeData.state = DogeData.State.error_decode_source_fail;
        } else if (kouTouData.state == KouTouUtil.KouTouData.State.normal) {
            dogeData.state = DogeData.State.prefect;
        }
        return dogeData;
    }

    /**
     * 生成变脸动图的各帧
     */
    public ArrayList<GifFrame> renderFrames(BaseDogePath dogePath, int width, int height) {
        // Returns an empty list for a null path; otherwise it returns one frame per
        // getTotalFrames().
        ArrayList<GifFrame> frames = new ArrayList<>();
        if (dogePath != null) {
            Canvas canvas = new Canvas();
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            dogePath.resetFrame();//渲染前先重置一下起始帧
            // After the last iteration nextFrame() wraps the counter to 0, so the path ends back
            // at its first frame; with 3 frames, frames 0, 1 and 2 are drawn.
            for (int i = 0; i < dogePath.getTotalFrames(); i++) {
                // RGB_565 has no alpha channel, so each frame is first filled with the background
                // color before the path draws over it.
                Bitmap bmFrames = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                canvas.setBitmap(bmFrames);

                paint.setColor(GalleryApp.instance.getResources().getColor(R.color.ex_gif_doge_bg_color));
                canvas.drawRect(0, 0, width, height, paint);
                dogePath.draw(canvas);

                dogePath.nextFrame();//切换到下一帧
                // Every frame gets the same value, the path's total time.
                GifFrame gifFrame = new GifFrame(bmFrames, dogePath.getTotalTime());
                frames.add(gifFrame);
            }
        }
        return frames;
    }


    public static class DogeData {

        public Bitmap bitmap;
        public State state;

        /**
         * A fresh result is waiting with no bitmap; parseFace and parseMask overwrite the state.
         */
        public DogeData() {
            bitmap = null;
            state = State.wait_for_process;
        }

        /**
         * bitmap is left null here.
         */
        public DogeData(State state) {
            this.state = state;
        }

        public enum State {
            wait_for_process,//等待处理
            no_face,
            too_many_face,
            face_too_small,
            prefect,//正常
            error_get_mask,//部位识别服务错误
            error_mask_all_black,//部位识别结果是全黑mask
            error_decode_source_fail,//解码原图失败
            error_file_not_exist,//原图路径不存在
        }

    }


}
