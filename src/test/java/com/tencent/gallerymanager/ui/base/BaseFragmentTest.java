package com.tencent.gallerymanager.ui.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.classification.ClassifyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The base of the tab fragments: the albums tab of the main screen, opened as the jump handler opens it. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    @Test
    public void albumsTabInflatesItsLayoutThenBindsItsViews() {
        Intent intent = new Intent().putExtra("extra_from", "classify");
        intent.setClassName("com.tencent.gallerymanager", FrameActivity.class.getName());
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ClassifyFragment tab = null;
        for (Fragment f : frame.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassifyFragment) {
                tab = (ClassifyFragment) f;
            }
        }
        assertNotNull(tab);
        View root = tab.getView();
        // onInitArguments ran before initViews: the fixed row already has its adapter.
        RecyclerView fixed = root.findViewById(R.id.rv_recycler_view_fixed);
        assertNotNull(fixed.getAdapter());
        assertSame(frame, tab.getActivity());
        // The main screen is the tab's host, which it reports scrolling to.
        assertSame(frame, tab.getHostActivity());
    }
}
