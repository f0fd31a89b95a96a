// Stand-in for the WeChat open SDK's mini-program content (com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject).
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public static final int MINIPROGRAM_TYPE_RELEASE = 0;

    public String webpageUrl;
    public String userName;
    public String path;
    public int miniprogramType;
}
