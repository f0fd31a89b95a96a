// Stand-in for com.tencent.qbar.QbarNative (QBar QR-code scanner SDK, native decoder): decodes QR codes
// in the gray frame with ZXing (com.google.zxing:core) instead of the native library.
package com.tencent.qbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class QbarNative {
    public static class QbarAiModelParam {
        public String detect_model_bin_path_;
        public String detect_model_param_path_;
        public String superresolution_model_bin_path_;
        public String superresolution_model_param_path_;
    }

    private QRCodeReader reader;

    public QbarNative() {}

    /** Returns 0 on success; ZXing needs no model, so the AI model paths are not read. */
    public int init(int mode, QbarAiModelParam param) {
        reader = new QRCodeReader();
        return 0;
    }

    /** The reader kinds to look for; ZXing's QR reader is the only one here. */
    public int setReaders(int[] readers) { return reader == null ? -1 : 0; }

    /** The QR code found in a width x height frame of 8-bit luminance, or an empty list. */
    public List<QBarResult> decode(byte[] grayData, int width, int height) {
        if (reader == null || grayData == null || grayData.length < width * height) {
            return Collections.emptyList();
        }
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(grayData, width, height, 0, 0, width, height, false))));
            return Collections.singletonList(new QBarResult("QR_CODE", result.getText(), StandardCharsets.UTF_8.name()));
        } catch (ReaderException e) {
            return Collections.emptyList();
        } finally {
            reader.reset();
        }
    }

    public int release() {
        reader = null;
        return 0;
    }
}
