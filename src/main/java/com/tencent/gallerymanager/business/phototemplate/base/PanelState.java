/*
 * Shared panel fields: an atomic busy flag and a width and height.
 */
package com.tencent.gallerymanager.business.phototemplate.base;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 面板状态
 */
public abstract class PanelState {
    protected volatile AtomicBoolean busyFlag = new AtomicBoolean(false);
    protected int width;
    protected int height;
}
