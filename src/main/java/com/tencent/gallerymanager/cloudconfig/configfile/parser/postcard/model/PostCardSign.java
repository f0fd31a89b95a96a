/*
 * Serializable holder for one signature string from the postcard "sign" array.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model;

import java.io.Serializable;

public class PostCardSign implements Serializable {
    public String mSign;	//明信片列表的摘要
}
