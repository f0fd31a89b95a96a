// Stand-in for the MNN engine's image converter (com.tencent.mnn.ImageProcessor): no engine, conversions do nothing.
package com.tencent.mnn;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.List;

public class ImageProcessor {
    public enum FilterType {
        BILINEAL
    }

    public enum ImageFormat {
        BGR, RGB
    }

    public static class ImageProcessorConfig {
        public FilterType filter;
        public float[] mean;
        public float[] normal;
        public ImageFormat destFormat;

        public void setFilter(FilterType filter) {
            this.filter = filter;
        }

        public void setMean(float[] mean) {
            this.mean = mean;
        }

        public void setNormal(float[] normal) {
            this.normal = normal;
        }

        public void setDestFormat(ImageFormat destFormat) {
            this.destFormat = destFormat;
        }

        public static boolean convertBitmap(Bitmap bitmap, Interpreter.Session.Tensor tensor, ImageProcessorConfig config, Matrix matrix) {
            return false;
        }

        public static boolean convertMats(List<?> mats, int width, int height, int channels, Interpreter.Session.Tensor tensor, ImageProcessorConfig config) {
            return false;
        }
    }
}
