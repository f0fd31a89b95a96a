/*
 * Declares the notifications a drawing screen receives about paths being drawn, selected, edited
 * or removed, and about image loading, scaling and layout. Most methods have empty default bodies,
 * so an implementer overrides only the ones it follows. Six have no default, and every implementer
 * must supply them: onClear, onSave, setSelectable, onPathSelected, onFinish and onUpdate.
 */
package com.tencent.gallerymanager.ui.main.drawman.base;

/**
 * 回调
 * 
 */
public interface DrawCallback {

    default void onCancel5() {
    }

    default void onPathAdded(DrawPath path) {
    }

    void onClear();

    void onSave();

    default void onPathRemoved(DrawPath path) {
    }

    void setSelectable(boolean selectable);

    void onPathSelected(DrawPath path);

    void onFinish();

    void onUpdate();

    /**
     * Hosts report these drag, scale and layout steps under their own names; a screen overrides
     * those it follows.
     */
    default void onCancel() {
    }

    default void onDrawStart(DrawPath path) {
    }

    default void onPathFinished(DrawPath path) {
    }

    default void onPathCreated(DrawPath path) {
    }

    default void onPathChanged(DrawPath path) {
    }

    default void onPathEdited(DrawPath path) {
    }

    default void onPathCancelled(DrawPath path) {
    }

    default void onPathDeselected(DrawPath path) {
    }

    default void onPathMove(DrawPath path) {
    }

    default void onPathMoving(DrawPath path) {
    }

    default void onPathUnselected() {
    }

    default void onRegionCropped() {
    }

    default void onImageLoaded(boolean success) {
    }

    default void onDrawViewLayout() {
    }

    default void onDrawViewReady(boolean ready) {
    }

    default void onScaleChanged() {
    }

    default void onScaleFinished() {
    }

}
