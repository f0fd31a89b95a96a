/*
 * Shows the face relation screen: one FaceClusterClassifyFragment hosted in a
 * ControlScrollViewPager, with the merge editor top bar hidden. onCreate builds the pager, picks
 * the starting page from the extra_to_where extra, starts a relation group refresh and registers
 * with EventBus. onDestroy unregisters and, if a stored flag is set, reports relations once and
 * clears the flag. Both the back button and a back press finish the activity.
 */
package com.tencent.gallerymanager.ui.main.cloudspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.TipEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.main.cloudspace.faceclassify.FaceClusterClassifyFragment;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationReporter;
import com.tencent.gallerymanager.ui.view.ControlScrollViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceRelationActivity extends BaseFragmentTintBarActivity
        implements View.OnClickListener, ResultCallback {
    private View allRelationTab;
    private RelationPagerAdapter pagerAdapter;
    private ControlScrollViewPager viewPager;
    private View editorTopBar;
    /**
     * The single page shown by the pager; the adapter's getItem returns this same instance for
     * every position.
     */
    private FaceClusterClassifyFragment relationFragment;

    private void initViews() {
        allRelationTab = findViewById(R.id.tab_big_all_relation_tv);
        editorTopBar = findViewById(R.id.include_editor_top_bar);
        editorTopBar.setVisibility(View.GONE);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.iv_close_editor).setOnClickListener(this);
        findViewById(R.id.tv_editor_right).setVisibility(View.GONE);
        findViewById(R.id.include_editor_top_bar).setOnClickListener(this);
        TextView tvEditorTitle = (TextView) findViewById(R.id.tv_editor_title);
        tvEditorTitle.setText(R.string.merge_people);

        viewPager = (ControlScrollViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new RelationPagerAdapter(getSupportFragmentManager());
        // Created before setAdapter, so getItem never returns null when the pager first populates.
        relationFragment = new FaceClusterClassifyFragment();
        viewPager.setAdapter(pagerAdapter);
        // Keeps pages within two positions of the current one alive instead of destroying them
        // when they go off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // selectPage shows the all-relations tab whatever position is selected.
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager = findViewById(R.id.view_pager);
        pagerAdapter.notifyDataSetChanged();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FaceRelationActivity.class);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectPage(int position) {
        allRelationTab.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling through to the base back handling.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_relation_face);

        initViews();

        if (getIntent() != null) {
            // toWhere defaults to 1 both when the extra is missing and when reading it throws.
            int toWhere = 1;
            try {
                toWhere = getIntent().getIntExtra("extra_to_where", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The page count decides the start page. With two pages, toWhere 1 opens page 1 and
            // any other value opens page 0; with any other count, page 0 opens.
            if (pagerAdapter.getCount() == 2) {
                if (toWhere == 1) {
                    selectPage(1);
                    viewPager.setCurrentItem(1);
                } else {
                    selectPage(0);
                    viewPager.setCurrentItem(0);
                }
            } else {
                selectPage(0);
                viewPager.setCurrentItem(0);
            }
        }

        // 请求人脉页面数据
        RelationGroupManager.getInstance().startRefresh();

        // The isRegistered check avoids a second register call, which EventBus rejects with an
        // exception for the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here pairs with onCreate, so the bus keeps no reference to the destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // 有上报标记时上报人脉，并清除标记
        if (PrefStore.getInstance().getBoolean("R_C_N_C_RP", false)) {
            // The flag is cleared right after reporting, so each setting of it yields at most one
            // report.
            RelationReporter.reportRelations(true, 0, null);
            PrefStore.getInstance().putBoolean("R_C_N_C_RP", false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TipEvent e) {
        e.getTipType();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onResult(int type, int code, int result) {

    }

    @Override
    public void onTextResult(String strArg, int resultArg) {

    }

    @Override
    public void onCountChanged(int event) {

    }

    /**
     * Serves the one fragment. Returning POSITION_NONE from getItemPosition makes
     * notifyDataSetChanged destroy and re-instantiate the page item.
     */
    class RelationPagerAdapter extends FragmentPagerAdapter {
        public RelationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return relationFragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
