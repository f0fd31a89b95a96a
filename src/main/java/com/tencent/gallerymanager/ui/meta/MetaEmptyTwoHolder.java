/*
 * Controls the untitled, centered empty-content placeholder, inflated lazily from the
 * stub_meta_empty_two ViewStub under the root view. Only the root layout and one text view are
 * looked up, and both must be found for the placeholder to count as ready. getVisibility reads
 * without inflating and reports INVISIBLE before that, while setClickListener does nothing.
 */
package com.tencent.gallerymanager.ui.meta;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

/**
 * 暂无内容状态的ViewHolder, 一种是带标题和提示的，一种是没有标题的居中提示的
 */
public class MetaEmptyTwoHolder extends MetaViewHolder {

    //******** 无标题提示的Views ********
    private View metaRootLayout;
    private TextView emptyTitle;

    public MetaEmptyTwoHolder(View rootView) {
        super(rootView, 16);
    }

    @Override
    public void setVisibility(int visibility) {
        // The first call inflates the stub; the visibility is applied only when both views were
        // found.
        if (inflateViews(rootView)) {
            metaRootLayout.setVisibility(visibility);
        }
    }

    @Override
    public int getVisibility() {
        if (emptyTitle == null || metaRootLayout == null) {
            return View.INVISIBLE;
        }
        return metaRootLayout.getVisibility();
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {

    }

    /**
     * renew unified views so that they can be operated
     *
     * @param view rootView
     * @return true if success to renew else false
     */
    public boolean inflateViews(View view) {
        // Inflation happens only while a view is still missing, because a ViewStub can be inflated
        // just once.
        if (emptyTitle == null || metaRootLayout == null) {
            ViewStub stubEmpty = view.findViewById(R.id.stub_meta_empty_two);
            if (stubEmpty == null) {
                throw new IllegalArgumentException("not find R.id.stub_meta_empty_two, please check");
            }
            // The stub's layout root must be a RelativeLayout, or this cast throws
            // ClassCastException.
            RelativeLayout relative = (RelativeLayout) stubEmpty.inflate();
            if (relative == null) {
                throw new IllegalArgumentException("viewStub R.id.stub_meta_empty_two inflate fail, please check");
            }

            metaRootLayout = relative.findViewById(R.id.meta_root_layout);
            emptyTitle = relative.findViewById(R.id.tv_empty_title);
        }

        return emptyTitle != null && metaRootLayout != null;
    }

}
