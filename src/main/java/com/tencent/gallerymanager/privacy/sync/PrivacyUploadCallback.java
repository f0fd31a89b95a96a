/*
 * Deletes a list of privacy-space images once a guid is available. onGuid reads the application
 * and login account, records the list size and hands the stored images to PhotoDeleter.delete with
 * the privacy source and status. The outcome goes to PrivacyUploadResultCallback, which reads this
 * object's callback field.
 */
package com.tencent.gallerymanager.privacy.sync;

import android.app.Application;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.net.http.GuidCallback;
import com.tencent.gallerymanager.cloud.cache.PhotoDeleter;
import com.tencent.gallerymanager.cloud.core.cache.callback.ListResultCallback;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import java.util.ArrayList;

class PrivacyUploadCallback implements GuidCallback {
    final ArrayList images;
    final ListResultCallback callback;

    PrivacyUploadCallback(PrivacySyncManager host, ArrayList images, ListResultCallback callback) {
        this.images = images;
        this.callback = callback;
    }

    @Override
    public void onGuid(String guid) {
        final Application context = AppManager.getInstance().application;
        String account = AccountInfoManager.getInstance().getLoginAccount();
        // The size is taken before the delete starts, so the later refresh event reports the
        // number of images requested; uploadList only creates this callback for a non-null list.
        final int size = images.size();
        new PhotoDeleter(new PrivacyUploadResultCallback(this, size))
                .delete(context, com.tencent.gallerymanager.ui.main.controller.PhotoDeleter.PhotoSource.PRIVACY, account, guid, images, null, PhotoStatus.PRIVACY);
    }

}
