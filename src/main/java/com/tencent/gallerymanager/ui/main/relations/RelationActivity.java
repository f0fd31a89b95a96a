/*
 * Hosts the relations screen: a ViewPager with one or two tabs, a merge edit mode for the
 * all-relations fragment, and a red-dot entry to the computed relation results. Whether there are
 * two tabs is decided once per activity by shouldShowAllTab and cached, and the adapter,
 * selectTab, onEvent and onResume all read that cached answer, so the page count never changes
 * while the activity lives. onCreate builds the views, picks the starting tab from the
 * "extra_to_where" extra, starts a RelationGroupManager refresh and registers for TipEvents on
 * EventBus, which onDestroy unregisters. Edit mode is toggled by the merge and close buttons and
 * the back key, and blocks paging while it is on.
 */
package com.tencent.gallerymanager.ui.main.relations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.TipEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationReporter;
import com.tencent.gallerymanager.ui.view.ControlScrollViewPager;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RelationActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, ResultCallback {

    private ControlScrollViewPager viewPager;
    private TextView relationshipTv;
    private View relationshipIv;
    private TextView allRelationTv;
    private View allRelationIv;

    private TextView mergeTv;
    private View editorTopBar;

    private View showLayout;
    private View redDot;

    private View relationshipLayout;
    private View allRelationLayout;
    private View bigAllRelationView;

    /**
     * True while merge editing is on; toggleEditMode and onCountChanged change it, onBackPressed
     * reads it.
     */
    private boolean editMode = false;

    private RelationPagerAdapter pagerAdapter;
    private FaceClusterAlbumFragment allRelationFragment;
    private RelationshipFragment relationshipFragment;

    /**
     * Mirrors the "R_C_N_C" preference as last read in onResume.
     */
    private boolean hasNewRelation = false;

    /**
     * Cache for shouldShowAllTab: relationInitialized marks that showAllTab already holds the
     * decision.
     */
    boolean relationInitialized = false;
    boolean showAllTab = false;

    // Evaluated once; decides whether the relationship tab is shown next to the all-relations tab
    private boolean shouldShowAllTab() {
        if (!relationInitialized) {
            relationInitialized = true;
            // Two tabs when there are more than 2 relation samples or any clusters of the checked
            // types; for example 1 sample and no clusters gives a single tab.
            showAllTab = RelationReporter.getRelationSampleCount() > 2
                    || !RelationGroupManager.getInstance().noClustersOfTypes();
        }

        return showAllTab;
    }

    private void initViews() {
        bigAllRelationView = findViewById(R.id.tab_big_all_relation_tv);

        relationshipTv = (TextView) findViewById(R.id.tab_relationship_tv);
        allRelationTv = (TextView) findViewById(R.id.tab_all_relation_tv);

        relationshipLayout = findViewById(R.id.tab_relationship_layout);
        allRelationLayout = findViewById(R.id.tab_all_relation_layout);

        relationshipIv = findViewById(R.id.tab_relationship_iv);
        allRelationIv = findViewById(R.id.tab_all_relation_iv);

        mergeTv = (TextView) findViewById(R.id.tv_merge);
        redDot = findViewById(R.id.iv_red_dot);
        showLayout = findViewById(R.id.rl_show);

        editorTopBar = findViewById(R.id.include_editor_top_bar);
        // Hidden until edit mode is entered through toggleEditMode.
        editorTopBar.setVisibility(View.GONE);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.iv_close_editor).setOnClickListener(this);
        findViewById(R.id.tv_editor_right).setVisibility(View.GONE);
        relationshipTv.setOnClickListener(this);
        allRelationTv.setOnClickListener(this);

        relationshipIv.setOnClickListener(this);
        allRelationIv.setOnClickListener(this);
        findViewById(R.id.include_editor_top_bar).setOnClickListener(this);

        TextView editorTitleTv = (TextView) findViewById(R.id.tv_editor_title);
        editorTitleTv.setText(R.string.merge_people);
        mergeTv.setOnClickListener(this);
        // Starts hidden; selectTab shows it on the all-relations tab and in single-tab mode.
        mergeTv.setVisibility(View.GONE);
        showLayout.setOnClickListener(this);

        relationshipLayout.setOnClickListener(this);
        allRelationLayout.setOnClickListener(this);

        viewPager = (ControlScrollViewPager) findViewById(R.id.view_pager);

        pagerAdapter = new RelationPagerAdapter(getSupportFragmentManager());

        // Created once and handed out again by getItem, so the same instances back the pages for
        // the whole activity.
        allRelationFragment = new FaceClusterAlbumFragment();
        relationshipFragment = new RelationshipFragment();

        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both possible pages alive while the other one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps tab headers in step with swipes and with setCurrentItem calls.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager = (ControlScrollViewPager) findViewById(R.id.view_pager);
        pagerAdapter.notifyDataSetChanged();
    }


    class RelationPagerAdapter extends FragmentPagerAdapter {

        public RelationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads the cached decision, so the count agrees with getItem and selectTab.
            return shouldShowAllTab() ? 2 : 1;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // With two tabs, position 0 is the relationship page and 1 the all-relations page;
            // with one tab, position 0 is all-relations; any other position returns null.
            if (shouldShowAllTab()) {
                switch (position) {
                    case 0:
                        fragment = relationshipFragment;
                        break;
                    case 1:
                        fragment = allRelationFragment;
                        break;
                }
            } else {


                switch (position) {
                    case 0:
                        fragment = allRelationFragment;
                        break;
                }
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every item as changed, so notifyDataSetChanged makes the ViewPager rebuild its
            // pages rather than keep the old ones.
            return POSITION_NONE;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation);

        initViews();

        if (getIntent() != null) {
            // Default 1 means a launch without the extra opens the all-relations tab when two tabs
            // exist.
            int targetTab = 1;
            try {
                targetTab = getIntent().getIntExtra("extra_to_where", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A targetTab of 1 selects page 1, any other value page 0; with a single tab page 0 is
            // used regardless of the extra.
            if (pagerAdapter.getCount() == 2) {
                if (targetTab == 1) {
                    selectTab(1);
                    viewPager.setCurrentItem(1);
                } else {
                    selectTab(0);
                    viewPager.setCurrentItem(0);
                }
            } else {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        }
        RelationGroupManager.getInstance().startRefresh();

        // The guard matters because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * intentFrom becomes the "extra_to_where" extra, where 1 asks for the all-relations tab; a
     * failure to start is caught and only printed.
     */
    public static void start(Activity activity, int intentFrom) {
        Intent newIntent = new Intent();
        newIntent.setClass(activity, RelationActivity.class);
        newIntent.putExtra("extra_to_where", intentFrom);
        try {
            activity.startActivity(newIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-tab mode highlights the chosen header and shows merge only on the all-relations tab and
     * the results entry only on the relationship tab; positions other than 0 and 1 change nothing.
     * Single-tab mode shows the large header, hides both tab layouts and shows merge.
     */
    private void selectTab(int position) {
        if (shouldShowAllTab()) {

            bigAllRelationView.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    relationshipTv.setSelected(true);
                    allRelationTv.setSelected(false);
                    relationshipIv.setVisibility(View.VISIBLE);
                    allRelationIv.setVisibility(View.INVISIBLE);

                    allRelationTv.setTextColor(getResources().getColor(R.color.slim_text_gray));
                    relationshipTv.setTextColor(getResources().getColor(R.color.light_blue));

                    mergeTv.setVisibility(View.GONE);
                    updateShowLayout();
                    break;
                case 1:
                    relationshipTv.setSelected(false);
                    allRelationTv.setSelected(true);
                    relationshipIv.setVisibility(View.INVISIBLE);
                    allRelationIv.setVisibility(View.VISIBLE);

                    allRelationTv.setTextColor(getResources().getColor(R.color.light_blue));
                    relationshipTv.setTextColor(getResources().getColor(R.color.slim_text_gray));

                    mergeTv.setVisibility(View.VISIBLE);
                    showLayout.setVisibility(View.GONE);

                    // Reported on every selection of tab 1, whether from onCreate, a click or a
                    // swipe.
                    ReportFacade.addItem(81651);
                    break;
            }
        }
        else {
            bigAllRelationView.setVisibility(View.VISIBLE);
            relationshipLayout.setVisibility(View.GONE);
            allRelationLayout.setVisibility(View.GONE);
            mergeTv.setVisibility(View.VISIBLE);
        }
    }

    private void updateShowLayout() {
        // The results entry is shown only when clusters of the checked types exist.
        if (RelationGroupManager.getInstance().noClustersOfTypes()) {
            showLayout.setVisibility(View.GONE);
        } else {
            showLayout.setVisibility(View.VISIBLE);
        }
    }

    private void toggleEditMode() {
        editMode = !editMode;

        allRelationFragment.setEditMode(editMode);
        editorTopBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Paging is turned off during editing so the user cannot swipe away from the page being
        // edited.
        viewPager.setScrollable(!editMode);
        if (editMode) {
            setTintDrawable(R.drawable.primary_white_gradient, true);
        } else {
            updateTintColor();
        }
    }

    @Override
    public void onCountChanged(int count) {
        // On a count of 5, edit mode is left: the flag is reset, the editor bar hidden, paging
        // re-enabled and the normal tint restored.
        if (count == 5) {
            editMode = false;
            editorTopBar.setVisibility(View.GONE);
            viewPager.setScrollable(!editMode);
            if (editMode) {
                setTintDrawable(R.drawable.primary_white_gradient, true);
            } else {
                updateTintColor();
            }
        }
    }

    @Override
    public void onTextResult(String text, int info) {
        // Deliberately empty
    }

    @Override
    public void onResult(int rCode, int rNum, int result) {
        // Deliberately empty
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and only closes the screen when it is already off.
        if (editMode) {
            toggleEditMode();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_close_editor:
                toggleEditMode();
                break;
            case R.id.tv_merge:
                toggleEditMode();
                break;
            case R.id.tab_relationship_iv:
            case R.id.tab_relationship_layout:
            case R.id.tab_relationship_tv:
                viewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.tab_all_relation_iv:
            case R.id.tab_all_relation_layout:
            case R.id.tab_all_relation_tv:
                // A single-tab pager has no page 1, so the click is ignored there.
                if (viewPager.getAdapter().getCount() > 1) {
                    viewPager.setCurrentItem(1);
                    selectTab(1);
                }
                break;
            case R.id.rl_show:
                // Needs a network connection; otherwise only a tip is shown. Only the dot view is
                // hidden here, and onResume shows it again while "R_C_N_C" stays true.
                if (NetworkUtils.isNetConnected(AppContextHolder.appContext)) {
                    RelationComputeResultActivity.launch(this, 66);
                    redDot.setVisibility(View.GONE);
                } else {
                    ToastUtils.showTopTipByRes(R.string.str_wall_paper_online_no_network, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Reports relations once when "R_C_N_C_RP" is set, then clears it so a later destroy does
        // not report again.
        if (PrefStore.getInstance().getBoolean("R_C_N_C_RP", false)) {
            RelationReporter.reportRelations(true, 0, null);
            PrefStore.getInstance().putBooleanValue("R_C_N_C_RP", false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TipEvent event) {
        // Only tip type 1 is handled, and the relationship fragment is refreshed only when its tab
        // exists.
        switch (event.getTipType()) {
            case 1:
                if (shouldShowAllTab()) {
                    relationshipFragment.refreshData();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean newCluster = PrefStore.getInstance().getBoolean("R_C_N_C", false);
        // Re-read on every resume, so changes made on other screens show up when the user returns.
        redDot.setVisibility(newCluster ? View.VISIBLE : View.GONE);
        if (hasNewRelation != newCluster) {
            hasNewRelation = newCluster;
        }

        // Page 0 may hold the results entry, whose visibility can change while another screen was
        // open.
        if(viewPager.getCurrentItem() == 0){
            updateShowLayout();
        }

        // Repeats on every resume for as long as the new-cluster preference stays true.
        if (shouldShowAllTab() && hasNewRelation) {
            relationshipFragment.refreshData();
        }
    }
}
