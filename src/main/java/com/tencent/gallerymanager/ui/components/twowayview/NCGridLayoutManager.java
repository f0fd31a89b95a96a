package com.tencent.gallerymanager.ui.components.twowayview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager that does not crash the app when the adapter's data and the recycler disagree
 * during layout ("Inconsistency detected"): the error is logged under the module name instead.
 */
public class NCGridLayoutManager extends GridLayoutManager {
    private static final String TAG = "NCGridLayoutManager";
    private String moduleName = "";

    public NCGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NCGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public NCGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "layout error in " + moduleName, e);
        }
    }
}
