// Stand-in for the AMS dynamic-ad engine's video player hook (com.tencent.ams.dsdk.view.video.DKVideoPlayer).
package com.tencent.ams.dsdk.view.video;

public interface DKVideoPlayer {
}
