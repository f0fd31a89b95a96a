/*
 * Controls the network-error placeholder, with a title, a subtitle and a retry button, inflated
 * lazily from the stub_meta_network_error ViewStub under the root view. Both setVisibility and
 * setClickListener inflate on first use and then act on the inflated views. getVisibility never
 * inflates and reports INVISIBLE until all four views exist. It is the only placeholder here whose
 * click listener is actually attached, and it goes on the retry button alone.
 */
package com.tencent.gallerymanager.ui.meta;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

/**
 * 加载失败状态的ViewHolder
 */

public class MetaNetworkErrorHolder extends MetaViewHolder {

    //******** 网络错误Views ********
    private View metaRootLayout;
    private TextView errorTitle;
    private TextView errorSubTitle;
    private Button retryButton;

    public MetaNetworkErrorHolder(View rootView) {
        super(rootView, 32);
    }

    @Override
    public void setVisibility(int visibility) {
        if (inflateViews(rootView)) {
            metaRootLayout.setVisibility(visibility);
        }
    }

    @Override
    public int getVisibility() {
        if (errorTitle == null || errorSubTitle == null || metaRootLayout == null || retryButton == null) {
            return View.INVISIBLE;
        }
        return metaRootLayout.getVisibility();
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        // Attaching the listener inflates the stub if needed, so the error layout exists
        // afterwards with whatever visibility its layout file gives it.
        if (inflateViews(rootView)) {
            retryButton.setOnClickListener(listener);
        }
    }

    /**
     * renew unified views so that they can be operated
     *
     * @param view rootView
     * @return true if success to renew else false
     */
    public boolean inflateViews(View view) {
        // All four views must be present; if any is missing the stub is looked up and inflated,
        // which a ViewStub allows only once.
        if (errorTitle == null || errorSubTitle == null || metaRootLayout == null || retryButton == null) {
            ViewStub stubError = view.findViewById(R.id.stub_meta_network_error);
            if (stubError == null) {
                throw new IllegalArgumentException("not find R.id.stub_meta_network_error, please check");
            }
            // The stub's layout root must be a RelativeLayout, or this cast throws
            // ClassCastException.
            RelativeLayout relative = (RelativeLayout) stubError.inflate();
            if (relative == null) {
                throw new IllegalArgumentException("viewStub R.id.stub_meta_network_error inflate fail, please check");
            }

            metaRootLayout = relative.findViewById(R.id.meta_root_layout);
            errorTitle = relative.findViewById(R.id.tv_network_error_title);
            errorSubTitle = relative.findViewById(R.id.tv_network_error_sub_title);
            retryButton = relative.findViewById(R.id.btn_network_error_retry);
        }

        return errorTitle != null && errorSubTitle != null && metaRootLayout != null && retryButton != null;
    }

}
