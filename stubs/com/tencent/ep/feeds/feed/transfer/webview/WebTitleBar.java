// Stand-in for the feeds SDK's web page title bar (com.tencent.ep.feeds.feed.transfer.webview.WebTitleBar): back and share.
package com.tencent.ep.feeds.feed.transfer.webview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

public class WebTitleBar extends LinearLayout {
    public interface OnTitleEventListener {
        void onBack();

        void onShare();
    }

    private final TextView shareView;
    private OnTitleEventListener listener;

    public WebTitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView backView = new TextView(context);
        backView.setText(R.string.ep_feed_back);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        addView(backView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        shareView = new TextView(context);
        shareView.setText(R.string.ep_feed_share);
        shareView.setVisibility(GONE);
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShare();
                }
            }
        });
        addView(shareView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setShareVisible(boolean visible) {
        shareView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnTitleEventListener(OnTitleEventListener listener) {
        this.listener = listener;
    }
}
