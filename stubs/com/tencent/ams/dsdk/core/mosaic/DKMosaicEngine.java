// Stand-in for the AMS dynamic-ad Mosaic engine (com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine): keeps what the host hands it; no template can be rendered here, so a view request fails at once.
package com.tencent.ams.dsdk.core.mosaic;

import com.tencent.ams.dsdk.core.DKCustomAbilityProvider;
import com.tencent.ams.dsdk.core.DKEngine;
import com.tencent.ams.dsdk.event.DKMethodHandler;
import com.tencent.ams.dsdk.view.video.VideoLoader;
import com.tencent.ams.mosaic.MosaicConfig;
import com.tencent.ams.mosaic.jsengine.JSEngine;

import java.util.concurrent.CopyOnWriteArrayList;

public class DKMosaicEngine extends DKEngine {
    private final CopyOnWriteArrayList<DKMethodHandler> handlers = new CopyOnWriteArrayList<>();
    private MosaicConfig.ImageLoader imageLoader;
    private VideoLoader videoLoader;
    private DKCustomAbilityProvider abilityProvider;

    public void setImageLoader(MosaicConfig.ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setVideoLoader(VideoLoader videoLoader) {
        this.videoLoader = videoLoader;
    }

    public void setCustomAbilityProvider(DKCustomAbilityProvider provider) {
        this.abilityProvider = provider;
    }

    public void registerMethodHandler(DKMethodHandler handler) {
        handlers.addIfAbsent(handler);
    }

    public void unregisterMethodHandler(DKMethodHandler handler) {
        handlers.remove(handler);
    }

    public JSEngine getJsEngine() {
        return null;
    }

    @Override
    public void createView(CreateViewInfo info) {
        if (info != null && info.onViewCreateListener != null) {
            info.onViewCreateListener.onViewCreateStart();
            info.onViewCreateListener.onViewCreate(null, -1);
        }
    }

    public void onDestroy() {
        handlers.clear();
    }
}
