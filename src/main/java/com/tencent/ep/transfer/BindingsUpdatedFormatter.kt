package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.BindingInfo

// Short log form of a binding: peer id prefix, online state and PC device name.
internal object BindingsUpdatedFormatter : (BindingInfo) -> String {
    /**
     * take(8) keeps ids shorter than eight characters whole; a missing pcDeviceInfo prints
     * name=null.
     */
    override fun invoke(it: BindingInfo): String {
        return "${it.pcPeerID.take(8)}(online=${it.isOnline},name=${it.pcDeviceInfo?.deviceName})"
    }
}
