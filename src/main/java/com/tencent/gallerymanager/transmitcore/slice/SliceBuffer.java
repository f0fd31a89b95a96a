/*
 * Reusable per-slice working storage created by SliceBufferPool; sliceBuf, packetBuf and tempBuf
 * each take 1,048,576 bytes at construction.
 */
package com.tencent.gallerymanager.transmitcore.slice;

import BELVELIA.AgentInfo;

public class SliceBuffer {

    public byte[] encryptedBuf;

    SliceInfo sliceInfo;

    public String name;

    public AgentInfo agentInfo;

    public int index;

    public byte[] dataBuf = null;

    public byte[] sliceBuf = null;

    public byte[] packetBuf = new byte[1048576];

    public byte[] tempBuf = new byte[1048576];

    SliceBuffer() {
        sliceBuf = new byte[1048576];
    }

}
