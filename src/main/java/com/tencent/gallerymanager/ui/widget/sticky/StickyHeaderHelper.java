package com.tencent.gallerymanager.ui.widget.sticky;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header of the section at the top of a list pinned in a layout above the list. The
 * header view comes from the provider and is pushed up when the next section's header reaches it.
 */
public class StickyHeaderHelper {

    public interface HeaderProvider {
        View getView(int pos, ViewGroup parent);

        boolean isSameGroup(int curPos, int nextPos);

        boolean isHeader(int pos);

        void bindHolderForPosition(int pos, View convertView);

        int getItemCount();

        /** Rows of one section share an id, so one header view serves the whole section. */
        int getStableId(int position);

        boolean isPreloadEnabled(int position);
    }

    private final HeaderProvider provider;
    private final ViewGroup headLayout;

    public StickyHeaderHelper(HeaderProvider provider, ViewGroup headLayout) {
        this.provider = provider;
        this.headLayout = headLayout;
    }

    /**
     * Call after every scroll or change of the list. Hides the pinned header when the list is
     * empty or the top row belongs to no section.
     */
    public void updateHeader(RecyclerView recyclerView) {
        if (provider == null || headLayout == null || recyclerView == null) {
            return;
        }
        View first = recyclerView.getChildCount() > 0 ? recyclerView.getChildAt(0) : null;
        int firstPos = first == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(first);
        int headerPos = firstPos;
        while (headerPos >= 0 && !provider.isHeader(headerPos)) {
            headerPos--;
        }
        if (firstPos < 0 || headerPos < 0 || provider.getItemCount() == 0) {
            headLayout.setVisibility(View.GONE);
            return;
        }
        View header = provider.getView(headerPos, headLayout);
        if (header == null) {
            headLayout.setVisibility(View.GONE);
            return;
        }
        if (header.getParent() != headLayout) {
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            headLayout.removeAllViews();
            headLayout.addView(header);
        }
        provider.bindHolderForPosition(headerPos, header);
        headLayout.setVisibility(View.VISIBLE);

        // The next section's header pushes the pinned one up as it arrives.
        float offset = 0;
        for (int i = 1; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int pos = recyclerView.getChildAdapterPosition(child);
            if (pos >= 0 && !provider.isSameGroup(firstPos, pos)) {
                offset = Math.min(0, child.getTop() - headLayout.getHeight());
                break;
            }
            if (child.getTop() > headLayout.getHeight()) {
                break;
            }
        }
        headLayout.setTranslationY(offset);
    }
}
