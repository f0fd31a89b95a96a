/*
 * Declares a push event listener type with no methods.
 */
package com.tencent.gallerymanager.push.event;

public interface PushEventListener {
}
