/*
 * Completion callback handed to logout in confirmDestroy; once logout finishes, it posts an
 * EventMessage to the default EventBus.
 */
package com.tencent.gallerymanager.ui.main.account.destory

import com.tencent.gallerymanager.cloud.cache.ImageStateHelper
import com.tencent.gallerymanager.event2.EventMessage
import org.greenrobot.eventbus.EventBus

object LogoutEventCallback : ImageStateHelper.CompletionCallback {
    override fun onComplete() {
        EventBus.getDefault().post(EventMessage(201))
    }
}
