/*
 * Holds one parsed postcard config: a push flag, the card list and the signature list. The two
 * lists are filled only when the flag is true.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardSign;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

import java.io.Serializable;
import java.util.List;

public class PostCardConfig extends ConfigResult implements Serializable {
    public List<PostCardItem> mPostCardConfigParamList; // 明信片数据列表
    /**
     * Stays null when the "result" boolean could not be read.
     */
    public Boolean mIsPush; // 是否可推荐
    public List<PostCardSign> mSignList;  //明信片的摘要列表
}
