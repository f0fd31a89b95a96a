/*
 * Decodes one photo off the UI thread, scaled to fit the given width and height using the image's
 * orientation, and runs it through the host's beauty helper. It counts the load down on the page
 * view whether or not decoding worked. Any result reaches the UI thread as an ImageSetTask posted
 * to the target view, which later reads this task's pageView, target and delay.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.util.ImageUtils;

class ImageLoadTask implements Runnable {
    final YearReportBigEventPage.BigEvenPageView pageView;
    final YearReportBigEventPage page;
    final AbsImageInfo info;
    final int width;
    final int height;
    final ImageView target;
    /**
     * Milliseconds to wait before the fade starts once the bitmap reaches the UI thread.
     */
    final int delay;

    ImageLoadTask(final YearReportBigEventPage.BigEvenPageView pageView,
            YearReportBigEventPage page, AbsImageInfo info, int width, int height,
            final ImageView target, int delay) {
        this.pageView = pageView;
        this.page = page;
        this.info = info;
        this.width = width;
        this.height = height;
        this.target = target;
        this.delay = delay;
    }

    @Override
    public void run() {

        long start = System.currentTimeMillis();

        Bitmap bitmap = ImageUtils.decodeFileScaledToFit(info.getDisplayPath(), info.orientation, width, height, true);
        String s1 = ("loadImage " + (System.currentTimeMillis() - start));

        if (bitmap != null) {
            Bitmap bb = page.host.getBeautyHelper().processBitmap(bitmap, new int[]{101});
            String s2 = ("syncProcess " + (System.currentTimeMillis() - start));

            // Counted once decoding and processing finish, before the image is shown. A null
            // decode is counted in the else branch below.
            pageView.pendingCount.decrementAndGet();

            if (bb != null) {
                // post hands the result to the view's UI thread, because views must not be changed
                // from this pool thread.
                target.post(new ImageSetTask(ImageLoadTask.this, bb));
            }

            // Processing may return the same bitmap, so the decoded one is recycled only when it
            // was replaced and the bitmap being shown is left intact.
            if (bitmap != bb && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            pageView.pendingCount.decrementAndGet();
        }
    }
}
