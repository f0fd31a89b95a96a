// Stand-in for the Weibo share SDK's video part of a message (com.sina.weibo.sdk.api.VideoSourceObject).
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {
    public Uri videoPath;
}
