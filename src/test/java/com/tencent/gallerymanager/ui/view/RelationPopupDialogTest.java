package com.tencent.gallerymanager.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.report.log.ReportListener;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The relation sheet, opened as the face-cluster detail screen opens it (showClusterInfoDialog). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelationPopupDialogTest {
    private final List<Integer> items = new ArrayList<>();

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ReportFacade.setDelegate(new ReportListener() {
            public void onState(int state) { items.add(state); }
            public void onProgress(int progress, int total, String msg) { }
            public void onCount(int count, int total) { }
            public void onError(int errCode, String errMsg) { }
            public void onFinish() { }
            public void onReset() { }
        });
    }

    @After
    public void tearDown() {
        ReportFacade.setDelegate(null);
    }

    private static RelationPopupDialog show(FragmentActivity activity, ClusterItem person) {
        RelationPopupDialog dialog = new RelationPopupDialog();
        dialog.setPerson(person);
        dialog.setActivity(activity);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void currentRelationLeadsAndAChoiceIsSavedAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClusterItem person = new ClusterItem();
        person.itemId = 12;
        person.flag = 6;   // already set to relation 6
        person.name = "Ann";
        RelationPopupDialog dialog = show(activity, person);

        View root = dialog.getView();
        Button first = root.findViewById(R.id.relation1);
        assertEquals(RelationLabels.getLabelName(6), first.getText().toString());
        // Order four after the move: 6, 1, 2, 4, 3, ...
        assertEquals(RelationLabels.getLabelName(1), ((Button) root.findViewById(R.id.relation2)).getText().toString());
        assertEquals("Ann", ((android.widget.EditText) root.findViewById(R.id.name_et)).getText().toString());

        ((Button) root.findViewById(R.id.relation3)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(items.contains(82227));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void aRenamedPersonIsReportedOnDismissAndSoIsANamelessOneGivenAName() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClusterItem named = new ClusterItem();
        named.name = "Ann";
        RelationPopupDialog dialog = show(activity, named);
        ((android.widget.EditText) dialog.getView().findViewById(R.id.name_et)).setText("Anna");
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(items.contains(82227));

        items.clear();
        ClusterItem nameless = new ClusterItem();
        RelationPopupDialog second = show(activity, nameless);
        ((android.widget.EditText) second.getView().findViewById(R.id.name_et)).setText("Bob");
        second.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(items.contains(82227));
    }
}
