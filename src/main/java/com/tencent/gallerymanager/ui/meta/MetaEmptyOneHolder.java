/*
 * Controls the empty-content placeholder that has a title and a subtitle, inflated lazily from the
 * stub_meta_empty_one ViewStub under the root view. setVisibility inflates on first use and then
 * shows or hides the inflated root layout. getVisibility never inflates and reports INVISIBLE
 * until all three views exist, and no click listener is attached for this state.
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
public class MetaEmptyOneHolder extends MetaViewHolder {

    //******** 带标题和提示的Views ********
    private View metaRootLayout;
    private TextView emptyTitle;
    private TextView emptySubTitle;

    public MetaEmptyOneHolder(View rootView) {
        super(rootView, 8);
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility is applied only when all three views were found.
        if (inflateViews(rootView)) {
            metaRootLayout.setVisibility(visibility);
        }
    }

    @Override
    public int getVisibility() {
        if (emptyTitle == null || emptySubTitle == null || metaRootLayout == null)
            return View.INVISIBLE;
        return metaRootLayout.getVisibility();
    }

    /**
     * 此布局不需要点击事件，所以不实现
     */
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
        // The stub is searched and inflated only while a view is still missing; once the fields
        // are filled, later calls skip it, since a ViewStub can be inflated only once.
        if (emptyTitle == null || emptySubTitle == null || metaRootLayout == null) {
            ViewStub stubError = view.findViewById(R.id.stub_meta_empty_one);
            if (stubError == null) {
                throw new IllegalArgumentException("not find R.id.stub_meta_empty_one, please check");
            }
            // The stub's layout root must be a RelativeLayout, otherwise this cast throws
            // ClassCastException.
            RelativeLayout relative = (RelativeLayout) stubError.inflate();
            if (relative == null) {
                throw new IllegalArgumentException("viewStub R.id.stub_meta_empty_one inflate fail, please check");
            }

            metaRootLayout = relative.findViewById(R.id.meta_root_layout);
            emptyTitle = relative.findViewById(R.id.tv_empty_title);
            emptySubTitle = relative.findViewById(R.id.tv_empty_sub_title);
        }

        return emptyTitle != null && emptySubTitle != null && metaRootLayout != null;
    }

}
