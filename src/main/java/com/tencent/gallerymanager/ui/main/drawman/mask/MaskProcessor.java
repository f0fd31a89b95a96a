/*
 * Turns a photo into a cut-out image with a colored outline. fetchBodyMask posts the photo to a
 * remote service and decodes the returned person mask. buildResultFromMasks shrinks, regrows and
 * merges that mask into a three-level map (interior black, outline band white, background gray),
 * optionally stack-blurs it, then paints the band and background over a copy of the photo while
 * interior pixels keep the photo. Pixels are classified by comparing the packed ARGB int with
 * 0xff7f7f7f, so exact gray is neither light nor dark. The input photo is recycled on every path
 * that returns normal. cachedMask is a separate holder touched only by its three accessors.
 */
package com.tencent.gallerymanager.ui.main.drawman.mask;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import common.foundation.network.config.CommonConfig;
import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.PostRequestBuilder;
import common.foundation.platform.app.base.context.AppContextHolder;

import crypto.digest.DigestUtil;
import app.storage.DeviceInfo2;
import app.storage.TeaCrypto;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.report.DrawConstants;
import com.tencent.gallerymanager.ui.main.story.video.render.BeautyRenderer;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抠人处理器，根据原图和抠人mask生成彩槽图
 */


public class MaskProcessor {

    /**
     * 最新抠人照mask
     */
    private static Bitmap cachedMask;

    /**
     * 彩槽结果
     */
    public static class MaskResult {
        //返回最终的彩槽图
        public Bitmap resultBitmap = null;

        // 记录状态
        public MaskStatus status = MaskStatus.others;

        //枚举状态
        public enum MaskStatus {
            /**
             * Set only by buildResultFromMasks after painting, and the only status returned with a
             * non-null resultBitmap.
             */
            normal, // 正常完成
            error_get_mask, //获取mask图片时出错
            /**
             * Chosen when isAllBlack finds no fully opaque pixel brighter than 0xff7f7f7f, so an
             * all-gray or transparent mask lands here too.
             */
            error_mask_all_black, //返回的是全黑图
            error_orgbitmap_null, //原始图为空
            /**
             * Default of status; none of this class's methods assign it.
             */
            others, // 其他错误
        }
    }

    /**
     * Background color used by buildDefaultResult, read once from app resources when the class is
     * first initialized.
     */
    private static int defaultBgColor;

    static {
        // Needs AppContextHolder.context to be set before this class is first touched; otherwise
        // the static initializer throws and the class cannot be used.
        defaultBgColor = AppContextHolder.context.getResources().getColor(R.color.ex_gif_doge_bg_color);
    }

    /**
     * 抠人mask
     */
    private static Bitmap fetchBodyMask(Bitmap orgBitmap) {
        // Returns the decoded mask, or null when orgBitmap is null, when the base64 text is empty,
        // or when the request, parsing or decoding fails or retcode is not codeOk. Exceptions
        // inside the request block are caught and reported, not thrown to the caller.
        Response response = null;
        Bitmap result = null;
        if (orgBitmap != null) {
            byte[] bytes = ImageUtils.bitmapToBytes(orgBitmap);
            String raw_base64 = Base64Util.encode(bytes);
            // The decrypted key only goes into the signature below; it is not put in the request
            // body.
            String security_key = TeaCrypto.decryptToString(Base64Util.decode(AppContextHolder.context.getString(R.string.doge_k)));

            // Signature input is the image bytes followed by the key bytes, so an n-byte image and
            // a k-byte key give an n + k byte array, whose lowercase MD5 hex becomes securekey.
            byte[] to_sign = new byte[bytes.length + security_key.getBytes().length];
            System.arraycopy(bytes, 0, to_sign, 0, bytes.length);
            System.arraycopy(security_key.getBytes(), 0, to_sign, bytes.length, security_key.getBytes().length);
            String encrypted_code = DigestUtil.bytesMd5Hex(to_sign).toLowerCase();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("securekey", encrypted_code);
                jsonObject.put("raw_base64", raw_base64);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // When the encoding produced no text, no request is made and null is returned.
            if (!TextUtils.isEmpty(raw_base64)) {
                try {
                    PostRequestBuilder builder = HttpClient.post();
                    builder.body(jsonObject.toString());
                    builder.url(CloudConfigReader.getCloudKeyingTemplateUrl());
                    builder.config(CommonConfig.getDefault());
                    // execute() blocks the calling thread until the reply arrives, so buildResult
                    // and buildDefaultResult block as well.
                    response = builder.build().execute();
                    // A non-success HTTP status is reported with drawStyleSecond, then the thrown
                    // IOException lands in the catch below, which reports again with
                    // drawStyleFirst and device details, so such a failure produces two reports.
                    if (!response.isSuccessful()) {
                        BeaconReporter.reportKouTouState(DrawConstants.drawStyleSecond);
                        throw new IOException("Unexpected code " + response);
                    }

                    String strUrl = response.body().string();

                    JSONObject json = new JSONObject(strUrl);
                    // Every parsed reply reports its retcode, success included.
                    int retcode = json.optInt("retcode");
                    BeaconReporter.reportKouTouState(retcode);
                    // Any other retcode leaves result null, which buildResult turns into
                    // error_get_mask.
                    if (retcode == MaskCodes.codeOk) {
                        String images = json.optString("bodymask_base64");
                        result = ImageUtils.bytesToBitmap(Base64Util.decode(images));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BeaconReporter.reportKouTouState(DrawConstants.drawStyleFirst);
                    //异常信息上报
                    String value = String.valueOf(new TimelineDateUtil().formatSlashDate(System.currentTimeMillis()) + "|" + DeviceInfo2.getManufacturer() + "|" + String.valueOf(DeviceInfo2.getSdkInt())
                            + "|" + PrefStore.getInstance().getString("H_C_U_SETTING", "N/A") + "|" + NetworkUtils.getNetworkTypeCode(AppContextHolder.context));
                    // The reported value joins with '|' the formatted current date, manufacturer,
                    // SDK level, the H_C_U_SETTING preference (N/A when unset) and the network
                    // type code.
                    BeaconReporter.reportCommonResult("KouTouFail", "KouTouThread", 0, value);
                } finally {
                    // Runs on success too, after the body has been read as a string, so the
                    // response is closed in every case.
                    if (response != null) {
                        response.close();
                    }
                }
            }
        }

        return result;
    }

    /**
     * 返回缓存的拠人图
     */
    public static Bitmap getCachedMask() {
        // Returns the last bitmap given to setCachedMask, or null after releaseCachedMask; the
        // mask-building methods neither read nor update it.
        return cachedMask;
    }

    /**
     * 根据原图，自动完成抠人过程
     *
     * @param orgBitmap       原图
     * @param outerExpBlack   内黑边外扩
     * @param innerExpWhite   内白边内扩
     * @param blurredRadius   高斯模糊半径
     * @param centerColor     人像部分颜色
     * @param detachEdgeColor 抠人边缘颜色
     */
    public static MaskResult buildResult(Bitmap orgBitmap, int outerExpBlack, int innerExpWhite, int blurredRadius, int centerColor, int detachEdgeColor, boolean dropBeautify) {
        //此步获取抠人图
        Bitmap tempBitmap = fetchBodyMask(orgBitmap);

        // fetchBodyMask already returns null for a null photo without any network call, so
        // fetching before these checks costs nothing then, and a null photo still reports
        // error_orgbitmap_null rather than error_get_mask.
        MaskResult result = new MaskResult();
        if (orgBitmap == null) {
            result.status = MaskResult.MaskStatus.error_orgbitmap_null;
            return result;
        }

        if (tempBitmap == null) {
            result.status = MaskResult.MaskStatus.error_get_mask;
            return result;
        }

        // Ownership of the photo passes on: on the normal path it ends up recycled, and the caller
        // receives a new bitmap in resultBitmap.
        return buildResultFromMasks(orgBitmap, tempBitmap, outerExpBlack, innerExpWhite, blurredRadius, centerColor
                , detachEdgeColor, dropBeautify);
    }

    /**
     * 根据原图和mask图，生成彩槽
     *
     * @param orgBitmap       原图
     * @param tempBitmap      抠人图
     * @param outerExpBlack   内黑边外扩
     * @param innerExpWhite   内白边内扩
     * @param blurredRadius   高斯模糊半径
     * @param centerColor     人像部分颜色
     * @param detachEdgeColor 抠人边缘颜色
     */
    public static MaskResult buildResultFromMasks(Bitmap orgBitmap, Bitmap tempBitmap, int outerExpBlack,
                                                  int innerExpWhite, int blurredRadius, int centerColor,
                                                  int detachEdgeColor, boolean dropBeautify) {
        // Same null checks as buildResult, for callers that already hold a mask.
        MaskResult result = new MaskResult();
        if (orgBitmap == null) {
            result.status = MaskResult.MaskStatus.error_orgbitmap_null;
            return result;
        }

        if (tempBitmap == null) {
            result.status = MaskResult.MaskStatus.error_get_mask;
            return result;
        }

        // scaleToFit recycles any bitmap it replaces, so the caller's orgBitmap may already be
        // recycled here even if the method then returns error_mask_all_black.
        orgBitmap = scaleToFit(orgBitmap);
        tempBitmap = scaleToFit(tempBitmap);

        // All later work uses the scaled photo's size; the scaled mask must cover at least width
        // by height, normally by starting at the photo's size, or getPixels throws
        // IllegalArgumentException.
        int width = orgBitmap.getWidth();
        int height = orgBitmap.getHeight();

        int[][] src = new int[height][width]; // 抠人图
        int[][] dst = new int[height][width]; // 结果
        int[] sBuffer = new int[width * height]; // 临时 buffer
        tempBitmap.getPixels(sBuffer, 0, width, 0, 0, width, height);
        // src and dst start as identical copies of the mask. dst is copied before clearBorders
        // runs, so if innerExpWhite is zero or negative the inside threshold returns early and dst
        // stays the uncleared mask.
        for (int i = 0; i < height; i++)
            for (int j = 0; j < width; j++) {
                src[i][j] = sBuffer[i * width + j];
                dst[i][j] = src[i][j];
            }
        // Stops before any painting; the photo has only been recycled here if scaleToFit replaced
        // it.
        if (isAllBlack(src)) {
            result.status = MaskResult.MaskStatus.error_mask_all_black;
            return result;
        }
        // 由于网络抠图有些白色边缘，先清除边缘的亮像素
        clearBorders(src, outerExpBlack + innerExpWhite + blurredRadius);


        // Shrink: every pixel within outerExpBlack steps (4-neighbour city-block distance) of a
        // dark pixel becomes black, the rest white, written back into src. With outerExpBlack 2, a
        // light pixel two steps from the background turns black and one three steps away stays
        // white, so the person loses a two-pixel rim.
        thresholdByDistanceOutside(src, src, outerExpBlack);
        // Grow from the shrunk src: pixels within innerExpWhite steps of a light pixel become
        // white in dst, the rest black. With 2 and 11, dst reaches about nine pixels beyond the
        // original mask edge.
        thresholdByDistanceInside(src, dst, innerExpWhite);
        // Merge: light in both (the shrunk interior) becomes black, dark in both (beyond the grown
        // edge) becomes gray 0xff7f7f7f, and the ring between them becomes white; with 2 and 11
        // the ring spans from two pixels inside to nine outside the original edge.
        combineMasks(src, dst, dst);
        // Without blur the map keeps its three exact values and the gray-edge step is skipped as
        // well.
        if (blurredRadius > 0) {
            blurPixels(dst, blurredRadius);
            blackenGrayEdges(dst);
        }

        if (dropBeautify) {
            // Beautify runs on a mutable ARGB_8888 copy; the photo is recycled right after
            // copying, and if beautify throws, the plain copy is kept.
            Bitmap tempOrgBitmap = orgBitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (!orgBitmap.isRecycled()) {
                orgBitmap.recycle();
            }
            try {
                tempOrgBitmap = BeautyRenderer.beautify(tempOrgBitmap);
            } catch (Exception e) {
            }
            orgBitmap = tempOrgBitmap;
        }
        // paintMask recycles the bitmap it receives and returns a fresh one, which becomes
        // resultBitmap.
        orgBitmap = paintMask(orgBitmap, dst, centerColor, detachEdgeColor);

        result.resultBitmap = orgBitmap;
        result.status = MaskResult.MaskStatus.normal;
        return result;
    }

    /**
     * 使用默认参数生成彩槽
     */
    public static MaskProcessor.MaskResult buildDefaultResult(Bitmap bitmap, boolean dropBeautify) {
        // Checked here because the width is read below, before buildResult could catch the null.
        if (bitmap == null) {
            MaskProcessor.MaskResult result = new MaskProcessor.MaskResult();
            result.status = MaskProcessor.MaskResult.MaskStatus.error_orgbitmap_null;
            return result;
        }

        // s is the width before scaleToFit, so the sizes follow the original width. Width 1080
        // gives shrink 2, grow 2 + 1080/120 = 11 and blur radius 2 + 1080/40 = 29; width 100 gives
        // 2, 2 and 4. The band is painted white and the background defaultBgColor.
        int s = bitmap.getWidth();
        return MaskProcessor.buildResult(bitmap, 2, 2 + s / 120, 2 + s / 40
                , Color.WHITE, defaultBgColor, dropBeautify);
    }

    /**
     * 判断是否暗
     */
    private static boolean isDarkPixel(int rgb) {
        // 0xff7f7f7f is a negative int, so this signed test counts as dark every opaque pixel
        // whose packed RGB is below 0x7f7f7f and every pixel with alpha 0x80 to 0xfe. Pixels with
        // alpha below 0x80 are non-negative ints and so neither dark nor light.
        return (rgb < 0xff7f7f7f);
    }

    /**
     * 判断是否亮
     */
    private static boolean isLightPixel(int rgb) {
        // Light means full alpha and packed RGB above 0x7f7f7f. The packed comparison is decided
        // by red first, then green, then blue, so 0xff800000 is light and 0xff7effff is dark,
        // while 0xff7f7f7f itself is neither and acts as the gray marker.
        return rgb > 0xff7f7f7f && rgb < 0;
    }

    /**
     * 判断全黑图
     */
    private static boolean isAllBlack(int[][] src) {
        // True when no light pixel exists; reading src[0] needs at least one row, and every row is
        // taken to be as long as the first.
        boolean isAllBlack = true;
        for (int i = 0; i < src.length; i++) {
            for (int j = 0; j < src[0].length; j++) {
                if (isLightPixel(src[i][j])) {
                    isAllBlack = false;
                    break;
                }
            }
        }
        return isAllBlack;
    }

    /**
     * 从四边向内清除亮像素，直到某一行或列不再含亮像素
     */
    private static void clearBorders(int[][] src, int pix) {
        // Each side scans from the edge inward to pix px in, blackening light pixels. It stops
        // after the first line that has none, and lines deeper than pix are never touched. pix is
        // the combined reach of the later shrink, band and blur. Nothing happens when pix does not
        // fit inside the image.
        int height = src.length;
        int width = src[0].length;

        if (pix < 0 || pix >= width || pix >= height) {
            return;
        }

        boolean flag = true;
        //上
        for (int i = 0; i <= pix && flag; i++) {
            flag = false;
            for (int j = 0; j < width; j++) {
                if (isLightPixel(src[i][j])) {
                    // Opaque black counts as dark, so cleared pixels become background for the
                    // distance maps that follow.
                    src[i][j] = 0xff000000;
                    flag = true;
                }
            }
        }
        flag = true;
        //下
        for (int i = height - 1; i >= height - pix && flag; i--) {
            flag = false;
            for (int j = 0; j < width; j++) {
                if (isLightPixel(src[i][j])) {
                    src[i][j] = 0xff000000;
                    flag = true;
                }
            }
        }
        flag = true;
        //左
        for (int j = 0; j <= pix && flag; j++) {
            flag = false;
            for (int i = 0; i < height; i++) {
                if (isLightPixel(src[i][j])) {
                    src[i][j] = 0xff000000;
                    flag = true;
                }
            }
        }
        flag = true;
        //右
        for (int j = width - 1; j >= width - pix && flag; j--) {
            flag = false;
            for (int i = 0; i < height; i++) {
                if (isLightPixel(src[i][j])) {
                    src[i][j] = 0xff000000;
                    flag = true;
                }
            }
        }
    }

    /**
     * 合并两张 mask
     *
     * @param src0 mask 0
     * @param src1 mask 1
     * @param dst  结果
     */
    private static void combineMasks(int[][] src0, int[][] src1, int[][] dst) {
        // Produces only three values: black, gray 0xff7f7f7f and white. Nothing but the current
        // cell is read before it is written, so dst may be the same array as src1, as
        // buildResultFromMasks passes it.
        int width = src0[0].length;
        int height = src0.length;
        for (int i = 0; i < height; i++)
            for (int j = 0; j < width; j++) {
                int p0 = src0[i][j];
                int p1 = src1[i][j];

                if (isLightPixel(p0) && isLightPixel(p1)) {
                    dst[i][j] = 0xff000000;
                } else if (isDarkPixel(p0) && isDarkPixel(p1)) {
                    dst[i][j] = 0xff7f7f7f;
                } else {
                    // Also catches pixels that are neither light nor dark in a mask, such as the
                    // gray marker or low-alpha values.
                    dst[i][j] = 0xffffffff;
                }
            }
    }

    /**
     * 按距离做区分，把在内部的黑部分圈出来
     *
     * @param src       输入mask
     * @param dst       输出mask
     * @param expansion 扩张的范围像素
     */
    private static void thresholdByDistanceOutside(int[][] src, int[][] dst, int expansion) {
        // A non-positive expansion leaves dst untouched; src is not copied into it.
        if (expansion <= 0) {
            return;
        }

        int width = src[0].length;
        int height = src.length;

        // The whole distance map is built before dst is written, so dst may be src itself, as
        // buildResultFromMasks passes it.
        int[][] nodeMap = buildDistanceMapDark(src, width, height);

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Near dark becomes black and far becomes white, which is the light region minus a
                // rim of width expansion.
                dst[i][j] = nodeMap[i][j] <= expansion ? 0xff000000 : 0xffffffff;
            }
        }
    }

    /**
     * 构建暗距离数组
     *
     * @return 到最近的暗点距离
     */
    private static int[][] buildDistanceMapDark(int[][] src, int width, int height) {
        // Exact 4-neighbour city-block distance by two sweeps: the forward pass takes the best of
        // the left and upper neighbours plus one, the backward pass the best of the right and
        // lower. A pixel three columns right and two rows down from the nearest dark pixel ends
        // with 5. max = width + height exceeds any real distance, so every pixel keeps it when
        // none is dark.
        int[][] nodeMap = new int[height][width];
        int max = width + height;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (isDarkPixel(src[i][j])) {
                    nodeMap[i][j] = 0;
                } else {
                    nodeMap[i][j] = max;
                    if (j > 0) {
                        nodeMap[i][j] = Math.min(nodeMap[i][j], nodeMap[i][j - 1] + 1);
                    }
                    if (i > 0) {
                        nodeMap[i][j] = Math.min(nodeMap[i][j], nodeMap[i - 1][j] + 1);
                    }
                }

            }
        }

        for (int i = height - 1; i >= 0; i--) {
            for (int j = width - 1; j >= 0; j--) {
                if (j + 1 < width) {
                    nodeMap[i][j] = Math.min(nodeMap[i][j], nodeMap[i][j + 1] + 1);
                }
                if (i + 1 < height) {
                    nodeMap[i][j] = Math.min(nodeMap[i][j], nodeMap[i + 1][j] + 1);
                }
            }
        }

        return nodeMap;
    }

    /**
     * 按距离做区分，把在内部的白部分圈出来
     *
     * @param src       输入mask
     * @param dst       输出mask
     * @param expansion 扩张的范围像素
     */
    private static void thresholdByDistanceInside(int[][] src, int[][] dst, int expansion) {
        // A non-positive expansion leaves dst untouched.
        if (expansion <= 0) {
            return;
        }

        int width = src[0].length;
        int height = src.length;

        int[][] nodeMap = buildDistanceMapLight(src, width, height);

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Pixels within expansion of a light pixel become white and the rest black, so the
                // light region grows by expansion.
                dst[i][j] = nodeMap[i][j] <= expansion ? 0xffffffff : 0xff000000;
            }
        }
    }

    /**
     * 构建亮距离数组
     *
     * @return 到最近的亮点距离
     */
    private static int[][] buildDistanceMapLight(int[][] src, int width, int height) {
        // Mirror of buildDistanceMapDark with light pixels as the zero seeds; gray and low-alpha
        // pixels are seeds in neither map.
        int[][] nodeMap = new int[height][width];
        int max = width + height;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (isLightPixel(src[i][j])) {
                    nodeMap[i][j] = 0;
                } else {
                    nodeMap[i][j] = max;
                    if (j > 0) {
                        nodeMap[i][j] = Math.min(nodeMap[i][j], nodeMap[i][j - 1] + 1);
                    }
                    if (i > 0) {
                        nodeMap[i][j] = Math.min(nodeMap[i][j], nodeMap[i - 1][j] + 1);
                    }
                }

            }
        }

        for (int i = height - 1; i >= 0; i--) {
            for (int j = width - 1; j >= 0; j--) {
                if (j + 1 < width) {
                    nodeMap[i][j] = Math.min(nodeMap[i][j], nodeMap[i][j + 1] + 1);
                }
                if (i + 1 < height) {
                    nodeMap[i][j] = Math.min(nodeMap[i][j], nodeMap[i + 1][j] + 1);
                }
            }
        }

        return nodeMap;
    }

    /**
     * 按 mask 给图片上色：灰色边缘用 edgeColor，亮的人像部分用 color，原图会被回收
     */
    private static Bitmap paintMask(Bitmap src, int[][] nodeMap, int color, int edgeColor) {
        // Gray 0xff7f7f7f takes edgeColor, light pixels take color, and every other pixel,
        // including the black interior and darker blurred values, keeps the photo. Works one row
        // at a time so only a width-sized buffer is held; nodeMap must be at least height rows by
        // width columns.
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);

        int buffer[] = new int[width];
        for (int i = 0; i < height; i++) {
            result.getPixels(buffer, 0, width, 0, i, width, 1);

            for (int j = 0; j < width; j++) {
                if (nodeMap[i][j] == 0xff7f7f7f) {
                    buffer[j] = edgeColor;
                } else if (isLightPixel(nodeMap[i][j])) {
                    buffer[j] = color;
                }
            }

            result.setPixels(buffer, 0, width, 0, i, width, 1);
        }

        // src is recycled whether it is the photo or its beautified copy; the caller keeps only
        // the returned bitmap.
        if (!src.isRecycled()) {
            src.recycle();
        }

        return result;
    }

    /**
     * 把位于亮暗交界处的灰色像素变黑
     */
    private static void blackenGrayEdges(int[][] src) {
        // Only cells exactly equal to 0xff7f7f7f are tested, and the outermost rows and columns
        // are skipped because isEdge reads all four neighbours. Cells change in place in row
        // order, so a cell turned black counts as dark for the cells tested after it.
        int width = src[0].length;
        int height = src.length;

        for (int i = 1; i < height - 1; i++)
            for (int j = 1; j < width - 1; j++) {
                if (src[i][j] == 0xff7f7f7f) {
                    if (isEdge(src, j, i)) {
                        src[i][j] = 0xff000000;
                    }
                }
            }
    }

    /**
     * 判断此点左右或上下两侧是否一亮一暗
     *
     * @param x 列
     * @param y 行
     */
    private static boolean isEdge(int[][] src, int x, int y) {
        // For example, a light left neighbour with a dark right one returns true, while light next
        // to gray returns false because gray is neither light nor dark.
        if ((isLightPixel(src[y][x - 1]) && isDarkPixel(src[y][x + 1])) ||
                (isLightPixel(src[y][x + 1]) && isDarkPixel(src[y][x - 1])) ||
                (isLightPixel(src[y + 1][x]) && isDarkPixel(src[y - 1][x])) ||
                (isLightPixel(src[y - 1][x]) && isDarkPixel(src[y + 1][x]))) {
            return true;
        }
        return false;
    }

    /**
     * 宽或高小于屏幕宽度的 0.6 倍时，按长边缩放到该尺寸
     */
    private static Bitmap scaleToFit(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The threshold is 0.6 of the screen width, e.g. 648 on a 1080-pixel screen. A 500 x 400
        // bitmap is scaled by 648/500 = 1.296 to about 648 x 518, and a 2000 x 500 one by 0.324 to
        // about 648 x 162, so a long narrow image shrinks.
        float minScreenSize = 0.6f * ScreenUtils.getScreenWidth(AppContextHolder.context);
        if (w >= minScreenSize && h >= minScreenSize) {
            // don't change
        } else {
            int size = w > h ? w : h;
            float scale = minScreenSize / size;

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            // createBitmap can return the same object; the input is recycled only when a new
            // bitmap came back, and then the caller's reference is no longer usable.
            if (bitmap != newBitmap) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                bitmap = newBitmap;
            }
        }

        return bitmap;
    }

    /**
     * 设置缓存拠人图，会先释放旧的
     */
    public static void setCachedMask(Bitmap newMask) {
        // Recycles the previous mask first, so any holder of the old bitmap must stop using it.
        if (cachedMask != null && !cachedMask.isRecycled()) {
            cachedMask.recycle();
        }
        cachedMask = newMask;
    }

    /**
     * 释放缓存拠人图
     */
    public static void releaseCachedMask() {
        // Clears the field only when the cached bitmap is non-null and not yet recycled.
        if (cachedMask != null && !cachedMask.isRecycled()) {
            cachedMask.recycle();
            cachedMask = null;
        }
    }

    //模糊网络image的边界
    private static void blurPixels(int[][] buffer, int radius) {
        //半径小于1就不用进行操作了

        if (radius < 1) {
            return;
        }

        // Stack blur of the RGB channels: a horizontal pass into the channel arrays, then a
        // vertical pass back into pixels, each with a triangular window of 2 * radius + 1 pixels
        // and edge pixels repeated. buildResultFromMasks feeds only neutral grays (equal R, G and
        // B), so the three sums stay equal and the output stays neutral, and later light/dark
        // tests compare one level against 0x7f.
        int aRadius = radius;

        int width = buffer[0].length;
        int height = buffer.length;
        // 非不透明像素改为不透明，全透明的改为白色
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Values from combineMasks are already opaque, so nothing changes for them;
                // otherwise 0 becomes white and other partly transparent pixels keep their RGB
                // with alpha forced to 0xff.
                if ((buffer[i][j] & 0xff000000) != 0xff000000) {
                    if (buffer[i][j] == 0) {
                        buffer[i][j] = 0xffffffff;
                    }
                    buffer[i][j] |= 0xff000000;
                }
            }
        }

        int pixels[] = new int[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                pixels[i * width + j] = buffer[i][j];
            }
        }

        int widthMinus1 = width - 1;
        int heightMinus1 = height - 1;
        int tableSize = aRadius + aRadius + 1;

        // 横向模糊后的各通道值
        int[] rChannel = new int[width * height];
        int[] gChannel = new int[width * height];
        int[] bChannel = new int[width * height];
        int[] minIndex = new int[Math.max(width, height)];

        // Weights r + 1 - |offset| form a triangle summing to (r + 1)^2, and (tableSize + 1) >> 1
        // is r + 1, so divide[sum] is the weighted average. The length 256 (r + 1)^2 exceeds the
        // largest sum 255 (r + 1)^2. With radius 2 the weights are 1, 2, 3, 2, 1, their total 9,
        // and the table has 2304 entries.
        int divide[] = new int[256 * ((tableSize + 1) >> 1) * ((tableSize + 1) >> 1)];

        for (int i = 0; i < divide.length; i++) {
            divide[i] = i / ((tableSize + 1) >> 1) / ((tableSize + 1) >> 1);
        }

        // Circular buffer of the RGB values in the current window, one entry per position.
        int[][] aStack = new int[tableSize][3];
        int rSum;
        int gSum;
        int bSum;
        int rInSum;
        int gInSum;
        int bInSum;
        int pixel;
        int routSum;
        int goutSum;
        int boutSum;
        int rbs;

        int yw = 0;
        int yi = 0;
        int r1 = aRadius + 1;
        int currentStackIndex;
        int aStartStack;
        int[] sir;

        // horizontal pass
        for (int y = 0; y < height; y++) {
            rSum = gSum = bSum = routSum = goutSum = boutSum = rInSum = gInSum = bInSum = 0;
            for (int offset = -aRadius; offset <= aRadius; offset++) {
                // Offsets left of the row start read the first pixel, so the edge is repeated;
                // routSum holds the left half with the center and rInSum the right half.
                pixel = pixels[yi + Math.min(widthMinus1, Math.max(offset, 0))];
                sir = aStack[offset + aRadius];
                sir[0] = (pixel & 0xff0000) >> 16;
                sir[1] = (pixel & 0x00ff00) >> 8;
                sir[2] = (pixel & 0x0000ff);

                rbs = r1 - Math.abs(offset);
                rSum += sir[0] * rbs;
                gSum += sir[1] * rbs;
                bSum += sir[2] * rbs;
                if (offset > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                } else {
                    routSum += sir[0];
                    goutSum += sir[1];
                    boutSum += sir[2];
                }
            }
            currentStackIndex = aRadius;

            for (int x = 0; x < width; x++) {
                // Horizontal results go only to the channel arrays; pixels keeps the unblurred
                // values until the vertical pass writes over them.
                rChannel[yi] = divide[rSum];
                gChannel[yi] = divide[gSum];
                bChannel[yi] = divide[bSum];

                // Sliding step: subtracting the out-sum lowers every left weight by one; the
                // leaving pixel's slot is reused for the pixel radius + 1 to the right (clamped),
                // which joins the in-sum; adding the in-sum raises every right weight; then the
                // new center moves from the in-sum to the out-sum.
                rSum -= routSum;
                gSum -= goutSum;
                bSum -= boutSum;

                aStartStack = currentStackIndex - aRadius + tableSize;
                sir = aStack[aStartStack % tableSize];

                routSum -= sir[0];
                goutSum -= sir[1];
                boutSum -= sir[2];

                if (y == 0) {
                    // Depends only on x, so it is computed on the first row and reused for the
                    // rest.
                    minIndex[x] = Math.min(x + aRadius + 1, widthMinus1);
                }

                pixel = pixels[yw + minIndex[x]];

                sir[0] = (pixel & 0xff0000) >> 16;
                sir[1] = (pixel & 0x00ff00) >> 8;
                sir[2] = (pixel & 0x0000ff);

                rInSum += sir[0];
                gInSum += sir[1];
                bInSum += sir[2];

                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                currentStackIndex = (currentStackIndex + 1) % tableSize;
                sir = aStack[currentStackIndex % tableSize];

                routSum += sir[0];
                goutSum += sir[1];
                boutSum += sir[2];
                rInSum -= sir[0];
                gInSum -= sir[1];
                bInSum -= sir[2];

                yi++;
            }
            yw += width;
        }

        // vertical pass
        for (int x = 0; x < width; x++) {
            rSum = gSum = bSum = routSum = goutSum = boutSum = rInSum = gInSum = bInSum = 0;

            // Starts radius rows above the column; max(0, yp) makes those rows read row 0.
            int yp = -aRadius * width;

            for (int i = -aRadius; i <= aRadius; i++) {
                yi = Math.max(0, yp) + x;
                sir = aStack[i + aRadius];
                sir[0] = rChannel[yi];
                sir[1] = gChannel[yi];
                sir[2] = bChannel[yi];

                rbs = r1 - Math.abs(i);

                rSum += rChannel[yi] * rbs;
                gSum += gChannel[yi] * rbs;
                bSum += bChannel[yi] * rbs;

                if (i > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                } else {
                    routSum += sir[0];
                    goutSum += sir[1];
                    boutSum += sir[2];
                }

                if (i < heightMinus1) {
                    yp += width;
                }
            }
            yi = x;
            currentStackIndex = aRadius;
            for (int y = 0; y < height; y++) {
                // Keeps each pixel's alpha and writes the averaged RGB.
                pixels[yi] = (pixels[yi] & 0xff000000) | (divide[rSum] << 16) | (divide[gSum] << 8) | divide[bSum];

                rSum -= routSum;
                gSum -= goutSum;
                bSum -= boutSum;

                aStartStack = currentStackIndex - aRadius + tableSize;
                sir = aStack[aStartStack % tableSize];

                routSum -= sir[0];
                goutSum -= sir[1];
                boutSum -= sir[2];

                if (x == 0) {
                    // Depends only on y, so it is filled during column 0 and stored already
                    // multiplied by width.
                    minIndex[y] = Math.min(y + r1, heightMinus1) * width;
                }
                int p = minIndex[y] + x;

                sir[0] = rChannel[p];
                sir[1] = gChannel[p];
                sir[2] = bChannel[p];

                rInSum += sir[0];
                gInSum += sir[1];
                bInSum += sir[2];

                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                currentStackIndex = (currentStackIndex + 1) % tableSize;
                sir = aStack[currentStackIndex];

                routSum += sir[0];
                goutSum += sir[1];
                boutSum += sir[2];

                rInSum -= sir[0];
                gInSum -= sir[1];
                bInSum -= sir[2];

                yi += width;
            }
        }
        //数组重新复制
        for (int i = 0; i < height; i++) {
            // Copies back into the caller's array, which is dst in buildResultFromMasks, so
            // blackenGrayEdges and paintMask see the blurred values.
            for (int j = 0; j < width; j++) {
                buffer[i][j] = pixels[i * width + j];
            }
        }
    }
}
