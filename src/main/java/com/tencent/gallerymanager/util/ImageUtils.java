package com.tencent.gallerymanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Parcel;

import androidx.exifinterface.media.ExifInterface;

import com.tencent.gallerymanager.model.AbsImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding, scaling, cropping, rotating and saving. Orientation arguments are degrees
 * (0, 90, 180, 270). A failed decode returns null and a failed save false.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    // ---- sample sizes

    /** Largest power of two that keeps the image at least reqW x reqH (or within it when fit). */
    public static int computeSampleSize(int outW, int outH, int reqW, int reqH, boolean fit) {
        if (outW <= 0 || outH <= 0 || reqW <= 0 || reqH <= 0) {
            return 1;
        }
        int sample = 1;
        if (fit) {
            while (outW / sample > reqW || outH / sample > reqH) {
                sample *= 2;
            }
        } else {
            while (outW / (sample * 2) >= reqW && outH / (sample * 2) >= reqH) {
                sample *= 2;
            }
        }
        return sample;
    }

    /** A power of two that brings the image within maxW x maxH. */
    public static int calculatePowerOfTwoSampleSize(int w, int h, int maxW, int maxH) {
        return computeSampleSize(w, h, maxW, maxH, true);
    }

    /**
     * Sample size for decode bounds in options: the smaller side no less than minSide (-1 for no
     * limit) and no more than maxPixels pixels (-1 for no limit), rounded to a power of two up to 8
     * and to a multiple of 8 above.
     */
    public static int getAlignedSampleSize(BitmapFactory.Options options, int minSide, int maxPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lower = maxPixels < 0 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxPixels));
        int upper = minSide < 0 ? 128 : (int) Math.min(Math.floor(w / minSide), Math.floor(h / minSide));
        int initial = upper < lower ? lower : (maxPixels < 0 && minSide < 0 ? 1 : (minSide < 0 ? lower : upper));
        if (initial <= 8) {
            int size = 1;
            while (size < initial) {
                size <<= 1;
            }
            return size;
        }
        return (initial + 7) / 8 * 8;
    }

    // ---- decoding

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }

    /** Decoded at a power-of-two sample near reqW x reqH; fit also scales it down to fit inside. */
    public static Bitmap decodeFileSampled(String path, int reqW, int reqH, boolean fit) {
        if (path == null) {
            return null;
        }
        try {
            BitmapFactory.Options o = bounds(path);
            if (o.outWidth <= 0 || o.outHeight <= 0) {
                return null;
            }
            o.inSampleSize = computeSampleSize(o.outWidth, o.outHeight, reqW, reqH, false);
            o.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(path, o);
            return fit ? scaleToFit(bmp, reqW, reqH) : bmp;
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    public static Bitmap decodeFileSampledToSize(String path, int reqW, int reqH) {
        return decodeFileSampled(path, reqW, reqH, false);
    }

    public static Bitmap decodeBitmap(String path, int reqW, int reqH) {
        return decodeFileSampled(path, reqW, reqH, false);
    }

    /** Decoded near reqW x reqH, then turned upright by orientation degrees when rotate. */
    public static Bitmap decodeBitmap(String path, int orientation, int reqW, int reqH, boolean rotate) {
        return decodeFileScaledToFit(path, orientation, reqW, reqH, rotate);
    }

    /** Decoded and scaled to fit inside maxW x maxH (sides swapped for 90/270), then rotated when rotate. */
    public static Bitmap decodeFileScaledToFit(String path, int orientation, int maxW, int maxH, boolean rotate) {
        boolean swap = orientation % 180 != 0;
        Bitmap bmp = decodeFileSampled(path, swap ? maxH : maxW, swap ? maxW : maxH, true);
        if (bmp == null || !rotate || orientation % 360 == 0) {
            return bmp;
        }
        return rotateBitmap(orientation, bmp, true);
    }

    public static Bitmap decodeFileWithRotation(String path, int reqW, int reqH, boolean fit, int orientation) {
        Bitmap bmp = decodeFileSampled(path, reqW, reqH, fit);
        return bmp == null || orientation % 360 == 0 ? bmp : rotateBitmap(orientation, bmp, true);
    }

    public static Bitmap decodeFile(String path, boolean fit, int maxW, int maxH) {
        return decodeFileSampled(path, maxW, maxH, fit);
    }

    public static Bitmap decodeFileAuto(String path, boolean fit, int maxW, int maxH, int orientation) {
        return decodeFileWithRotation(path, maxW, maxH, fit, orientation);
    }

    public static Bitmap decodeAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeResourceScaled(Context context, int resId, int w, int h) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
        return bmp == null ? null : Bitmap.createScaledBitmap(bmp, w, h, true);
    }

    public static Bitmap bytesToBitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    // ---- transforming

    private static Bitmap scaleToFit(Bitmap bmp, int maxW, int maxH) {
        if (bmp == null || maxW <= 0 || maxH <= 0 || (bmp.getWidth() <= maxW && bmp.getHeight() <= maxH)) {
            return bmp;
        }
        float scale = Math.min((float) maxW / bmp.getWidth(), (float) maxH / bmp.getHeight());
        return scaleBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
    }

    public static Bitmap scaleBitmap(Bitmap src, int w, int h, boolean recycleSrc) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createScaledBitmap(src, w, h, true);
        if (recycleSrc && out != src) {
            src.recycle();
        }
        return out;
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap src, boolean recycleSrc) {
        if (src == null || degrees % 360 == 0) {
            return src;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap out = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        if (recycleSrc && out != src) {
            src.recycle();
        }
        return out;
    }

    public static Bitmap cropBitmap(Bitmap src, int x, int y, int w, int h, boolean recycleSrc) {
        if (src == null) {
            return null;
        }
        x = Math.max(0, x);
        y = Math.max(0, y);
        w = Math.min(w, src.getWidth() - x);
        h = Math.min(h, src.getHeight() - y);
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src, x, y, w, h);
        if (recycleSrc && out != src) {
            src.recycle();
        }
        return out;
    }

    /** Scaled to cover w x h and cut to it around the centre. */
    public static Bitmap centerCrop(Bitmap src, int w, int h, boolean recycleSrc) {
        if (src == null || w <= 0 || h <= 0) {
            return src;
        }
        float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
        int sw = Math.max(w, Math.round(src.getWidth() * scale));
        int sh = Math.max(h, Math.round(src.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, sw, sh, true);
        Bitmap out = Bitmap.createBitmap(scaled, (sw - w) / 2, (sh - h) / 2, w, h);
        if (scaled != src && scaled != out) {
            scaled.recycle();
        }
        if (recycleSrc && src != out) {
            src.recycle();
        }
        return out;
    }

    /** The centred part of src with the aspect ratio w:h. */
    public static Bitmap cropRegion(Bitmap src, int w, int h) {
        if (src == null || w <= 0 || h <= 0) {
            return src;
        }
        int sw = src.getWidth();
        int sh = src.getHeight();
        int cw = sw;
        int ch = Math.round((float) sw * h / w);
        if (ch > sh) {
            ch = sh;
            cw = Math.round((float) sh * w / h);
        }
        return Bitmap.createBitmap(src, (sw - cw) / 2, (sh - ch) / 2, Math.max(1, cw), Math.max(1, ch));
    }

    public static Bitmap cropToCircle(Bitmap src) {
        if (src == null) {
            return null;
        }
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        m.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    /** Two bitmaps joined left to right, or top to bottom when vertical; the second is scaled to match. */
    public static Bitmap mergeSideBySide(Bitmap a, Bitmap b, boolean vertical) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        Bitmap out;
        if (vertical) {
            int bh = Math.round((float) b.getHeight() * a.getWidth() / b.getWidth());
            out = Bitmap.createBitmap(a.getWidth(), a.getHeight() + bh, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(out);
            c.drawBitmap(a, 0, 0, null);
            c.drawBitmap(Bitmap.createScaledBitmap(b, a.getWidth(), Math.max(1, bh), true), 0, a.getHeight(), null);
        } else {
            int bw = Math.round((float) b.getWidth() * a.getHeight() / b.getHeight());
            out = Bitmap.createBitmap(a.getWidth() + bw, a.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(out);
            c.drawBitmap(a, 0, 0, null);
            c.drawBitmap(Bitmap.createScaledBitmap(b, Math.max(1, bw), a.getHeight(), true), a.getWidth(), 0, null);
        }
        return out;
    }

    /** The w x h area of src in blocks of block px, each filled with its top-left pixel. */
    public static Bitmap mosaicBitmap(Bitmap src, int w, int h, int block) {
        if (src == null) {
            return null;
        }
        block = Math.max(1, block);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        for (int y = 0; y < h; y += block) {
            for (int x = 0; x < w; x += block) {
                paint.setColor(src.getPixel(Math.min(x, src.getWidth() - 1), Math.min(y, src.getHeight() - 1)));
                canvas.drawRect(x, y, x + block, y + block, paint);
            }
        }
        return out;
    }

    /** Box blur of the given radius (three passes); canReuse lets it blur src in place. */
    public static Bitmap fastBlur(Bitmap src, int radius, boolean canReuse) {
        if (src == null || radius < 1) {
            return src;
        }
        Bitmap bmp = canReuse && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pix = new int[w * h];
        bmp.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        bmp.setPixels(pix, 0, w, 0, 0, w, h);
        return bmp;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    rr += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int v = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
                if (horizontal) {
                    out[line * w + i] = v;
                } else {
                    out[i * w + line] = v;
                }
            }
        }
    }

    // ---- encoding and saving

    public static byte[] bitmapToBytes(Bitmap bmp) {
        return bitmapToBytesWithQuality(bmp, 100);
    }

    public static byte[] bitmapToBytesWithQuality(Bitmap bmp, int quality) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static boolean saveJpegWithQuality(Bitmap bmp, String path, int quality) {
        if (bmp == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean saveJpeg(Bitmap bmp, String path) {
        return saveJpegWithQuality(bmp, path, 100);
    }

    public static boolean saveBitmap(Bitmap bmp, String path) {
        return saveJpegWithQuality(bmp, path, 100);
    }

    public static boolean saveBitmap(Bitmap bmp, String path, int quality) {
        return saveJpegWithQuality(bmp, path, quality);
    }

    // ---- metadata

    /** The EXIF orientation value for a clockwise rotation in degrees. */
    public static int exifOrientationFromDegrees(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /** Whether the image file declares a colour space other than sRGB (Display P3 and the like). */
    public static boolean isWideColorGamut(String path) {
        if (path == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        BitmapFactory.Options o = bounds(path);
        ColorSpace cs = o.outColorSpace;
        return cs != null && cs.isWideGamut();
    }

    /**
     * A copy of the photo without its location: the file is copied to the cache folder with the
     * GPS tags cleared, and a copy of info names it. On any failure info itself is returned.
     */
    public static AbsImageInfo desensitize(AbsImageInfo info) {
        if (info == null || info.path == null) {
            return info;
        }
        try {
            File src = new File(info.path);
            File dir = new File(common.foundation.platform.app.base.context.AppContextHolder.context.getCacheDir(), "desensitized");
            dir.mkdirs();
            File dst = File.createTempFile("img", "_" + src.getName(), dir);
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            ExifInterface exif = new ExifInterface(dst.getAbsolutePath());
            String[] tags = {ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
                    ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
                    ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
                    ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP};
            for (String tag : tags) {
                exif.setAttribute(tag, null);
            }
            exif.saveAttributes();
            Parcel p = Parcel.obtain();
            try {
                p.writeParcelable(info, 0);
                p.setDataPosition(0);
                AbsImageInfo copy = p.readParcelable(info.getClass().getClassLoader());
                if (copy == null) {
                    return info;
                }
                copy.path = dst.getAbsolutePath();
                return copy;
            } finally {
                p.recycle();
            }
        } catch (Exception e) {
            return info;
        }
    }
}
