// Stand-in for the AMS dynamic-ad engine's video loader hook (com.tencent.ams.dsdk.view.video.VideoLoader).
package com.tencent.ams.dsdk.view.video;

public interface VideoLoader {
}
