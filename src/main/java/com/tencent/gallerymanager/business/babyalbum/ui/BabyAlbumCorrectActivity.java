/*
 * Two-page screen for a baby account, showing a cloud fragment and a portrait fragment in a view
 * pager, each given the account under the same extra key the activity received. launch puts the
 * account into the intent, onCreate reads it back before building views, and the adapter records
 * each fragment's tag so currentFragment can find the visible page. Indicator taps switch pages,
 * and page changes update the indicators and mark the new page loaded. Both confirm buttons pass
 * the click on to the visible fragment, and onTextResult sets the title text passed to it.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.ui.babycorrect.BabyCorrectCloudFragment;
import com.tencent.gallerymanager.business.babyalbum.ui.babycorrect.BabyCorrectPortraitFragment;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.view.ControlScrollViewPager;

public class BabyAlbumCorrectActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, ResultCallback {
    private BabyAccount babyAccount;

    private TextView titleView;

    private ControlScrollViewPager viewPager;
    private View indicatorOne, indicatorTwo;

    // tags of the pager fragments, recorded as they are instantiated
    private String[] fragmentTags = new String[2];
    /**
     * Index of the selected page; it starts at 0, the pager's first page, and only onPageSelected
     * changes it.
     */
    private int currentPage;


    /**
     * Finds the selected page's fragment by the tag recorded in instantiateItem; returns null when
     * that tag is not yet known or the fragment is not a BaseFragment2.
     */
    private BaseFragment2 currentFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (fragmentTags == null || currentPage < 0 || currentPage >= fragmentTags.length) {
            return null;
        }
        Fragment fragment = manager.findFragmentByTag(fragmentTags[currentPage]);
        if (fragment instanceof BaseFragment2) {
            return (BaseFragment2) fragment;
        }
        return null;
    }

    /**
     * The local account key is checked before the cloud key; if neither yields an account, the
     * activity is finished.
     */
    private void readAccountFromIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("baby_id")) {
            babyAccount = intent.getParcelableExtra("baby_id");
        } else if (intent != null && intent.hasExtra("baby_cloud_id")) {
            babyAccount = intent.getParcelableExtra("baby_cloud_id");
        }
        if (babyAccount == null) {
            finish();
        }
    }

    private void initViews() {
        this.titleView = findViewById(R.id.tv_editor_title);

        View closeView = findViewById(R.id.iv_close_editor);
        View okView = findViewById(R.id.tv_editor_right);
        closeView.setOnClickListener(this);
        okView.setOnClickListener(this);

        View errorOkBtn = findViewById(R.id.baby_correct_select_ok);
        errorOkBtn.setOnClickListener(this);

        indicatorOne = findViewById(R.id.baby_correct_indication_1);
        indicatorOne.setOnClickListener(this);
        indicatorTwo = findViewById(R.id.baby_correct_indication_2);
        indicatorTwo.setOnClickListener(this);
        // Selects the first indicator before the pager exists, matching the pager's initial page
        // 0.
        updateIndicator(0);

        initPager();
    }

    private void initPager() {
        viewPager = findViewById(R.id.baby_correct_pager_view);
        FragmentPagerAdapter fpa = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int i) {
                // Each page gets the account under the key that matches its kind, so a fragment
                // can tell a cloud account from a local one by which key is present.
                if (i == 0) {
                    Fragment fragment = new BabyCorrectCloudFragment();
                    Bundle data = new Bundle();
                    if (isCloudAccount()) {
                        data.putParcelable("baby_cloud_id", (BabyCloudAccount) babyAccount);
                    } else {
                        data.putParcelable("baby_id", babyAccount);
                    }
                    fragment.setArguments(data);
                    return fragment;
                } else if (i == 1) {
                    Fragment fragment = new BabyCorrectPortraitFragment();
                    Bundle data = new Bundle();
                    if (isCloudAccount()) {
                        data.putParcelable("baby_cloud_id", (BabyCloudAccount) babyAccount);
                    } else {
                        data.putParcelable("baby_id", babyAccount);
                    }
                    fragment.setArguments(data);
                    return fragment;
                }
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter gives its fragments tags of its own, so the tag is read
                // back here after the fragment is created or reattached; currentFragment depends
                // on it.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                String tag = fragment.getTag();
                if (fragmentTags != null && position >= 0 && position < fragmentTags.length) {
                    fragmentTags[position] = tag;
                }
                return fragment;
            }
        };

        // A limit of 2 keeps both pages alive, so their fragments and recorded tags stay valid
        // while the user switches pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(fpa);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // currentPage is set before refreshCurrentFragment so the lookup finds the newly
                // selected page.
                currentPage = i;
                updateIndicator(i);
                refreshCurrentFragment();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    /**
     * True only for the cloud subtype; it decides which extra key the pages receive.
     */
    private boolean isCloudAccount() {
        return babyAccount != null && babyAccount instanceof BabyCloudAccount;
    }

    /**
     * Positions other than 0 and 1 leave both indicators unchanged.
     */
    private void updateIndicator(int position) {
        if (position == 0) {
            indicatorOne.setSelected(true);
            indicatorTwo.setSelected(false);
        } else if (position == 1) {
            indicatorOne.setSelected(false);
            indicatorTwo.setSelected(true);
        }
    }

    private void refreshCurrentFragment() {
        BaseFragment2 fragment = currentFragment();
        if (fragment == null) {
            return;
        }
        fragment.markContentLoaded();
    }

    @Override
    public void onCountChanged(int count) {

    }

    @Override
    public void onResult(int arg1, int arg2, int arg4) {

    }

    @Override
    public void onTextResult(String s, int i) {
        // Title text that arrives before the title view exists is dropped.
        if (titleView == null) {
            return;
        }
        titleView.setText(s);
    }

    /**
     * A null account adds no extra, so the started activity finds no account and finishes;
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
     */
    public static void launch(Context context, BabyAccount account) {
        Intent intent = new Intent(context, BabyAlbumCorrectActivity.class);
        if (account != null) {
            if (account instanceof BabyCloudAccount) {
                intent.putExtra("baby_cloud_id", (BabyCloudAccount) account);
            } else {
                intent.putExtra("baby_id", account);
            }
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account must be read before initViews, because the pager adapter copies it into each
        // fragment's arguments.
        readAccountFromIntent();
        setContentView(R.layout.activity_baby_album_correct);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_editor:
                finish();
                break;
            // The header confirm and the selection confirm both forward the clicked view to the
            // visible page's onViewBound.
            case R.id.tv_editor_right:
                currentFragment().onViewBound(v);
                break;
            case R.id.baby_correct_indication_1:
                if (viewPager != null) {
                    viewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.baby_correct_indication_2:
                // Reports the tap on the second indicator before switching to that page.
                ReportFacade.addItem(84356);
                if (viewPager != null) {
                    viewPager.setCurrentItem(1, true);
                }
                break;
            case R.id.baby_correct_select_ok:
                currentFragment().onViewBound(v);
                break;
        }
    }
}
