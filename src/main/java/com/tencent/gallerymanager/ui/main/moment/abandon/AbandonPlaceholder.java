package com.tencent.gallerymanager.ui.main.moment.abandon;

/**
 * 放弃的
 */
@Deprecated
public class AbandonPlaceholder {
}
