/*
 * Single no-argument callback interface; implementers run their action in onTrigger.
 */
package com.tencent.gallerymanager.drawman.stack;

public interface ActionListener {
    void onTrigger();
}
