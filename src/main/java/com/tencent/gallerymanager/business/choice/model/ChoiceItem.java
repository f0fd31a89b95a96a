package com.tencent.gallerymanager.business.choice.model;

/**
 * A picked ("choice") item; a higher priority sorts first.
 */
public class ChoiceItem {
    private int priority;

    public int getPriority() {
        return priority;
    }
}
