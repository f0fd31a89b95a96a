/*
 * Aliases three MaskCodes values, codeFailNet, codeFailParse and codeFailCancel, as the first,
 * second and third draw-style constants.
 */
package com.tencent.gallerymanager.report;

import com.tencent.gallerymanager.ui.main.drawman.mask.MaskCodes;

public class DrawConstants {

    public static final int drawStyleFirst = MaskCodes.codeFailNet;

    public static final int drawStyleSecond = MaskCodes.codeFailParse;

    public static final int drawStyleThird = MaskCodes.codeFailCancel;
}
