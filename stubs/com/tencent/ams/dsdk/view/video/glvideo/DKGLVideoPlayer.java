// Stand-in for the AMS dynamic-ad engine's GL video player hook (com.tencent.ams.dsdk.view.video.glvideo.DKGLVideoPlayer).
package com.tencent.ams.dsdk.view.video.glvideo;

public interface DKGLVideoPlayer {
}
