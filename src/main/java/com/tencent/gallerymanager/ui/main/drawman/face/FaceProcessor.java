/*
 * Turns a photo into the pieces of a drawn animation. cropDogeBust finds the main face on a
 * 300-pixel thumbnail, widens the face box into a square bust region in 0–1 fractions, maps it
 * back to the file's stored orientation and decodes only that region from the original file.
 * generateMask passes the cropped bitmap to MaskProcessor and translates its status into the same
 * ResultCode enum. renderFrames paints each frame of a DogeDrawPath onto a background-filled
 * bitmap to build GIF frames, and scaleBitmap resizes a bitmap to 600 pixels wide.
 */
package com.tencent.gallerymanager.ui.main.drawman.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.storage.FileUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.main.drawman.base.DogeDrawPath;
import com.tencent.gallerymanager.ui.main.drawman.mask.MaskProcessor;
import com.tencent.gallerymanager.ui.view.gifview.GifFrame;
import com.tencent.gallerymanager.util.FaceDetection;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;

/**
 * 人像处理器
 */
public class FaceProcessor {

    /**
     * Pairs a ResultCode with an optional bitmap; cropDogeBust fills the bitmap only on its
     * prefect path, while generateMask copies the mask bitmap whatever the status.
     */
    public static class ProcessResult {
        public enum ResultCode {
            wait_for_process, no_face, too_many_face, face_too_small, prefect, error_get_mask, error_mask_all_black, error_decode_source_fail, error_file_not_exist
        }

        public ResultCode resultCode;
        public Bitmap bitmap = null;

        public ProcessResult() {
            // cropDogeBust overwrites this on each path; in generateMask it survives only when
            // MaskProcessor returns a status not checked there.
            this.resultCode = ResultCode.wait_for_process;
        }

        public ProcessResult(ResultCode resultCode) {
            this.resultCode = resultCode;
        }

    }

    public FaceProcessor() {
        ScreenUtils.init(AppContextHolder.context);
    }

    /**
     * 选择人像：人像剪切，输入原始图片，输出人像区域Bitmap
     */
    public ProcessResult cropDogeBust(AbsImageInfo srcInfo) {

        // Checked before any decoding, so a missing file returns a dedicated code with no bitmap.
        if (!FileUtil.fileExists(srcInfo.path)) {
            return new ProcessResult(ProcessResult.ResultCode.error_file_not_exist);
        }

        // Rotation is applied here, so the face rect fractions describe the upright image.
        Bitmap thumbnailBitmap = ImageUtils.decodeFileWithRotation(srcInfo.path, 300, 300, true, srcInfo.orientation);
        if (thumbnailBitmap == null) {
            return new ProcessResult(ProcessResult.ResultCode.error_decode_source_fail);
        }
        ProcessResult result = new ProcessResult();
        if (thumbnailBitmap != null) {
            long lCur = System.currentTimeMillis();
            FaceDetection.FaceResult faceResult = FaceDetection.detectMainFace(thumbnailBitmap);
            if (faceResult != null) {
                // 最多允许 1 张脸
                if (faceResult.faceCount > 1) {
                    result.resultCode = ProcessResult.ResultCode.too_many_face;
                } else {
                    if (faceResult.faceCount == 1) {

                        String tipSize = "FaceInfo REctF: left:" + faceResult.faceRect.left + "  top:" + faceResult.faceRect.top + "  right:" + faceResult.faceRect.right + "  bottom:" + faceResult.faceRect.bottom;


                        // Nudges the face rect down by a tenth of its height unless that would
                        // push its bottom past the thumbnail's. dogH is recomputed below.
                        float dogH = faceResult.faceRect.bottom + faceResult.faceRect.height() * 0.1f;
                        // Worked example: bottom 0.6 and height 0.2 give 0.62, below 1, so the
                        // rect moves down by 0.02.
                        if (dogH < 1) {
                            faceResult.faceRect.offset(0, faceResult.faceRect.height() * 0.1f);
                        }

                        // 根据面部参数进行修正
                        float center_x = faceResult.faceRect.centerX();
                        float center_y = faceResult.faceRect.centerY();
                        float dogW = faceResult.faceRect.width();
                        // Bust width is 3.6 face widths, capped at the full thumbnail width; a 0.2
                        // face gives 0.72, while 0.3 gives 1.08 and is capped to 1 with fixedImage
                        // set.
                        dogW *= 3.6f;
                        boolean fixedImage = false;
                        if (dogW > 1) {
                            fixedImage = true;
                            dogW = 1;
                        }
                        // Makes the region square in pixels: 0.72 on a 300x200 thumbnail gives a
                        // 1.08 height fraction, and both sides are 216 pixels. The halving yields
                        // half-extents around the face centre.
                        dogH = dogW * thumbnailBitmap.getWidth() / thumbnailBitmap.getHeight();
                        dogW = dogW / 2;
                        dogH = dogH / 2;

                        float left, top, right, bottom;
                        left = center_x - dogW;
                        top = center_y - dogH;
                        right = center_x + dogW;
                        bottom = center_y + dogH;

                        faceResult.faceRect.set(left, top, right, bottom);
                        // A capped region spans the whole width; in portrait it is shifted so its
                        // left edge is 0, otherwise so its top edge is 0, pulling it back inside
                        // the image before clipping.
                        if (fixedImage) {
                            // adjust faceRect
                            if (thumbnailBitmap.getWidth() < thumbnailBitmap.getHeight()) {
                                faceResult.faceRect.offset(-left, 0);
                            } else {
                                faceResult.faceRect.offset(0, -top);
                            }
                        }
                        // faceRect 不能超出图片边界
                        faceResult.faceRect.intersect(0, 0, 1, 1);

                        // 根据srcInfo的 orientation 参数对faceRect进行转换
                        if (srcInfo.orientation == 90) {
                            RectF tempRect = new RectF(faceResult.faceRect.top, 1 - faceResult.faceRect.right, faceResult.faceRect.bottom, 1 - faceResult.faceRect.left);
                            faceResult.faceRect.set(tempRect);
                        } else if (srcInfo.orientation == 180) {
                            RectF tempRect = new RectF(1 - faceResult.faceRect.right, 1 - faceResult.faceRect.bottom, 1 - faceResult.faceRect.left, 1 - faceResult.faceRect.top);
                            faceResult.faceRect.set(tempRect);
                        } else if (srcInfo.orientation == 270) {
                            RectF tempRect = new RectF(1 - faceResult.faceRect.bottom, faceResult.faceRect.left, 1 - faceResult.faceRect.top, faceResult.faceRect.right);
                            faceResult.faceRect.set(tempRect);
                        }

                        BitmapRegionDecoder decoder = null;
                        try {
                            // Fractions are scaled by srcInfo.width and srcInfo.height into pixel
                            // coordinates of the file as stored.
                            Rect rect = new Rect((int) (srcInfo.width * faceResult.faceRect.left), (int) (srcInfo.height * faceResult.faceRect.top), (int) (srcInfo.width * faceResult.faceRect.right), (int) (srcInfo.height * faceResult.faceRect.bottom));
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            int w = rect.width();
                            // At 90 or 270 degrees the stored height becomes the visible width, so
                            // sampling is based on that side.
                            if (srcInfo.orientation % 180 != 0) {
                                w = rect.height();
                            }
                            // Integer division: a 1800-pixel side gives 3, anything under 1000
                            // gives 1.
                            options.inSampleSize = Math.max(1, w / 500);
                            options.inDither = true;
                            decoder = BitmapRegionDecoder.newInstance(srcInfo.path, false);
                            Bitmap bitmap1 = decoder
                                    .decodeRegion(rect, options);
                            Bitmap tempBitmap = bitmap1;

                            bitmap1 = null;
                            // The region comes out in stored orientation and is rotated upright
                            // before being returned.
                            if (srcInfo.orientation != 0) {
                                bitmap1 = ImageUtils.rotateBitmap(srcInfo.orientation, tempBitmap, true);
                            } else {
                                bitmap1 = tempBitmap;
                            }

                            result.resultCode = ProcessResult.ResultCode.prefect;
                            result.bitmap = bitmap1;
                            String costTime = " Doge bust time = " + String.valueOf((System.currentTimeMillis() - lCur));

                            // The thumbnail is not needed once the full-resolution region is
                            // decoded.
                            if (!thumbnailBitmap.isRecycled()) {
                                thumbnailBitmap.recycle();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            result.resultCode = ProcessResult.ResultCode.error_decode_source_fail;
                        } finally {
                            // The decoder is released whether decoding succeeded or threw.
                            if (decoder != null && !decoder.isRecycled()) {
                                decoder.recycle();
                            }
                        }

                        // A null region overrides even a prefect code set above.
                        if (result.bitmap == null) {
                            result.resultCode = ProcessResult.ResultCode.error_decode_source_fail;
                        }

                    } else {
                        // A face count of zero or below reports no_face and shows an orange tip to
                        // the user.
                        result.resultCode = ProcessResult.ResultCode.no_face;
                        ToastUtils.showTopTipByRes(R.string.doge_anime_face_no_face, ToastUtils.TipType.TYPE_ORANGE);
                    }
                }
            } else {
                // A null detection result is handled the same way as finding no face.
                result.resultCode = ProcessResult.ResultCode.no_face;
                ToastUtils.showTopTipByRes(R.string.doge_anime_face_no_face, ToastUtils.TipType.TYPE_ORANGE);
            }
        }
        return result;
    }

    /**
     * 根据人像剪切获得的Bitmap生成Mask遮罩图
     */
    public ProcessResult generateMask(Bitmap bitmap) {
        ProcessResult result = new ProcessResult();
        MaskProcessor.MaskResult maskResult = MaskProcessor.buildDefaultResult(bitmap, true);
        // The mask bitmap is copied before the status is examined.
        result.bitmap = maskResult.resultBitmap;
        if (maskResult.status == MaskProcessor.MaskResult.MaskStatus.error_get_mask) {
            result.resultCode = ProcessResult.ResultCode.error_get_mask;
        } else if (maskResult.status == MaskProcessor.MaskResult.MaskStatus.error_mask_all_black) {
            result.resultCode = ProcessResult.ResultCode.error_mask_all_black;
        } else if (maskResult.status == MaskProcessor.MaskResult.MaskStatus.error_orgbitmap_null) {
            result.resultCode = ProcessResult.ResultCode.error_decode_source_fail;
        } else if (maskResult.status == MaskProcessor.MaskResult.MaskStatus.normal) {
            result.resultCode = ProcessResult.ResultCode.prefect;
        }
        return result;
    }

    /**
     * Rewinds the path, then gives each frame its own bitmap so earlier frames are not
     * overwritten, reusing one Canvas and Paint; a null path yields an empty list.
     */
    public ArrayList<GifFrame> renderFrames(DogeDrawPath drawPath, int width, int height) {

        ArrayList<GifFrame> arrayList = new ArrayList<>();
        if (drawPath != null) {
            Canvas canvas = new Canvas();
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            drawPath.resetFrame();
            for (int i = 0; i < drawPath.getFrameCount(); i++) {
                // RGB_565 has no alpha channel, so the background rect is drawn first to fill
                // every pixel before the path is painted.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                canvas.setBitmap(bitmap);

                paint.setColor(AppContextHolder.context.getResources().getColor(R.color.ex_gif_doge_bg_color));
                canvas.drawRect(0, 0, width, height, paint);

                drawPath.draw(canvas);
                drawPath.nextFrame();
                // The frame's time is read after nextFrame() has advanced the path.
                GifFrame gifFrame = new GifFrame(bitmap, drawPath.getStartTime());
                arrayList.add(gifFrame);
            }
        }

        return arrayList;
    }

    public Bitmap scaleBitmap(Bitmap bitmap) {

        if (bitmap != null) {
            float limitWidth = 600;
            // One factor for both axes keeps the aspect ratio and also enlarges narrow images:
            // 1200x800 scales by 0.5 to 600x400, and a 300-wide image doubles.
            float scale = limitWidth / bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            return null;
        }
    }

}
