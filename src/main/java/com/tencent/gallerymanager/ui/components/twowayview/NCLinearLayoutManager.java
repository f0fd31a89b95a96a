package com.tencent.gallerymanager.ui.components.twowayview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that does not crash the app when the adapter's data and the recycler disagree
 * during layout ("Inconsistency detected"): the error is logged under the module name instead.
 */
public class NCLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "NCLinearLayoutManager";
    private String moduleName = "";

    public NCLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NCLinearLayoutManager(Context context) {
        super(context);
    }

    public NCLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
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
