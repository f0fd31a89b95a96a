package com.tencent.gallerymanager.ui.main.drawman.base;

/**
 * 回调
 * 
 */
public interface DrawCallback {

    void onCancel5();

    /**
     * Path callbacks receive the element that changed.
     */
    void onPathAdded(DrawPath path);

    void onClear();

    void onSave();

    void onPathRemoved(DrawPath path);

    void setSelectable(boolean selectable);

    void onPathSelected(DrawPath path);

    void onFinish();

    void onUpdate();

}
