/*
 * Serializable holder for one personalized signature string from config.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parse.postcard.bean;

import java.io.Serializable;

public class PostCardSign implements Serializable {
    public String mSign;  //个性签名
}
