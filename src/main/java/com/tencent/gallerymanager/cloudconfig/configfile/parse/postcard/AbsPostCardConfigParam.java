/*
 * Holds a parsed postcard cloud-config result: a postcard list, a list of personalized signatures
 * and a push flag, added to the inherited ConfigResult data.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parse.postcard;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.cloudconfig.configfile.parse.postcard.bean.PostCardConfigParam;
import com.tencent.gallerymanager.cloudconfig.configfile.parse.postcard.bean.PostCardSign;

import java.io.Serializable;
import java.util.List;

public class AbsPostCardConfigParam extends ConfigResult implements Serializable {
    public List<PostCardConfigParam> mPostCardConfigParamList;  //明信片列表
    public List<PostCardSign> mSignList ;  //个性化签名列表
    /**
     * Boxed Boolean, so it stays null until assigned.
     */
    public Boolean mIsPush;  //是否需要推送
}
