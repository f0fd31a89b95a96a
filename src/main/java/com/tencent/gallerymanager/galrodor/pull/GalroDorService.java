package com.tencent.gallerymanager.galrodor.pull;

public interface GalroDorService {

    /**
     * Results arrive through the GalroDorCallback supplied when the service was created.
     */
    void pullConchs(int cmdId);

    void cancel();
}
