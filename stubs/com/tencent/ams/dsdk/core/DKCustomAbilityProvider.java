// Stand-in for the AMS dynamic-ad engine's host abilities (com.tencent.ams.dsdk.core.DKCustomAbilityProvider): players and downloader the host lends.
package com.tencent.ams.dsdk.core;

import android.content.Context;

import com.tencent.ams.dsdk.download.DKDownloadManager;
import com.tencent.ams.dsdk.view.video.DKVideoPlayer;
import com.tencent.ams.dsdk.view.video.glvideo.DKGLVideoPlayer;

public interface DKCustomAbilityProvider {
    DKVideoPlayer getDKVideoPlayer(Context context);

    DKGLVideoPlayer getDKGLVideoPlayer(Context context);

    DKDownloadManager getDownloadManager(Context context);
}
