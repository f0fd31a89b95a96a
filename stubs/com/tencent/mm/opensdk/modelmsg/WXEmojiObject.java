// Stand-in for the WeChat open SDK's emoji content (com.tencent.mm.opensdk.modelmsg.WXEmojiObject).
package com.tencent.mm.opensdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;

    public void setEmojiPath(String path) {
        emojiPath = path;
    }
}
