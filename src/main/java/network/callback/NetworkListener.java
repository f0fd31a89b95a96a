/*
 * Callbacks for network requests: errors and progress are keyed by request id, while onException
 * and onStatus carry no id.
 */
package network.callback;

import network.error.TypedNetworkException;

/**
 * 网络接口的抽象回调。
 *
 */
public interface NetworkListener {
	void onError(int requestId, TypedNetworkException error);
	
	void onProgress(int requestId, long httpPackage);
	
	void onException(TypedNetworkException error);
	
	void onStatus(int httpPackage);
}
