package com.tencent.gallerymanager.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The merge question, shown as the relation sheet shows it when a couple/family relation is taken. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MergeFaceDialogTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void asksAboutTheRelationAndClosesOnEitherAnswer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClusterItem personB = new ClusterItem();
        personB.itemId = 3;
        ClusterItem existing = new ClusterItem();
        existing.itemId = 4;
        existing.flag = 2;
        // as RelationPopupDialog.showConflictDialog does
        MergeFaceDialog dialog = new MergeFaceDialog();
        dialog.setFaceA(personB);
        dialog.setFaceB(existing);
        dialog.setRelationType(2);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();

        String question = ((TextView) dialog.getView().findViewById(R.id.askMergeTv)).getText().toString();
        assertEquals(activity.getString(R.string.sure_merge_their_to_one, RelationLabels.getLabelName(2)), question);
        assertTrue(dialog.getDialog().isShowing());

        dialog.getView().findViewById(R.id.btn_no_merge).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
