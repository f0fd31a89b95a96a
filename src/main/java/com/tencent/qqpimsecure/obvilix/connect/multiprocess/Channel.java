/*
 * Wraps a ProcessChannel binder proxy so peers can be compared by binder identity and checked for
 * liveness.
 */
package com.tencent.qqpimsecure.obvilix.connect.multiprocess;

import app.push.ipc.ProcessChannel;

public final class Channel {

	public static final String TAG = "MultiProcessChannel";


	ProcessChannel mProcessChannel;

	Channel(ProcessChannel channel) {
		mProcessChannel = channel;
	}

	/**
	 * 比较两个通道底层的IBinder是否相同。
	 */
	public boolean equals(Channel channel) {
		if (channel != null) {
			return mProcessChannel.asBinder() == channel.mProcessChannel.asBinder();
		} else {
			return false;
		}
	}

	public boolean isAlive() {
		boolean ret = false;
		// Returns false when no channel is set or the binder check throws.
		try {
			if (mProcessChannel != null) {
				ret = mProcessChannel.asBinder().isBinderAlive();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}
}
