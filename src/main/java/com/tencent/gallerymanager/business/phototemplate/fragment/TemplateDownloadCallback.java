/*
 * Receives download progress for one template's file group and, while the fragment's view is
 * alive, posts a DownloadResultRunnable to the UI thread. That runnable decides whether to open
 * photo selection or show a failure tip. The callback holds the fragment and template so the
 * runnable can reach both.
 */
package com.tencent.gallerymanager.business.phototemplate.fragment;

import com.tencent.gallerymanager.business.phototemplate.cache.TemplateFileCache;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;

class TemplateDownloadCallback implements TemplateFileCache.ProgressListener {
    final PhotoTemplateChildFragment fragment;
    final TemplateInfo template;

    TemplateDownloadCallback(PhotoTemplateChildFragment fragment, TemplateInfo template) {
        this.fragment = fragment;
        this.template = template;
    }

    @Override
    public void onProgress(int total, int successSize, int failSize) {
        String progressInfo = "total = " + total + ",sucSize = " + successSize + ",failSize = " + failSize;
        // Progress for a fragment whose view is gone is dropped, and no result UI is shown.
        if (fragment.isViewAlive()) {
            // Only the success and total counts are passed on. Note the argument order:
            // successSize comes before total.
            fragment.getActivity().runOnUiThread(new DownloadResultRunnable(this, successSize, total));
        }
    }
}
