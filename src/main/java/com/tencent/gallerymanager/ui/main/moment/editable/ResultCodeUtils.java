/*
 * Static helpers that classify integer result codes by exact value or by hundreds.
 */
package com.tencent.gallerymanager.ui.main.moment.editable;

public class ResultCodeUtils {

    /**
     * 返回码的百位数
     */
    public static int getCodeCategory(int code) {
        // Java integer division truncates toward zero: 203 gives 2, and -150 gives -1.
        return code / 100;
    }

    /**
     * 200 到 203 的返回码
     */
    public static boolean isSuccessCode(int code) {
        return code == 200 || code == 201 || code == 202 || code == 203;
    }

    /**
     * 201 到 203 的返回码
     */
    public static boolean isProcessingCode(int code) {
        return code == 201 || code == 202 || code == 203;
    }
}
