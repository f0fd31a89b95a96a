/*
 * Carries an int id and a ClusterItem; cluster stays null until a caller assigns it after
 * construction.
 */
package com.tencent.gallerymanager.event2;

import com.tencent.gallerymanager.business.facecluster.ClusterItem;

public class FaceClusterEvent {
    public FaceClusterEvent(int id) {
        this.id = id;
    }

    public int id;

    public ClusterItem cluster;
}
