/*
 * Shows a guide screen about cancelling automatic payment. onCreate sets the layout, then wires
 * the button, back arrow and skip text to onClick. The button opens a help page in
 * SecureWebViewActivity, and back and skip both close the screen.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ViewIds;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;

import java.util.HashMap;

public final class CancelAutoPayGuideActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_autopay_guide);
        // Must follow setContentView, because findViewCached looks views up in the content that
        // was just set. Before that it would find nothing and setOnClickListener would throw.
        initListeners();
    }

    private final void initListeners() {
        ((TextView) findViewCached(ViewIds.tv_btn)).setOnClickListener(this);
        ((ImageView) findViewCached(ViewIds.main_title_back_btn)).setOnClickListener(this);
        ((TextView) findViewCached(ViewIds.tv_skip)).setOnClickListener(this);
        setupStatusBar();
    }

    private final void setupStatusBar() {
        setStatusBarTransparent(findViewById(R.id.main_title_back_btn));
        setStatusBarLightMode(false);
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        Integer id = v != null ? v.getId() : null;
        if (id != null && id.intValue() == R.id.tv_btn) {
            SecureWebViewActivity.startBasic(this, 1, "",
                    "https://support.example/autopay-guide");
        } else if (id != null && id.intValue() == R.id.main_title_back_btn) {
            finish();
        } else if (id != null && id.intValue() == R.id.tv_skip) {
            finish();
        }
    }

    /**
     * Looks a view up once per id and keeps it in viewCache, which is created on first use. A null
     * result is stored, but it is looked up again on the next call because get returns null for it
     * too.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

}
