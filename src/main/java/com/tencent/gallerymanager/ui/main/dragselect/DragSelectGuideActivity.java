/*
 * Shows a one-time drag-select guide screen that closes when its OK button is tapped. Opening the
 * screen stores 1 under DRAG_SELECT_GUIDE, and isGuideShown reads that flag back, defaulting to 0.
 */
package com.tencent.gallerymanager.ui.main.dragselect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;

public class DragSelectGuideActivity extends BaseFragmentActivity {
    private View.OnClickListener mOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.score_guide_ok) {
                closeGuide();
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, DragSelectGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_select_guide_layout);
        findViewById(R.id.score_guide_ok).setOnClickListener(mOkClickListener);
        // The flag is written when the screen is created, not when OK is tapped, so leaving with
        // the back button still counts as shown.
        PrefStore.getInstance().putInt("DRAG_SELECT_GUIDE", 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void closeGuide() {
        finish();
    }

    public static boolean isGuideShown() {
        // Any stored value other than 1, including the missing-key default of 0, reads as not
        // shown.
        return 1 == PrefStore.getInstance().getInt("DRAG_SELECT_GUIDE", 0);
    }
}
