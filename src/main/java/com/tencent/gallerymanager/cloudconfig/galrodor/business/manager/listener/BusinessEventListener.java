/*
 * Receives a business event result with its Conch and payload, and supplies data for named
 * dependencies.
 */
package com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener;

import MConch.Conch;

import java.util.List;

public interface BusinessEventListener {

    void onBusinessEvent(int retCode, Conch conch, Object businessObj, long taskId, long bizType);

    Object fetchData(List<String> dependencies);

}
