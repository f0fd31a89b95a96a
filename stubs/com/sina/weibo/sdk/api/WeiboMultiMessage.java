// Stand-in for the Weibo share SDK's message (com.sina.weibo.sdk.api.WeiboMultiMessage).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public VideoSourceObject videoSourceObject;
}
