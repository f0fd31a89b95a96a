/*
 * Mutable holder for a JCE response struct plus public index, sequence and error code fields;
 * index starts at -1 and the other two at 0.
 */
package com.tencent.gallerymanager.net.response;

import com.qq.taf.jce.JceStruct;

import kotlin.jvm.internal.Intrinsics;

public final class SharkRespData {
    public JceStruct mRespData;
    public int index;
    public int sequence;
    public int errorCode;

    public SharkRespData(JceStruct mRespData) {
        this.mRespData = mRespData;
        index = -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SharkRespData) {
                // Only mRespData is compared, so holders with the same struct but a different
                // index, sequence or errorCode are equal, which matches hashCode.
                if (Intrinsics.areEqual(this.mRespData, ((SharkRespData) obj).mRespData)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        JceStruct jceStruct = this.mRespData;
        return jceStruct != null ? jceStruct.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SharkRespData(mRespData=" + this.mRespData + ")";
    }
}
