/*
 * Runs a step-by-step picker in which the user assigns detected face clusters to a sequence of
 * relation types passed in the launching intent. onCreate calls parseIntent to build one
 * RelationItem2 per type and a grid list of wrapper copies of the unassigned people, then calls
 * initViews and applyRelation for step 0. Item clicks toggle a person's pinned state in
 * currentSelection. confirmSelection stores that selection in selectedGroups at currentIndex. It
 * then either calls goNext, which slides the grid and drops the already chosen people, or calls
 * saveAndFinish, which hands every step's choices to RelationGroupManager. The busy and animating
 * flags ignore clicks while a step is being confirmed or the slide is running.
 */
package com.tencent.gallerymanager.ui.main.relations;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.relations.groups.ClusterHolder;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.view.RelationChooseAdapter;
import com.tencent.gallerymanager.ui.main.relations.view.StepView;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class RelationChooseActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, ViewClickCallback {
    /**
     * Intent extra keys, written by startList and read back by parseIntent.
     */
    private static final String RELATION_TYPE_LIST = "K_R_T_L";
    private static final String IS_AUTO = "K_R_I_A";
    /**
     * Length in milliseconds of both the outgoing and incoming slide in animateSwitch.
     */
    private static final int MAIN_DURATION = 300;

    /**
     * parseIntent fills previewPersons with the first this-many entries only when displayPersons
     * has more than this many.
     */
    private static final int MAX_PREVIEW_COUNT = 3;

    /**
     * Set from the IS_AUTO extra. It hides the step view and the left button, skips the exit
     * dialog and changes which report events are added.
     */
    private boolean autoMode = false;
    private ImageView snapshotView;
    private RecyclerView recyclerView;
    private RelativeLayout bottomLayout;
    private StepView stepView;
    private RelationChooseAdapter adapter;
    private NCGridLayoutManager gridLayoutManager;
    /**
     * One entry per requested type, in intent order; each index lines up with the same index in
     * selectedGroups.
     */
    private ArrayList<RelationItem2> relations;
    private int currentIndex = 0;
    private RelationItem2 currentRelation;
    /**
     * Confirmed choices per step, created in onCreate with the same size as relations; goPrevious
     * empties the group of the step it returns to.
     */
    private ArrayList<HashSet<ClusterHolder>> selectedGroups;
    /**
     * Holds unconfirmed toggles for the step on screen; applyRelation and confirmSelection both
     * clear it.
     */
    private HashSet<ClusterHolder> currentSelection; // 当前选择的人
    /**
     * Wrappers from RelationGroupManager with flagged clusters removed; saveAndFinish writes the
     * results onto the clusters held here.
     */
    private ArrayList<ClusterHolder> persons;
    /**
     * The grid's data: new wrappers built from persons that have a cover path. goNext removes
     * confirmed people from it and goPrevious adds them back.
     */
    private ArrayList<ClusterHolder> displayPersons;
    private ArrayList<ClusterHolder> previewPersons;
    private TextView leftButton;
    private TextView rightButton;
    private TextView confirmButton;
    private TextView subTitle;
    private TextView stepText;
    private TextView mainTitle;
    private View moreView;
    /**
     * Last value passed to updateButtons; onClick reads it: 1 Next, 2 OK, 3 begin test, 0 no
     * right-hand button.
     */
    private int buttonState;
    /**
     * Set when a pick auto-confirms a single-choice step, so further item clicks are ignored until
     * applyRelation clears it.
     */
    private boolean busy = false;
    /**
     * True from the start to the end of the outgoing slide; right, left and item clicks are
     * ignored meanwhile.
     */
    private boolean animating = false;

    /**
     * Wraps one type in a list and always starts in auto mode.
     */
    public static void startSingle(Activity activity, int type) {
        ArrayList<Integer> list = new ArrayList<>(1);
        list.add(type);
        startList(activity, list, true);
    }

    /**
     * Any exception thrown while starting the activity is printed and swallowed, so the caller
     * gets no signal of failure.
     */
    public static void startList(Activity activity, ArrayList<Integer> relations, boolean auto) {
        try {
            Intent intent = new Intent(activity, RelationChooseActivity.class);
            intent.putIntegerArrayListExtra(RELATION_TYPE_LIST, relations);
            intent.putExtra(IS_AUTO, auto);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLeftVisible(boolean visible) {
        leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows at most one of the two right-hand views: Next on rightButton, or OK or begin test on
     * confirmButton. An unknown state changes no visibility but is still stored in buttonState.
     */
    private void updateButtons(int state) {
        buttonState = state;
        switch (state) {
            case 1:// NEXT
                rightButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                rightButton.setText(R.string.next);
                break;
            case 2:// OK
                rightButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(R.string.select_ok);
                break;
            case 3:// BEGIN TEST
                rightButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(R.string.begin_test);
                break;
            case 0:// empty
                rightButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * With a single relation this is true from the first step.
     */
    private boolean isLastStep() {
        return currentIndex >= (relations.size() - 1);
    }

    /**
     * Chooses a comparator by relation type, sorts displayPersons in place and then shows the full
     * list. For type 2 the order follows the sortIndex of the person already marked as self.
     * Example: a self cluster with sortIndex 2 gives TypeOneComparator, sortIndex 1 gives
     * TypeTwoComparator, and none found gives PinnedScoreComparator.
     */
    private void sortPersons() {
        switch (currentRelation.type) {
            case 3:
                Collections.sort(displayPersons, new ClusterHolder.TypeOneComparator());
                break;
            case 2:
                int preType = 0;
                if (autoMode) {
                    // Auto mode has no earlier self step on screen, so the stored clusters of type
                    // 1 are read from the manager instead.
                    ArrayList<ClusterItem> selfCluster = RelationGroupManager.getInstance().getClustersOfType(1);
                    if (!CollectionUtils.isCollectionEmpty(selfCluster)) {
                        for (ClusterItem sc : selfCluster) {
                            if (sc == null) {
                                continue;
                            }

                            if (sc.sortIndex == 2 || sc.sortIndex == 1) {
                                preType = sc.sortIndex;
                                break;
                            }
                        }
                    }
                } else {
                    // Looks for the step of type 1 in this run; if there is none, or its group is
                    // still empty, preType stays 0 and the pinned-score order is used.
                    int selfIndex = -1;
                    for (int i = 0; i < relations.size(); i++) {
                        RelationItem2 item = relations.get(i);
                        if (item.type == 1) {
                            selfIndex = i;
                            break;
                        }
                    }
                    if (selfIndex != -1) {
                        final HashSet<ClusterHolder> holders = selectedGroups.get(selfIndex);
                        if (!CollectionUtils.isCollectionEmpty(holders)) {
                            for (ClusterHolder holder : holders) {
                                if (holder == null || holder.cluster == null) {
                                    continue;
                                }

                                if (holder.cluster.sortIndex == 2 || holder.cluster.sortIndex == 1) {
                                    preType = holder.cluster.sortIndex;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (preType == 2) {
                    Collections.sort(displayPersons, new ClusterHolder.TypeOneComparator());
                } else if (preType == 1) {
                    Collections.sort(displayPersons, new ClusterHolder.TypeTwoComparator());
                } else {
                    Collections.sort(displayPersons, new ClusterHolder.PinnedScoreComparator());
                }
                break;
            case 4:
                Collections.sort(displayPersons, new ClusterHolder.TypeTwoComparator());
                break;
            case 5:
                Collections.sort(displayPersons, new ClusterHolder.TypeThreeComparator());
                break;
            default:
                Collections.sort(displayPersons, new ClusterHolder.PinnedScoreComparator());
                break;
        }

        updateList(true);
    }

    /**
     * Builds a map from relation type to chosen clusters. Each chosen wrapper is matched in
     * persons by indexOf, and the flag and updateTime set while picking are copied onto that
     * cluster. If a type appears at two steps, HashMap.put lets the later step's set replace the
     * earlier one.
     */
    private void saveAndFinish() {
        final HashMap<Integer, HashSet<ClusterItem>> data = new HashMap<>();
        for (int i = 0; i < selectedGroups.size(); i++) {
            final int type = relations.get(i).type;
            final HashSet<ClusterHolder> holders = selectedGroups.get(i);
            HashSet<ClusterItem> results = new HashSet<>();
            for (ClusterHolder holder : holders) {
                int index = persons.indexOf(holder);
                int flag = holder.cluster.flag;
                long updateTime = holder.cluster.updateTime;
                ClusterItem item = persons.get(index).cluster;
                item.flag = flag;
                item.updateTime = updateTime;
                results.add(item);
            }
            // A report event is only added for steps where at least one person was chosen.
            if (!CollectionUtils.isCollectionEmpty(holders)) {
                if (autoMode) {
                    ReportFacade.addItem(82226);
                } else {
                    reportEvent(type);
                }
            }
            // Empty sets are still put, so every requested type appears in the map passed to
            // saveClusters.
            data.put(type, results);
        }

        RelationGroupManager.getInstance().saveClusters(data, autoMode);
        if (autoMode) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * Maps types 1 to 6 to one event each; any other type adds nothing.
     */
    private void reportEvent(int type) {
        switch (type) {
            case 1:
                ReportFacade.addItem(82215);
                break;
            case 2:
                ReportFacade.addItem(82216);
                break;
            case 3:
                ReportFacade.addItem(82217);
                break;
            case 4:
                ReportFacade.addItem(82218);
                break;
            case 5:
                ReportFacade.addItem(82219);
                break;
            case 6:
                ReportFacade.addItem(82220);
                break;
        }
    }

    /**
     * Copies the grid's current drawing cache into snapshotView, then slides that snapshot out
     * while the grid slides in from the opposite side. Example with a 1080-pixel screen going
     * forward: the snapshot moves from 0 to -1080 and the grid enters from 1080 to 0, both over
     * 300 ms.
     */
    private void animateSwitch(boolean isNext) {
        recyclerView.buildDrawingCache();
        // The snapshot is taken before applyRelation runs, so it still shows the previous step's
        // people.
        final Bitmap bitmap = Bitmap.createBitmap(recyclerView.getDrawingCache());
        recyclerView.destroyDrawingCache();
        snapshotView.setImageBitmap(bitmap);
        int outX = (isNext ? -1 : 1) * ScreenUtils.getScreenWidth(this);
        int inX = (isNext ? 1 : -1) * ScreenUtils.getScreenWidth(this);
        Animation out = new TranslateAnimation(0, outX, 0, 0);
        Animation in = new TranslateAnimation(inX, 0, 0, 0);
        out.setDuration(MAIN_DURATION);
        in.setDuration(MAIN_DURATION);
        out.setInterpolator(new DecelerateInterpolator(2));
        in.setInterpolator(new DecelerateInterpolator(2));
        snapshotView.startAnimation(out);
        recyclerView.startAnimation(in);

        // The grid is refilled for currentRelation only when the outgoing slide starts, so goNext
        // and goPrevious can change displayPersons first.
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                snapshotView.setVisibility(View.VISIBLE);
                applyRelation(currentRelation);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                snapshotView.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * An empty currentSelection leaves the step's stored group as it was instead of clearing it,
     * then the flow either saves on the last step or moves on.
     */
    private void confirmSelection() {
        if (!CollectionUtils.isCollectionEmpty(currentSelection)) {
            selectedGroups.get(currentIndex).clear();
            selectedGroups.get(currentIndex).addAll(currentSelection);
        }
        currentSelection.clear();
        if (isLastStep()) {
            saveAndFinish();
        } else {
            goNext();
        }
    }

    /**
     * The group is read before currentIndex moves, so the people removed are the ones confirmed on
     * the step being left. Later steps therefore cannot pick them again.
     */
    private void goNext() {
        final HashSet<ClusterHolder> selectedGroup = selectedGroups.get(currentIndex);
        currentIndex++;
        currentRelation = relations.get(currentIndex);
        animateSwitch(true); // to Left
        if (!CollectionUtils.isCollectionEmpty(selectedGroup)) {
            displayPersons.removeAll(selectedGroup);
        }
        // Example: with two people, both picked on the first step, nothing is left to show and the
        // choices are saved at once.
        if (CollectionUtils.isCollectionEmpty(displayPersons)) {
            saveAndFinish();
        }
    }

    /**
     * Only reachable from the left button, which applyRelation hides at index 0. The earlier
     * step's people return to the grid and its group is emptied, so that step has to be chosen
     * again.
     */
    private void goPrevious() {
        currentIndex--;
        currentRelation = relations.get(currentIndex);
        final HashSet<ClusterHolder> selectedGroup = selectedGroups.get(currentIndex);
        animateSwitch(false);
        if (!CollectionUtils.isCollectionEmpty(selectedGroup)) {
            displayPersons.addAll(selectedGroup);
            selectedGroup.clear();
        }
    }


    /**
     * Returns false, after calling finish, when the intent or its type list is missing or empty,
     * or when no usable person remains at any filtering stage; the last three cases also show a
     * toast.
     */
    private boolean parseIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return false;
        }

        ArrayList<Integer> relationTypes = null;
        try {
            relationTypes = intent.getIntegerArrayListExtra(RELATION_TYPE_LIST);
            autoMode = intent.getBooleanExtra(IS_AUTO, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CollectionUtils.isCollectionEmpty(relationTypes)) {
            finish();
            return false;
        }
        relations = new ArrayList<>(relationTypes.size());
        for (int i = 0; i < relationTypes.size(); i++) {
            int type = relationTypes.get(i);
            relations.add(createRelation(i, type));
        }
        persons = RelationGroupManager.getInstance().getClusterWrappers();
        if (CollectionUtils.isCollectionEmpty(persons)) {
            ToastUtils.showBottomTipByRes(R.string.no_person_capture_first, ToastUtils.TipType.TYPE_ORANGE);
            finish();
            return false;
        }

        // onItemClick sets flag to a relation type when a person is picked, so a nonzero flag
        // drops people who were already assigned. Null holders are skipped here and stay in the
        // list.
        Iterator<ClusterHolder> it = persons.iterator();
        while (it.hasNext()) {
            ClusterHolder holder = it.next();
            if (holder == null || holder.cluster == null) {
                continue;
            }

            if (holder.cluster.flag != 0) {
                it.remove();
            }
        }

        if (CollectionUtils.isCollectionEmpty(persons)) {
            ToastUtils.showBottomTipByRes(R.string.no_person_capture_first, ToastUtils.TipType.TYPE_ORANGE);
            finish();
            return false;
        }

        // The grid works on new wrappers with pinned reset; saveAndFinish later writes their flag
        // and updateTime back onto the clusters in persons.
        displayPersons = new ArrayList<>();
        for (ClusterHolder holder : persons) {
            if (holder == null || holder.cluster == null || TextUtils.isEmpty(holder.cluster.coverPath)) {
                continue;
            }

            ClusterHolder holder2 = new ClusterHolder();
            holder2.cluster = ClusterItem.copy(holder.cluster);
            holder2.pinned = false;
            displayPersons.add(holder2);
        }

        if (CollectionUtils.isCollectionEmpty(displayPersons)) {
            ToastUtils.showBottomTipByRes(R.string.no_person_capture_first, ToastUtils.TipType.TYPE_ORANGE);
            finish();
            return false;
        }

        // With three people or fewer, previewPersons is never built.
        if (displayPersons.size() > MAX_PREVIEW_COUNT) {
            previewPersons = new ArrayList<>();
            for (int i = 0; i < MAX_PREVIEW_COUNT; i++) {
                previewPersons.add(displayPersons.get(i));
            }
        }


        return true;
    }

    /**
     * Must run after parseIntent, since the step view is sized from relations and the adapter
     * starts on displayPersons.
     */
    private void initViews() {
        stepText = findViewById(R.id.tv_step);
        mainTitle = findViewById(R.id.tv_main);
        subTitle = findViewById(R.id.tv_sub);
        leftButton = findViewById(R.id.tv_left);
        rightButton = findViewById(R.id.tv_right);
        confirmButton = findViewById(R.id.tv_right_2);
        bottomLayout = findViewById(R.id.rl_bottom);
        snapshotView = findViewById(R.id.iv_snapshot);

        // The step indicator exists only outside auto mode; applyRelation checks it for null.
        if (!autoMode) {
            stepView = new StepView(this);
            stepView.setTotalStep(relations.size());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);// 这里是作为参数传进addRule的效果和在xml里设置的一样
            bottomLayout.addView(stepView, params);
        }

        moreView = findViewById(R.id.rl_more);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        moreView.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        GlideImageLoader<ClusterHolder> imageLoader = new GlideImageLoader<>(this);
        adapter = new RelationChooseAdapter(imageLoader, this);
        gridLayoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getColumnCount());
        gridLayoutManager.setModuleName("relation_choose");
        // Every cell spans one column; the column count comes from ThumbLayoutConfig.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(this).getSpacing(), false));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // No item animator, so the notifyItemChanged after each toggle redraws the cell without an
        // animation.
        recyclerView.setItemAnimator(null);
        // animateSwitch reads the grid's drawing cache to build its snapshot.
        recyclerView.setDrawingCacheEnabled(true);

        adapter.setItems(displayPersons);
    }

    /**
     * @return true表示超出限制
     */
    private boolean checkSelectLimit() {
        // Runs before a new pin is added, so selectCount excludes it: type 5 allows 4 people,
        // every other type allows 9. Example: with 4 people already picked for type 5, a fifth
        // pick shows the tip and is refused.
        int selectCount = currentSelection.size();
        if (currentRelation.type == 5) {
            if (selectCount >= 4) {
                ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.only_4_baby_at_most), ToastUtils.TipType.TYPE_ORANGE);
                return true;
            }
        } else if (selectCount >= 9) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.only_9_friend_at_most), ToastUtils.TipType.TYPE_ORANGE);
            return true;

        }
        return false;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Auto mode finishes at once. Otherwise a non-cancelable dialog either stays on the page or
     * finishes without saving anything.
     */
    private void showExitDialog() {
        if(autoMode){
            finish();
            return;
        }
        DialogParams params = new DialogParams(this);
        params.cancelable = false;
        params.title = GalleryActionUtils.getStringRes(R.string.exit_test_ask);
        params.message = GalleryActionUtils.getStringRes(R.string.exit_test_tip);
        params.negativeText = GalleryActionUtils.getStringRes(R.string.continu_test);
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        params.positiveText = GalleryActionUtils.getStringRes(R.string.exit_test);
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RelationChooseActivity.this.finish();
            }
        };

        ButtonDialog dialog = new ButtonDialog(this, params);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_2:
            case R.id.tv_right:
                if (!animating) {
                    if (buttonState == 3 || buttonState == 2) {
                        confirmSelection();
                    } else if (buttonState == 1) {
                        goNext();
                    }
                }
                break;
            case R.id.tv_left:
                if (!animating) {
                    goPrevious();
                }
                break;
            case R.id.iv_back:
                showExitDialog();
                break;
            case R.id.rl_more:
                updateList(true);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (busy || animating) {
            return;
        }
        ClusterHolder holder = displayPersons.get(position);
        // The limit is only checked for a new pick; unpicking is always allowed.
        if (!holder.pinned && checkSelectLimit()) {
            return;
        }

        holder.pinned = !holder.pinned;
        adapter.notifyItemChanged(position);
        if (holder.pinned) { // 选中后
            // The relation type is recorded on the displayed person's cluster so saveAndFinish can
            // persist it.
            holder.cluster.flag = currentRelation.type;
            holder.cluster.updateTime = System.currentTimeMillis();
            currentSelection.add(holder);
            boolean isAllSelect = currentSelection.size() == displayPersons.size();
            // 不是最后一步
            if (!isLastStep()) {
                // If every shown person is now picked, the begin test label appears; otherwise OK.
                // On the last step the label set by applyRelation stays.
                updateButtons(isAllSelect ? 3 : 2);
            }
        } else {
            holder.cluster.flag = 0;
            currentSelection.remove(holder);
            if (!isLastStep()) {
                // Back to Next once nothing is picked, otherwise OK.
                updateButtons(CollectionUtils.isCollectionEmpty(currentSelection) ? 1 : 2);
            }
        }
        // For types 1 to 4 the first pick confirms the step straight away; busy stays set until
        // applyRelation for the next step clears it.
        if (currentRelation.needStep && holder.pinned) {
            busy = true;
            confirmSelection();
        }

    }

    /**
     * isAll true shows every person and hides the more view; false would show the short preview
     * list with the more view.
     */
    private void updateList(boolean isAll) {
        moreView.setVisibility(isAll ? View.GONE : View.VISIBLE);
        adapter.setItems(isAll ? displayPersons : previewPersons);
        adapter.notifyDataSetChanged();
    }

    /**
     * Types 1 to 4 advance on the first pick, and only type 1 is single-choice; types 5 and 6
     * allow several picks with an explicit confirm. Unknown types get empty titles.
     */
    private RelationItem2 createRelation(int pos, int type) {
        RelationItem2 item = new RelationItem2();
        item.multiple = type != 1;// 本人不多选
        item.type = type;
        item.needStep = type == 1 || type == 2
                || type == 3 || type == 4; // 可选一个直接进下一步
        switch (type) {
            case 1:
                item.title = GalleryActionUtils.fromHtmlRes(R.string.main_title_self);
                item.subTitle = GalleryActionUtils.getStringRes(R.string.sub_title_me);
                item.multiple = false;
                break;
            case 2:
                item.title = GalleryActionUtils.fromHtmlRes(R.string.main_title_lover);
                item.subTitle = GalleryActionUtils.getStringRes(R.string.sub_title_lover);
                break;
            case 4:
                item.title = GalleryActionUtils.fromHtmlRes(R.string.main_title_mom);
                item.subTitle = GalleryActionUtils.getStringRes(R.string.sub_title_mum);
                break;
            case 3:
                item.title = GalleryActionUtils.fromHtmlRes(R.string.main_title_dad);
                item.subTitle = GalleryActionUtils.getStringRes(R.string.sub_title_parent);
                break;
            case 5:
                item.title = GalleryActionUtils.fromHtmlRes(R.string.main_title_baby);
                item.subTitle = GalleryActionUtils.getStringRes(R.string.sub_title_baby);
                break;
            case 6:
                item.title = GalleryActionUtils.fromHtmlRes(R.string.main_title_friend);
                item.subTitle = GalleryActionUtils.getStringRes(R.string.sub_title_friend);
                break;
            default:
                item.title = "";
                item.subTitle = "";
                break;
        }
        return item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_choose);
        if (!parseIntent()) {
            return;
        }

        initViews();


        // selectedGroups and currentSelection must exist before applyRelation, because sortPersons
        // and the final clear read them.
        selectedGroups = new ArrayList<>(relations.size());
        for (int i = 0; i < relations.size(); i++) {
            selectedGroups.add(new HashSet<ClusterHolder>());
        }

        currentSelection = new HashSet<>();

        currentIndex = 0;
        currentRelation = relations.get(0);
        applyRelation(currentRelation);
        if (!autoMode) {
            ReportFacade.addItem(82213);
        }
    }

    /**
     * Runs for step 0 and at the start of each slide. It sorts and refreshes the grid, unpins
     * everyone, sets the titles and picks the buttons. Example outside auto mode with types 1, 5,
     * 6: step one shows no right button because one pick advances, step two shows Next, and the
     * last step shows begin test.
     */
    private void applyRelation(RelationItem2 relation) {
        sortPersons();
        for (ClusterHolder item : displayPersons) {
            item.pinned = false;
        }
        mainTitle.setText(relation.title);
        subTitle.setText(relation.subTitle);
        if(stepView!=null) {
            stepView.setStep(currentIndex);
        }
        if (autoMode) {
            // In auto mode a single-pick type shows no button because the pick itself confirms;
            // other types show OK.
            updateButtons(currentRelation.needStep ? 0 : 2); // 0为空，2为确定
            setLeftVisible(false);
        } else {
            stepText.setText("Step " + (currentIndex + 1));
            if (isLastStep()) {
                updateButtons(3); // 开始猜
            } else if (!relation.needStep) {
                updateButtons(1); // 下一步
            } else if (!relation.multiple) {// 某一步单选 且不是最后一步
                updateButtons(0); // 空
            } else {
                updateButtons(1);
            }
            setLeftVisible(currentIndex != 0);
        }
        // Re-enables item clicks after an auto-confirmed pick and drops any toggles from the
        // previous step.
        busy = false;
        currentSelection.clear();
    }


    /**
     * Per-step settings built by createRelation: titles shown on screen, whether several people
     * may be chosen, and whether one pick moves straight on.
     */
    public static class RelationItem2 {
        public int type;
        public CharSequence title;
        public String subTitle;
        public boolean multiple = false;
        public boolean needStep = false;
    }

}
