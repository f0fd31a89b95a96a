/*
 * Shows the relationship screen as either an introduction card, when RelationGroupManager reports
 * no clusters of the relation types, or a grid list whose head row holds seven family-tree slots.
 * showRelationList fills the tree slots from the levels array and builds the list rows, then hands
 * both lists to FamilyTreeAdapter. Clicks come back through onItemClick and end in
 * openRelationDetail, which opens a chooser for empty placeholder slots and the cluster detail
 * screen for filled ones. EventBus is registered once the views exist and unregistered when they
 * are destroyed. Face cluster events rebuild the screen or start a relation photo backup, while
 * the switch and titled code events toggle photo auto backup.
 */
package com.tencent.gallerymanager.ui.main.relations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.autobackup.AutoBackupManager;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.event2.FaceClusterEvent;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.classification.FaceClusterDetailActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.relations.groups.CountedCluster;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;
import com.tencent.gallerymanager.ui.main.relations.face.RelationCardController;
import com.tencent.gallerymanager.ui.main.relations.view.FamilyTreeAdapter;
import com.tencent.gallerymanager.ui.main.relations.view.RelationItemDecoration;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关系界面
 */
public class RelationshipFragment extends BaseFragment2 implements ViewClickCallback, View.OnClickListener {

    private static final String TAG = RelationshipFragment.class.getSimpleName();

    // 所有关系类型
    private int[] levels = {1, 2, 3, 4, 5, 5, 5};

    private View autoBackupBar;
    private RecyclerView recyclerView;
    private NCGridLayoutManager layoutManager;
    private FamilyTreeAdapter adapter;
    /**
     * Here count marks the row kind rather than a quantity: 1 is the top tip, 3 the add-more row
     * and 2 a cluster row, and the span lookup depends on these values.
     */
    private ArrayList<CountedCluster> listItems;
    /**
     * Always rebuilt to seven entries, index-aligned with levels.
     */
    private ArrayList<CountedCluster> treeItems;
    private GlideImageLoader<CountedCluster> imageLoader;
    private RelationCardController introducePresenter;
    private View backupSwitch;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_relation_tree, container, false);
    }

    @Override
    public void onResume() {
        // The switch is on only when photo backup is enabled and the account is VIP; it is re-read
        // on every resume, and the null check covers a resume before onViewCreated.
        super.onResume();
        if (backupSwitch != null) {
            backupSwitch.setSelected(AutoBackupManager.isPhotoBackupEnabled() && AccountInfoManager.getInstance().isVip());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both init calls must run first, because hideListViews and showRelationList null-check
        // these views and the adapter and would otherwise show nothing.
        initIntroduce(view);
        initRecycler(view);
        hideListViews();
        if (RelationGroupManager.getInstance().noClustersOfTypes()) {
            hideListViews();
        } else {
            showRelationList();
        }

        // 展示 Tab 界面进行上报
        ReportFacade.addItem(82225);

        // The guard is needed because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void backupRelationPhotos() {
        // Runs only when shouldShowPrompt returns true; otherwise nothing is collected or
        // uploaded.
        if (LoginPrompt.fromActivity(getActivity()).shouldShowPrompt()) {
            ArrayList<ImageInfo> imageInfoList = new ArrayList<>(10);
            ConcurrentHashMap<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>> faceInfoMap = FaceClusterFacade.getInstance().getFaceInfoMap();
            for (int type : faceInfoMap.keySet()) {
                // A face type is kept only if RelationLabels.isValidType accepts the cluster size
                // that RelationGroupManager reports for it.
                if (!RelationLabels.isValidType(RelationGroupManager.getInstance().getClusterSize(type))) {
                    continue;
                }
                Set<OneFaceClusterInfo> clusterInfos = faceInfoMap.get(type);
                for (OneFaceClusterInfo item : clusterInfos) {
                    // An image is added only if it is static, removeCacheKey on its display name
                    // returns false, it is not pending, and it is not already in the list;
                    // contains gives deduplication across types.
                    if (ImageInfoUtils.isStaticImage(item.imageInfo)
                            && !CloudImageManager.getInstance().removeCacheKey(item.imageInfo.displayName)
                            && !item.imageInfo.isPending() && !imageInfoList.contains(item.imageInfo)) {
                        imageInfoList.add(item.imageInfo);
                    }
                }
            }
            // The tip shows the number of images collected, which may be zero, and that list is
            // then queued for the default album.
            ToastUtils.showTopTip(getResources().getString(R.string.choose_relation_backup, imageInfoList.size()), ToastUtils.TipType.TYPE_GREEN);
            CloudAlbumUploader.getInstance().uploadToDefaultAlbum(imageInfoList);
            ReportFacade.addItem(82341);
        }
    }


    /**
     * Maps the seven head view ids to treeItems indexes 0 to 6, so treeItems must already be built
     * by showRelationList; other ids are ignored.
     */
    private void onTreeItemClick(View view) {
        switch (view.getId()) {
            case R.id.iv_me:
                openRelationDetail(treeItems.get(0));
                break;
            case R.id.iv_lover:
                openRelationDetail(treeItems.get(1));
                break;
            case R.id.iv_dad:
                openRelationDetail(treeItems.get(2));
                break;
            case R.id.iv_mum:
                openRelationDetail(treeItems.get(3));
                break;
            case R.id.iv_baby1:
                openRelationDetail(treeItems.get(4));
                break;
            case R.id.iv_baby2:
                openRelationDetail(treeItems.get(5));
                break;
            case R.id.iv_baby3:
                openRelationDetail(treeItems.get(6));
                break;
            default:
                break;
        }

    }

    private void onListItemClick(int position) {
        // The position indexes listItems directly; isValidIndex drops out-of-range positions.
        if (GalleryActionUtils.isValidIndex(position, listItems)) {
            CountedCluster clusterItem = listItems.get(position);
            openRelationDetail(clusterItem);
        }
    }

    private void openRelationDetail(CountedCluster clusterItem) {
        // Rows without a cluster, such as the tip and more rows, do nothing on click.
        if (clusterItem == null || clusterItem.cluster == null) {
            return;
        }
        // selected marks a placeholder with no real cluster, which opens the chooser for its flag.
        // For example, an empty dad slot has flag 3, so startSingle gets 3; a filled slot opens
        // the detail screen by itemId.
        if (clusterItem.selected) {
            RelationChooseActivity.startSingle(getActivity(), clusterItem.cluster.flag);
        } else {
            FaceClusterDetailActivity.start(getActivity(), clusterItem.cluster.itemId);
        }
    }

    /**
     * Each slot starts as a placeholder: selected, count 1, and a new ClusterItem whose flag is
     * the level. Clearing first keeps repeated refreshes from growing the list past seven.
     */
    private void initTreeItems() {
        if (treeItems == null) {
            treeItems = new ArrayList<>();
        }
        treeItems.clear();
        for (int i = 0; i < levels.length; i++) {
            CountedCluster treeItem = new CountedCluster();
            treeItem.selected = true;
            treeItem.count = 1;
            treeItem.cluster = new ClusterItem();
            treeItem.cluster.flag = levels[i];
            treeItems.add(treeItem);
        }
    }

    /**
     * The null checks let this run before initRecycler has found the views.
     */
    private void hideListViews() {
        if (introducePresenter != null) {
            introducePresenter.show();
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (autoBackupBar != null) {
            autoBackupBar.setVisibility(View.GONE);
        }
    }

    private void initIntroduce(View view) {
        View viewIntroduce = view.findViewById(R.id.layout_introduce);
        introducePresenter = new RelationCardController(viewIntroduce, getActivity());
    }

    private void showRelationList() {
        if (introducePresenter != null) {
            introducePresenter.hide();
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (autoBackupBar != null) {
            autoBackupBar.setVisibility(View.VISIBLE);
            ReportFacade.addItem(82342);
        }

        // Keyed by relation type; each value lists the clusters of that type.
        HashMap<Integer, ArrayList<ClusterItem>> clusterMap = RelationGroupManager
                .getInstance().getClusterMap();
        FaceClusterFacade.getInstance().getFaceInfos(3);

        // The tree slots are reset to placeholders on every build, so a type that lost its
        // clusters shows as empty again.
        initTreeItems();
        if (listItems == null) {
            listItems = new ArrayList<>();
        } else {
            listItems.clear();
        }

        // 顶部提示
        CountedCluster tipItem = new CountedCluster();
        tipItem.count = 1;
        listItems.add(tipItem);

        // 顶部添加更多
        CountedCluster moreItem = new CountedCluster();
        moreItem.count = 3;
        listItems.add(moreItem);

        // 其它关系的条目，排序后加入列表
        List<CountedCluster> needSortItems = new ArrayList<>();
        // Counts the type 5 clusters already placed. With levels holding 5 at indexes 4, 5 and 6
        // and clusters [a, b], slot 4 gets a, slot 5 gets b, and at slot 6 fiveIndex 2 exceeds 1,
        // so it stays a placeholder.
        int fiveIndex = 0;
        if (clusterMap != null) {
            for (int i = 0; i < levels.length; i++) {
                int level = levels[i];
                // A missing or empty type leaves its slot as a placeholder.
                if (!clusterMap.containsKey(level) || clusterMap.get(level).size() <= 0) {
                    continue;
                }
                if (level != 5) {
                    // Other types show only their first cluster in the tree.
                    treeItems.get(i).cluster = clusterMap.get(level).get(0);
                    treeItems.get(i).selected = false;
                } else {
                    // 多个孩子位置依次取同类型的聚类
                    if (fiveIndex <= clusterMap.get(level).size() - 1) {
                        treeItems.get(i).cluster = clusterMap.get(level).get(fiveIndex);
                        treeItems.get(i).selected = false;
                        fiveIndex++;
                    }
                }
            }
            // 获取其它列表
            if (clusterMap.containsKey(6)) {
                ArrayList<ClusterItem> clusterItems = clusterMap.get(6);
                if (!CollectionUtils.isCollectionEmpty(clusterItems)) {
                    for (ClusterItem clusterItem : clusterItems) {
                        CountedCluster otherItem = new CountedCluster();
                        otherItem.count = 2;
                        otherItem.selected = false;
                        otherItem.cluster = clusterItem;
                        needSortItems.add(otherItem);
                    }
                }
            }

        }
        Collections.sort(needSortItems, new CountedCluster.CountedClusterComparator());
        listItems.addAll(needSortItems);
        // 其它
        CountedCluster clusterItem = new CountedCluster();
        clusterItem.count = 2;
        clusterItem.selected = true;
        clusterItem.cluster = new ClusterItem();
        clusterItem.cluster.flag = 6;

        listItems.add(clusterItem);

        // Both lists are replaced as a whole, so the adapter rebinds everything instead of
        // diffing.
        if (adapter != null) {
            adapter.setHeadItems(treeItems);
            adapter.setItems(listItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void initRecycler(View view) {
        imageLoader = new GlideImageLoader<>(this);
        adapter = new FamilyTreeAdapter(getActivity(), imageLoader);
        recyclerView = view.findViewById(R.id.recycler_view);
        autoBackupBar = view.findViewById(R.id.bar_auto_backup);
        backupSwitch = view.findViewById(R.id.iv_backup_photo_switch);
        adapter.setListener(this);
        // The grid uses the large column count from ThumbLayoutConfig, and the span lookup below
        // reuses the same value for full-width rows.
        layoutManager = new NCGridLayoutManager(getActivity(), ThumbLayoutConfig.getInstance(getActivity())
                .getColumnsLarge());
        layoutManager.setModuleName("family_tree");
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                CountedCluster clusterItem = adapter.getItem(position);
                // 只有类型 1 和 3 的条目占满整行
                if (clusterItem != null && clusterItem.count != 1 && clusterItem.count != 3) {
                    return 1;
                }
                return ThumbLayoutConfig.getInstance(getActivity()).getColumnsLarge();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RelationItemDecoration());
        recyclerView.setLayoutManager(layoutManager);
        // No item animations run when the list is rebuilt.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        // findViewById is not null-checked here, so the layout must contain this view.
        backupSwitch.setOnClickListener(this);
    }

    private void onBackupSwitchClick() {
        ReportFacade.addItem(82343);
        // Photo backup is on for a VIP, so the first branch turns it off. A VIP with photo backup
        // off goes through the login prompt, and a non-VIP is sent to payment.
        if (AutoBackupManager.isPhotoBackupEnabled() && AccountInfoManager.getInstance().isVip()) {
            AutoBackupManager.setPhotoBackupEnabled(false);
            backupSwitch.setSelected(false);
        } else if (AccountInfoManager.getInstance().isVip()) {
            LoginPrompt.fromActivity(getActivity()).show(new LoginCallback() {
                @Override
                public void onLoginResult(boolean success) {
                    // 备份总开关打开,照片备份打开
                    AutoBackupManager.setBackupEnabled(true);
                    AutoBackupManager.setPhotoBackupEnabled(true);
                    // Any running scan is cancelled before a new one is requested, so the scan
                    // restarts with photo backup enabled.
                    AutoBackupManager.getInstance().cancelScan();
                    AutoBackupManager.getInstance().requestScan(true);
                    backupSwitch.setSelected(true);
                }
            });
        } else {
            PaymentManager.getInstance().startPay(getActivity(), "auto_backup");
        }
    }

    public void refreshData() {
        // Rebuilding needs an attached activity and resources, so refreshes that arrive while the
        // fragment is detached are skipped.
        if (isAdded()) {
            hideListViews();
            if (RelationGroupManager.getInstance().noClustersOfTypes()) {
                hideListViews();
            } else {
                showRelationList();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        String msg = "jdoe:" + view.getId() + ";" + position;
        // Position 0 is resolved by the clicked view id into a tree slot, position 1 does nothing
        // here, and larger positions are list rows.
        if (position == 0) {
            onTreeItemClick(view);
        } else if (position > 1) {
            onListItemClick(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onViewCreated, so events stop reaching a fragment
        // whose views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because both handlers touch views. Ids 1, 2, 3, 4 and 6 rebuild
     * the screen, 7 starts the relation photo backup, and any other id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceClusterEvent event) {
        switch (event.id) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6: {
                refreshData();
                break;
            }
            case 7:
                backupRelationPhotos();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent event) {
        // Codes 4 and 5 both run the same toggle as tapping the switch.
        switch (event.code) {
            case 4:
            case 5:
                onBackupSwitchClick();
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The backup switch is the only view this fragment registers itself as click listener for.
        switch (v.getId()) {
            case R.id.iv_backup_photo_switch:
                onBackupSwitchClick();
                break;
        }
    }

}
