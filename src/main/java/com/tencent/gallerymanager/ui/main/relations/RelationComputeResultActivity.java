/*
 * Shows the results of face-relation comparisons as swipeable cards and lets the user share them
 * as images. onCreate calls initViews, which wires the pager and buttons and then calls
 * refreshRelations. When the "R_C_N_U_F_N" preference is true (its default), a pool thread
 * recomputes similarity and age values for the groups from RelationGroupManager and saves them to
 * the JSON cache; back on the main thread, loadRelationPages rebuilds cards from that cache.
 * Otherwise cards are built from the cache at once. The loaded flag links the loading dialog to
 * the page, and shareResults renders every card's share view to a JPEG file.
 */
package com.tencent.gallerymanager.ui.main.relations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.relations.face2.BaseCard;
import com.tencent.gallerymanager.ui.main.relations.face2.ChildCard;
import com.tencent.gallerymanager.ui.main.relations.face2.FiveFaceCard;
import com.tencent.gallerymanager.ui.main.relations.face2.ParentsCard;
import com.tencent.gallerymanager.ui.main.relations.face2.PieChartCard;
import com.tencent.gallerymanager.ui.main.relations.face2.TwoFaceCard;
import com.tencent.gallerymanager.ui.main.relations.groups.CompetitionGroup;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationReporter;
import com.tencent.gallerymanager.ui.main.yearreport.YearReportShareActivity;
import com.tencent.gallerymanager.ui.view.ControlScrollViewPager;
import com.tencent.gallerymanager.ui.view.SuperViewPagerIndicator;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.event2.TipEvent;
import com.tencent.gallerymanager.wechat.ShareFileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class RelationComputeResultActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private ControlScrollViewPager viewPager;
    private SuperViewPagerIndicator indicator;
    /**
     * Cards in display order; the pager adapter indexes this list by page position, and
     * shareResults walks it.
     */
    private ArrayList<BaseCard> relationPages;
    private ResultPagerAdapter pagerAdapter;
    /**
     * Set to true only at the end of loadRelationPages; onLoadingDismissed reads it to decide
     * whether there is anything to show.
     */
    private boolean loaded = false;
    private View backButton;
    private View shareButton;

    /**
     * The from value travels as the "key_from" extra; any exception from starting the activity is
     * printed and swallowed, so a failed launch does nothing visible.
     */
    public static void launch(Context context, int from) {
        try {
            Intent intent = new Intent(context, RelationComputeResultActivity.class);
            intent.putExtra("key_from", from);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If loading ends, for example because the user cancels the cancelable dialog, before
     * loadRelationPages has run, no cards exist and the page closes.
     */
    @Override
    protected void onLoadingDismissed() {
        super.onLoadingDismissed();
        if (!loaded) {
            finish();
        }
    }

    private void closePage() {
        finish();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closePage();

    }

    /**
     * Builds cards from the cached JSON, not from in-memory groups, so the background path must
     * save the cache before this runs. It needs viewPager, pagerAdapter and indicator from
     * initViews, and must run on the main thread.
     */
    private void loadRelationPages() {
        if (relationPages == null) {
            relationPages = new ArrayList<>(5);
        }
        // Stays 0 when there is no intent or no "key_from" extra.
        int from = 0;
        if (getIntent() != null) {
            try {
                from = getIntent().getIntExtra("key_from", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Opening from source 66 clears the "R_C_N_C" preference.
            if (from == 66) {
                PrefStore.getInstance().putBoolean("R_C_N_C", false);
            }
        }


        // A null or empty group list adds no cards, but the pager is still sized to 0 and loaded
        // is still set.
        ArrayList<CompetitionGroup> groups = CompetitionGroup.parseGroups(CompetitionGroup.loadCache());
        if (groups != null && groups.size() > 0) {

            // Group type picks the card: 1 pie chart, 2 two faces, 3 child, 4 parents, 5 five
            // faces. A card is kept only when its prepare or loadFaces returns true, and other
            // types are skipped.
            for (CompetitionGroup group : groups) {
                if (group.type == 1) {
                    PieChartCard card = new PieChartCard(group);
                    boolean prepare = card.prepare();
                    if (prepare) {
                        relationPages.add(card);
                    }
                } else if (group.type == 2) {
                    TwoFaceCard card = new TwoFaceCard(group);
                    boolean prepare = card.loadFaces();
                    if (prepare) {
                        relationPages.add(card);
                    }
                } else if (group.type == 3) {
                    ChildCard childCard = new ChildCard(group);
                    boolean prepare = childCard.prepare();
                    if (prepare) {
                        relationPages.add(childCard);
                    }
                } else if (group.type == 4) {
                    ParentsCard card = new ParentsCard(group);
                    boolean prepare = card.prepare();
                    if (prepare) {
                        relationPages.add(card);
                    }
                } else if (group.type == 5) {
                    FiveFaceCard card = new FiveFaceCard(group);
                    boolean prepare = card.loadFaces();
                    if (prepare) {
                        relationPages.add(card);
                    }
                }
            }
        }

        if (relationPages.size() > 0) {
            // ByTimeComparator orders cards by ascending getTime.
            Collections.sort(relationPages, new ByTimeComparator());
        }
        relationPages.trimToSize();
        // With the limit equal to the card count, the pager keeps every card's view instantiated
        // rather than destroying ones far from the current page.
        viewPager.setOffscreenPageLimit(relationPages.size());
        // The adapter does not read relationPages for its count, so this must be set before
        // notifyDataSetChanged or the pager keeps the old page count.
        pagerAdapter.setCount(relationPages.size());
        indicator.bindViewPager(viewPager, relationPages.size());
        loaded = true;
    }


    private void initViews() {
        // The adapter is attached before refreshRelations so pages can appear once the count is
        // set and the data change is notified.
        pagerAdapter = new ResultPagerAdapter(RelationComputeResultActivity.this);
        viewPager = findViewById(R.id.view_pager);
        backButton = findViewById(R.id.btn_back);
        indicator = findViewById(R.id.indicator_circle_line);
        shareButton = findViewById(R.id.tv_share);
        shareButton.setOnClickListener(RelationComputeResultActivity.this);
        backButton.setOnClickListener(RelationComputeResultActivity.this);
        viewPager.setAdapter(pagerAdapter);
        refreshRelations();
    }

    /**
     * Chooses between recomputing in the background and showing the cached groups directly.
     */
    private void refreshRelations() {
        if (PrefStore.getInstance().getBoolean("R_C_N_U_F_N", true)) {
            // The dialog is cancelable; cancelling it goes through onLoadingDismissed, which
            // closes the page while loaded is false.
            showCancelableLoading("", true);
            // Recompute the face similarity and age values in the background before showing the cards
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<CompetitionGroup> groups = RelationGroupManager.getInstance().getRelationGroups();
                    // With no groups there is nothing to compute or show, so the loading dialog is
                    // dismissed and the page finished on the main thread.
                    if (CollectionUtils.isCollectionEmpty(groups)) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                finish();
                            }
                        });
                        return;
                    }

                    // Each branch looks items up by role id, derives face paths with getLabelPath,
                    // and writes the computed number into the items' value fields. An item is left
                    // unchanged when a needed path is empty.
                    for (CompetitionGroup group : groups) {
                        if (group.type == 2) {
                            ArrayList<CompetitionGroup.CompetitionItem> items = group.items;
                            // Ids 1 and 2 are the two faces compared; both items receive the same
                            // similarity score.
                            CompetitionGroup.CompetitionItem itemLeft = RelationReporter.findRelationById(items, 1);
                            CompetitionGroup.CompetitionItem itemRight = RelationReporter.findRelationById(items, 2);
                            String pathMale = null;
                            String pathFemale = null;

                            if (itemLeft != null) {
                                pathMale = RelationReporter.getLabelPath(itemLeft.personLabel, 1);
                            }
                            if (itemRight != null) {
                                pathFemale = RelationReporter.getLabelPath(itemRight.personLabel, 2);
                            }

                            // pathMale and pathFemale are only set when their item was found, so a
                            // non-empty path also means the item is non-null here.
                            if (!TextUtils.isEmpty(pathMale) && !TextUtils.isEmpty(pathFemale)) {
                                int value = RelationReporter.getFaceSimilarRateFromPath(pathMale, pathFemale);
                                itemLeft.value = value;
                                itemRight.value = value;
                            }

                        } else if (group.type == 5) {
                            // Only items whose statusType is 6, 7 or 1 get a face age; statusType
                            // is also passed as the second getLabelPath argument.
                            ArrayList<CompetitionGroup.CompetitionItem> items = group.items;
                            String pathBaby;
                            for (CompetitionGroup.CompetitionItem data : items) {
                                if (data.statusType == 6
                                        || data.statusType == 7
                                        || data.statusType == 1) {
                                    pathBaby = RelationReporter.getLabelPath(data.personLabel, data.statusType);
                                    int faceAge = RelationReporter.getFaceAgeFromPath(pathBaby);
                                    data.value = faceAge;
                                    String format = "COMPETITION_TYPE_BABY_FACE getFaceAge  data.mValue= " + faceAge;
                                }
                            }

                        } else if (group.type == 3) {
                            // Ids 1 and 2 are compared against id 5: each of the two items gets
                            // its own similarity to that third face, and all three paths must be
                            // present.
                            ArrayList<CompetitionGroup.CompetitionItem> items = group.items;
                            CompetitionGroup.CompetitionItem itemLeft = RelationReporter.findRelationById(items, 1);
                            CompetitionGroup.CompetitionItem itemRight = RelationReporter.findRelationById(items, 2);
                            CompetitionGroup.CompetitionItem itemCenter = RelationReporter.findRelationById(items, 5);

                            String pathMale = null;
                            String pathFemale = null;
                            String pathChild = null;


                            if (itemLeft != null) {
                                pathMale = RelationReporter.getLabelPath(itemLeft.personLabel, 1);
                            }
                            if (itemRight != null) {
                                pathFemale = RelationReporter.getLabelPath(itemRight.personLabel, 2);
                            }
                            if (itemCenter != null) {
                                pathChild = RelationReporter.getLabelPath(itemCenter.personLabel, 5);
                            }

                            if (!TextUtils.isEmpty(pathMale) && !TextUtils.isEmpty(pathFemale) && !TextUtils.isEmpty(pathChild)) {
                                int valueMale = RelationReporter.getFaceSimilarRateFromPath(pathMale, pathChild);
                                itemLeft.value = valueMale;
                                int valueFemale = RelationReporter.getFaceSimilarRateFromPath(pathFemale, pathChild);
                                itemRight.value = valueFemale;
                            }

                        } else if (group.type == 4) {
                            // Id 1 is compared separately with ids 3 and 4, so one side can be
                            // updated while the other keeps its old value.
                            ArrayList<CompetitionGroup.CompetitionItem> items = group.items;
                            CompetitionGroup.CompetitionItem itemCenter = RelationReporter.findRelationById(items, 1);
                            CompetitionGroup.CompetitionItem itemLeft = RelationReporter.findRelationById(items, 3);
                            CompetitionGroup.CompetitionItem itemRight = RelationReporter.findRelationById(items, 4);

                            String pathMale = null;
                            String pathDad = null;
                            String pathMom = null;


                            if (itemCenter != null) {
                                pathMale = RelationReporter.getLabelPath(itemCenter.personLabel, 1);
                            }
                            if (itemLeft != null) {
                                pathDad = RelationReporter.getLabelPath(itemLeft.personLabel, 3);
                            }
                            if (itemRight != null) {
                                pathMom = RelationReporter.getLabelPath(itemRight.personLabel, 4);
                            }

                            if (!TextUtils.isEmpty(pathMale) && !TextUtils.isEmpty(pathDad)) {
                                int valueLeft = RelationReporter.getFaceSimilarRateFromPath(pathMale, pathDad);
                                itemLeft.value = valueLeft;
                            }
                            if (!TextUtils.isEmpty(pathMale) && !TextUtils.isEmpty(pathMom)) {
                                int valueRight = RelationReporter.getFaceSimilarRateFromPath(pathMale, pathMom);
                                itemRight.value = valueRight;
                            }

                        }
                    }

                    try {
                        // Saving is required because loadRelationPages reads the cache; on a JSON
                        // error the stack trace is printed and the pages load from whatever the
                        // cache held before.
                        CompetitionGroup.saveCache(CompetitionGroup.toJson(groups));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // If the activity is gone, nothing is shown and neither preference is
                            // cleared, so "R_C_N_U_F_N" stays true and the recompute runs again on
                            // the next visit.
                            if (isActivityAlive()) {
                                // Pages load before the dialog is dismissed, so loaded is already
                                // true if the dismissal reaches onLoadingDismissed and the page is
                                // not closed.
                                loadRelationPages();
                                dismissLoadingDialog();
                                pagerAdapter.notifyDataSetChanged();
                                shareButton.setVisibility(View.VISIBLE);
                                // After a successful recompute, "R_C_N_C_CC" is set, "R_C_N_U_F_N"
                                // is cleared so later visits use the cache, and a TipEvent(1) goes
                                // to EventBus subscribers.
                                PrefStore.getInstance().putBoolean("R_C_N_C_CC", true);
                                PrefStore.getInstance().putBoolean("R_C_N_U_F_N", false);
                                EventBus.getDefault().post(new TipEvent(1));
                            }
                        }
                    });

                }
            });
        } else {
            // Cached path: runs synchronously on the main thread with no loading dialog.
            loadRelationPages();
            pagerAdapter.notifyDataSetChanged();
            shareButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            closePage();
        } else if (id == R.id.tv_share) {
            shareResults();
        }

    }

    /**
     * Draws each card's share view into a bitmap, saves it as a JPEG in the share cache directory,
     * and passes the collected paths to YearReportShareActivity.
     */
    private void shareResults() {
        if (CollectionUtils.isCollectionEmpty(relationPages)) {
            return;
        }
        String shareFileDir = ShareFileUtil.getShareCacheDir(this);
        ArrayList<String> sharePaths = new ArrayList<>(relationPages.size());
        for (BaseCard card : relationPages) {
            View view = card.getShareView();
            if (view == null) {
                continue;
            }

            // The view is measured with UNSPECIFIED specs and laid out at its measured size, so it
            // gets a size even when it is not attached to the window before its drawing cache is
            // built.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();
            Bitmap bitmap = card.getShareView().getDrawingCache();
            if (bitmap == null) {
                continue;
            }
            File targetFile;
            // The name adds a random 0–999 to the current millisecond count; if the clock read
            // 5000 and random gave 0.4213, the file is "relat_comp_5421.jpg". The loop retries
            // until the name is unused.
            do {
                targetFile = new File(shareFileDir, "relat_comp_" + ((int) (Math.random() * 1000) + System.currentTimeMillis()) + ".jpg");
            } while (targetFile.exists());
            ImageUtils.saveBitmap(bitmap, targetFile.getAbsolutePath());
            sharePaths.add(targetFile.getAbsolutePath());
            // Turning the drawing cache off after saving releases the cached bitmap for that view.
            view.setDrawingCacheEnabled(false);
        }

        if (!CollectionUtils.isCollectionEmpty(sharePaths)) {
            // Above 9 images only a toast is shown; all paths are still passed on.
            if (sharePaths.size() > 9) {
                ToastUtils.show(R.string.wechat_share_only_9_per_send, ToastUtils.TipType.TYPE_ORANGE);
            }
        }

        // Launched with source 58 even when no image was produced.
        YearReportShareActivity.launchWithSource(this, sharePaths, 58);

    }

    /**
     * Returns only the sign of rhs minus lhs, so the long difference is never cast to int. With
     * lhs time 200 and rhs 100, diff is -100 and the result 1 puts lhs after rhs, giving ascending
     * time order.
     */
    public static class ByTimeComparator implements Comparator<BaseCard>, Serializable {
        @Override
        public int compare(BaseCard lhs, BaseCard rhs) {
            long diff = rhs.getTime() - lhs.getTime();
            if (diff < 0) {
                return 1;
            } else if (diff > 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_compute_result);

        initViews();
        ReportFacade.report(82221);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pages are the result views held by each card. The page count is set only through setCount,
     * and the Context argument is not stored.
     */
    class ResultPagerAdapter extends PagerAdapter {
        int count;

        public void setCount(int count) {
            this.count = count;
        }

        public ResultPagerAdapter(Context context) {
        }

        /**
         * Removes the card's result view only when the position is still inside relationPages.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (relationPages != null && relationPages.size() > position) {
                container.removeView(relationPages.get(position).getResultView());
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Adds the card's own result view and returns it as the page key; a position outside the
         * list or a null view returns null and adds nothing.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (relationPages != null && relationPages.size() > position) {
                LinearLayout view = (LinearLayout) relationPages.get(position).getResultView();
                if (view != null) {
                    // Pages are wrap-content wide and fill the pager's height.
                    container.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    return view;
                }
            }
            return null;

        }

        /**
         * POSITION_NONE makes the pager treat every existing page as stale, so
         * notifyDataSetChanged destroys and re-instantiates them all.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * The key returned from instantiateItem is the view itself, so identity comparison is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
