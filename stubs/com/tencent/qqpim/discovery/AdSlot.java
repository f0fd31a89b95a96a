// Stand-in for the discovery ad SDK's ad request (com.tencent.qqpim.discovery.AdSlot): no ad server is reached, so every
// load answers "no ad" on the main thread.
package com.tencent.qqpim.discovery;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdSlot extends BaseAdSlot {
    private final List<AdRequestData> requests;
    private AdSlotListener listener;

    public AdSlot(List<AdRequestData> requests) {
        this.requests = requests;
    }

    public void setListener(AdSlotListener listener) {
        this.listener = listener;
    }

    public void setAdListener(AdSlotListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(AdSlot.this, AdSlotListener.ErrorCode.NO_AD);
                }
            }
        });
    }

    public void reload() {
        load();
    }

    public Map<Integer, List<AdDisplayModel>> getAdMap() {
        return Collections.emptyMap();
    }

    public Map<Integer, List<AdDisplayModel>> getAdResults() {
        return Collections.emptyMap();
    }

    public void reportShow(AdDisplayModel model) {
    }

    public void handleClick(AdDisplayModel model) {
    }

    public void reportClick(AdDisplayModel model) {
    }

    public void reportClose(AdDisplayModel model) {
    }

    public void prepare(AdDisplayModel model) {
    }

    public void reportExposure(AdDisplayModel model) {
    }
}
