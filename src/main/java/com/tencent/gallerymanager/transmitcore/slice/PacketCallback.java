/*
 * Receives packet info by id and a result code per packet id.
 */
package com.tencent.gallerymanager.transmitcore.slice;

import BELVELIA.PacketInfo;

public interface PacketCallback {

    void onPacket(int id, PacketInfo packetInfo);

    void onResult(int packetId, int ret);
}
