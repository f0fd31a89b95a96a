/*
 * Outcome of one probe request: the response, or error text when none.
 */
package com.tencent.gallerymanager.transmitcore.network;

import okhttp3.Response;

public class NetworkCheckResult {
    Response response;
    String errorMessage;
}
