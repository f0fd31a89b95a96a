/*
 * Holds one lazily created PhotoDeleter: getPresenter creates it on first call, while
 * loadCachedContent and selectPhoto only forward pauseSync or resumeSync once it exists.
 */
package com.tencent.gallerymanager.ui.main.controller;

public class PostCardController {
    PhotoDeleter presenter;

    public void loadCachedContent() {
        if (this.presenter != null) {
            this.presenter.pauseSync();
        }
    }

    public PhotoDeleter getPresenter() {
        if (this.presenter == null) {
            this.presenter = new PhotoDeleter();
        }
        return this.presenter;
    }

    public void selectPhoto() {
        if (this.presenter != null) {
            this.presenter.resumeSync();
        }
    }
}
