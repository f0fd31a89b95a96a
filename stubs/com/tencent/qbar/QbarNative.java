// Stand-in for com.tencent.qbar.QbarNative (QBar QR-code scanner SDK, native decoder); the native
// library is not present, so init reports failure and nothing is decoded.
package com.tencent.qbar;

import java.util.Collections;
import java.util.List;

public class QbarNative {
    public static class QbarAiModelParam {
        public String detect_model_bin_path_;
        public String detect_model_param_path_;
        public String superresolution_model_bin_path_;
        public String superresolution_model_param_path_;
    }

    public QbarNative() {}

    /** Returns 0 on success; the stand-in has no native decoder and returns -1. */
    public int init(int mode, QbarAiModelParam param) { return -1; }

    public int setReaders(int[] readers) { return -1; }

    public List<QBarResult> decode(byte[] grayData, int width, int height) { return Collections.emptyList(); }

    public int release() { return 0; }
}
