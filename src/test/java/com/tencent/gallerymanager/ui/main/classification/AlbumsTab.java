package com.tencent.gallerymanager.ui.main.classification;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.adapter.ClassifyFixedAdapter;
import com.tencent.gallerymanager.ui.main.FrameActivity;

/**
 * The main screen's Albums tab, as the user reaches its entries: a tap on the tab, the entries' row swiped to one, a tap on it.
 * The tab shows its entries once it has a sorted class: start the device {@code withScreenshot()}.
 */
public final class AlbumsTab {

    public static void tapEntry(FrameActivity frame, String title) {
        frame.findViewById(R.id.tv_frame_float_classify).performClick();
        PhotoDevice.idle();
        RecyclerView row = frame.findViewById(R.id.rv_recycler_view_fixed);
        int[] at = {-1};
        assertTrue("no entry " + title, PhotoDevice.await(() -> row.isShown() && (at[0] = indexOf(row, title)) >= 0));
        row.scrollToPosition(at[0]);
        assertTrue("entry " + title + " not laid out", PhotoDevice.await(() -> row.findViewHolderForAdapterPosition(at[0]) != null));
        row.findViewHolderForAdapterPosition(at[0]).itemView.performClick();
    }

    private static int indexOf(RecyclerView row, String title) {
        ClassifyFixedAdapter entries = (ClassifyFixedAdapter) row.getAdapter();
        for (int i = 0; i < entries.getItemCount(); i++) {
            if (title.equals(entries.getItem(i).subtitle)) {
                return i;
            }
        }
        return -1;
    }
}
