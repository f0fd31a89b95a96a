/*
 * Plain holder for the icon, title, message and two button texts that showTransferDialog reads.
 */
package com.tencent.gallerymanager.business.transferstation.bean;

/**
 * 弹框数据
 */

public class DialogParams {

    public int iconRes;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;

}
