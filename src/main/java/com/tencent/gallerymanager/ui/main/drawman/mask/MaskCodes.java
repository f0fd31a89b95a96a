/*
 * Holds integer result codes; MaskProcessor accepts a mask only when the reply's retcode equals
 * codeOk.
 */
package com.tencent.gallerymanager.ui.main.drawman.mask;

public class MaskCodes {

    /**
     * 接口返回码
     */
    public static int codeOk = 0;
    public static int codeFailNet = -1;
    public static int codeFailParse = -2;
    public static int codeFailCancel = -3;
}
