/*
 * Lets the user confirm which detected face or faces belong to their baby before the baby album
 * info screen opens. After the view is created, loadBabyFaces takes faces from BabyAlbumManager,
 * removes repeats and repairs missing image paths. It then shows either a single portrait (one
 * face) or a selectable 3-column grid (several faces); with no faces it goes straight to the info
 * screen and finishes the host activity. sortBabyFaces waits for a BabyFaceManager classification
 * callback to reorder the grid, and FaceClusterEvent broadcasts (registered from onCreate to
 * onDestroy) can hide the loading overlay or reload the faces. The confirm button passes the
 * chosen faces to BabyAlbumInfoActivity, and the "none of these" button opens a dialog that offers
 * a photo picker or exit.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babycorrect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumGuideActivity;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumInfoActivity;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.BabyGuideChoiceAdapter;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.BabyGridSpacingDecoration;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.data.feed.BabyFaceManager;
import com.tencent.gallerymanager.babyalbum.data.feed.BabyFaceUtils;
import com.tencent.gallerymanager.database.BabyFaceDao;
import com.tencent.gallerymanager.event2.FaceClusterEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BabyGuideChoiceFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Set to true only at the end of loadBabyFaces; markContentLoaded reads it so the faces are
     * not loaded twice.
     */
    private boolean dataLoaded = false;
    /**
     * Records the layout chosen by setSingleMode, so initBottomButtons can pick matching labels if
     * the buttons are bound after the mode was set.
     */
    private boolean singleMode = false;

    /**
     * Its tag holds the single face only in single mode and is cleared to null in grid mode;
     * onClick relies on this tag to tell the two modes apart.
     */
    private CircleImageView headPortrait;   // 单人时的头像
    private View oneChoiceLayout;           // 单人布局
    private RecyclerView recyclerView;      // 多人选择布局

    private TextView noButton;              // 以上都不是按钮
    private TextView yesButton;             // 确认按钮

    private TextView nameText;
    private TextView subNameText;

    private View loadingLayout;

    private NCGridLayoutManager layoutManager;
    private BabyGuideChoiceAdapter adapter;
    /**
     * Despite its name, this is filled from BabyAlbumManager.getAccountCount(); most analytics
     * items in this class are reported only while it is zero.
     */
    private int faceCount = 0;

    /**
     * Installed on the grid adapter so that a click on a grid item triggers no extra action from
     * this fragment.
     */
    private AdapterView.OnItemClickListener emptyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /**
     * 人脸照片排序
     */
    private void sortBabyFaces() {
        String sdkLog = "VERSION.SDK_INT =" + Build.VERSION.SDK_INT;
        // On API 23 and above, the host is cast to BabyAlbumGuideActivity and asked to load the
        // face images for the adapter's current items.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BabyAlbumGuideActivity activity = (BabyAlbumGuideActivity) getActivity();
            activity.loadFaceImages(adapter.getItems());
        }

        // Reordering happens only for more than nine items, that is, more than three full rows of
        // the 3-column grid. sortedItems is a copy taken now, so the sort never touches the
        // adapter's own list.
        if (null != adapter && adapter.getItems().size() > 9) {
            final long startTime = System.currentTimeMillis();
            final ArrayList<BabyFaceDbItem> sortedItems = new ArrayList<>(adapter.getItems());
            // Nothing is sorted until BabyFaceManager calls onBabyClassified. The thread of that
            // call isn't fixed here, which is why the result goes back to the adapter through
            // runOnUiThread.
            BabyFaceManager.getInstance().setListener(new BabyFaceManager.BabyClassifyListener() {
                @Override
                public void onBabyClassified(final ArrayList<BabyFaceDbItem> babyFaceItems,
                                             final ArrayList<BabyFaceDbItem> otherFaceItems) {
                    // Each item gets a rank: -1 if it is in neither list, 1 if it is in
                    // otherFaceItems, 2 if it is in babyFaceItems. The baby list is checked
                    // second, so an item in both lists ends up as 2. Rank 1 sorts ahead of every
                    // other rank, while -1 and 2 compare equal. Because Collections.sort is
                    // stable, [A(-1), B(1), C(2), D(1)] becomes [B, D, A, C].
                    Collections.sort(sortedItems, new Comparator<BabyFaceDbItem>() {
                        @Override
                        public int compare(BabyFaceDbItem a, BabyFaceDbItem b) {
                            int typeA = -1;
                            int typeB = -1;
                            if (null != otherFaceItems && !otherFaceItems.isEmpty()) {
                                Iterator<BabyFaceDbItem> iterator = otherFaceItems.iterator();
                                while (iterator.hasNext()) {
                                    BabyFaceDbItem item = iterator.next();
                                    if (item.equals(a)) {
                                        typeA = 1;
                                    }
                                    if (item.equals(b)) {
                                        typeB = 1;
                                    }
                                    // Stops scanning this list once both items have been found in
                                    // it.
                                    if (typeA == 1 && typeB == 1) {
                                        break;
                                    }
                                }
                            }
                            if (null != babyFaceItems && !babyFaceItems.isEmpty()) {
                                Iterator<BabyFaceDbItem> iterator = babyFaceItems.iterator();
                                while (iterator.hasNext()) {
                                    BabyFaceDbItem item = iterator.next();
                                    if (item.equals(a)) {
                                        typeA = 2;
                                    }
                                    if (item.equals(b)) {
                                        typeB = 2;
                                    }
                                    if (typeA == 2 && typeB == 2) {
                                        break;
                                    }
                                }
                            }

                            // Returns 0 unless exactly one side has rank 1, so the pairs -1/2 and
                            // 2/-1 also count as equal.
                            if (typeA == 1 && typeB == 1) {
                                return 0;
                            } else if (typeA == -1 && typeB == -1) {
                                return 0;
                            } else if (typeA == 2 && typeB == 2) {
                                return 0;
                            } else if (typeA == 1 && typeB != 1) {
                                return -1;
                            } else if (typeA != 1 && typeB == 1) {
                                return 1;
                            }
                            return 0;
                        }
                    });

                    // The fragment may be detached by the time the callback fires; in that case
                    // the sorted copy is dropped and the grid keeps its current order.
                    FragmentActivity hostActivity = getActivity();
                    if (null == hostActivity) {
                        return;
                    }
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setItems(sortedItems);
                        }
                    });

                    String costLog = "cost time=" + (System.currentTimeMillis() - startTime);
                }
            });
        }
    }

    /**
     * 选择宝宝照片
     */
    private void openPhotoPicker() {
        // Starts a multi-select cloud picker with preview allowed, without header, counter, edit
        // or select-all controls, and uses the confirm string as the album name.
        SelectPhotoManager.getInstance()
                .setShowHeader(false)
                .setAllowPreview(true)
                .setShowSelectAll(false)
                .setMultiSelect(true)
                .setFullScreen(false)
                .setShowCounter(false)
                .setShowEdit(false)
                .setShowCheckAll(false)
                .setAlbumName(getString(R.string.confirm))
                .startCloudSelect(getContext(), new SelectListener() {
                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> result) {
                        // A null or empty result does nothing. Otherwise each picked image becomes
                        // a BabyFaceDbItem that uses its display path for both path arguments and
                        // -1 as the third, and the info screen opens with type 1 before the host
                        // activity finishes.
                        if (result != null && !result.isEmpty()) {
                            ArrayList<BabyFaceDbItem> items = new ArrayList<>();
                            for (AbsImageInfo info : result) {
                                BabyFaceDbItem item = new BabyFaceDbItem(info.getDisplayPath(), info.getDisplayPath(), -1);
                                items.add(item);
                            }
                            BabyAlbumInfoActivity.startWithType(getContext(), items, 1);
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * 加载宝宝人脸照片
     */
    private void loadBabyFaces() {
        // The list from getBabyFaces(0) is reused in place: its contents are replaced by what
        // filterDisplayItems returns, so the later checks see the filtered size.
        ArrayList<BabyFaceDbItem> babyFaces = BabyAlbumManager.getInstance().getBabyFaces(0);

        if (null != babyFaces) {
            String sizeLog = "data size=" + babyFaces.size();
            ArrayList<BabyFaceDbItem> repeated = BabyAlbumManager.getInstance().filterDisplayItems(babyFaces);
            babyFaces.clear();
            babyFaces.addAll(repeated);
            String repeatLog = "handler repeat data size=" + babyFaces.size();
        }

        // With no faces, or before initViews has created the adapter, there is nothing to choose
        // from, so the info screen opens with an empty list and type 1 and the host activity
        // finishes.
        if (null == babyFaces || babyFaces.isEmpty() || null == adapter) {
            BabyAlbumInfoActivity.startWithType(getContext(), new ArrayList<BabyFaceDbItem>(), 1);
            getActivity().finish();
        } else {
            for (BabyFaceDbItem item : babyFaces) {
                // When an item's image path is empty or its file is gone,
                // BabyFaceUtils.ensureClipPath runs on the item. The item's imagePath is then
                // written through setCloudIdById, keyed by its faceId.
                if (TextUtils.isEmpty(item.imagePath) || !new File(item.imagePath).exists()) {
                    BabyFaceUtils.ensureClipPath(item);
                    BabyFaceDao.getInstance(AppContextHolder.appContext).setCloudIdById(item.faceId, item.imagePath);
                }
            }

            // Exactly one face selects the portrait layout. Two or more select the grid, and the
            // portrait tag is cleared so that confirm reads the adapter's selection instead of a
            // stale face.
            if (babyFaces.size() == 1) {
                setSingleMode(true);
                showHeadPortrait(babyFaces.get(0));
            } else {
                setSingleMode(false);
                if (null != headPortrait) {
                    headPortrait.setTag(null);
                }
                adapter.setItems(babyFaces);
            }
        }


        // This runs after setSingleMode, so when the account count is 1 this title replaces the
        // one that setSingleMode just set.
        int accountCount = BabyAlbumManager.getInstance().getAccountCount();
        if (accountCount == 1) {
            nameText.setText(R.string.baby_guide_choice_title_2more);
        }

        // These two fields are written on every call, including the branch that finishes the host
        // activity.
        faceCount = accountCount;
        dataLoaded = true;
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        oneChoiceLayout = view.findViewById(R.id.baby_guide_choice_one_layout);
        headPortrait = view.findViewById(R.id.baby_guide_one_head_portrait);
        nameText = view.findViewById(R.id.baby_guide_choice_name);
        subNameText = view.findViewById(R.id.baby_guide_choice_sub_name);
        recyclerView = view.findViewById(R.id.baby_guide_choice_recycler_view);
        // A grid with three columns per row; the sort threshold above equals three full rows.
        layoutManager = new NCGridLayoutManager(getActivity(), 3);
        loadingLayout = view.findViewById(R.id.baby_scan_loading_layout);
        // The overlay's visibility follows FaceClusterFacade.isLoaded() here; a FaceClusterEvent
        // with id 5 hides it later.
        boolean loaded = FaceClusterFacade.getInstance().isLoaded();
        loadingLayout.setVisibility(loaded ? View.VISIBLE : View.GONE);

        layoutManager.setModuleName("baby_choice");
        recyclerView.setLayoutManager(layoutManager);
        // The spacing values 17dp and 10dp are converted to pixels without needing an activity.
        recyclerView.addItemDecoration(new BabyGridSpacingDecoration(false, GalleryActionUtils.dpToPxNoActivity(17.0f), false, GalleryActionUtils.dpToPxNoActivity(10.0f)));
        adapter = new BabyGuideChoiceAdapter();
        adapter.setOnItemClickListener(emptyItemClickListener);
        recyclerView.setAdapter(adapter);

        // Portrait clicks are sent to this fragment's onClick.
        headPortrait.setOnClickListener(this);
    }

    /**
     * 显示头像
     */
    private void showHeadPortrait(BabyFaceDbItem item) {
        // The tag is set before Glide starts, so confirm can read the face even while the image is
        // still loading. The circle-crop image is loaded from imageKey, with the default account
        // icon as a placeholder.
        if (null != item && null != headPortrait) {
            headPortrait.setTag(item);
            Glide.with(getContext())
                    .load(item.imageKey)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.mipmap.account_default)
                    .into(headPortrait);
        }
    }

    /**
     * 切换单人/多人布局
     */
    private void setSingleMode(boolean single) {
        // Each view is null-checked because this can run before its view is bound;
        // initBottomButtons later applies the same button labels from singleMode.
        singleMode = single;
        if (single) {
            if (null != oneChoiceLayout) {
                oneChoiceLayout.setVisibility(View.VISIBLE);
            }

            if (null != recyclerView) {
                // INVISIBLE keeps the grid's space in the layout, while the portrait layout in the
                // other branch is set to GONE.
                recyclerView.setVisibility(View.INVISIBLE);
            }

            if (null != nameText) {
                nameText.setText(R.string.baby_guide_choice_title_one);
            }

            if (null != subNameText) {
                subNameText.setText(R.string.baby_guide_choice_sub_title_one);
            }

            if (null != noButton) {
                noButton.setText(R.string.baby_guide_bottom_no_one);
            }

            if (null != yesButton) {
                yesButton.setText(R.string.baby_guide_bottom_yes_one);
            }
        } else {
            if (null != oneChoiceLayout) {
                oneChoiceLayout.setVisibility(View.GONE);
            }

            if (null != recyclerView) {
                recyclerView.setVisibility(View.VISIBLE);
            }

            if (null != nameText) {
                nameText.setText(R.string.baby_guide_choice_title_more);
            }

            if (null != subNameText) {
                subNameText.setText(R.string.baby_guide_choice_title_sub_more);
            }

            if (null != noButton) {
                noButton.setText(R.string.baby_guide_bottom_no_more);
            }

            if (null != yesButton) {
                yesButton.setText(R.string.baby_guide_bottom_yes_more);
            }
        }
    }

    /**
     * 创建选择照片弹窗
     */
    private void showChoiceDialog() {
        // The dialog builder receives the host activity and its class.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setIconRes(R.mipmap.dialog_image_type_baby);
        builder.setMessage("挑选宝宝的照片");
        builder.setContentText("可在本地相册内选择照片创建宝宝相册");
        builder.setCanceledOnTouchOutside(false);

        // "Go pick" opens the photo picker; "exit" cancels the dialog and finishes the host
        // activity. Each button reports its own analytics item only while faceCount is 0.
        builder.setNegativeButton("去挑选", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (faceCount == 0) {
                    ReportFacade.addItem(84302);
                }
                openPhotoPicker();
            }
        });
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (faceCount == 0) {
                    ReportFacade.addItem(84303);
                }
                dialog.cancel();
                getActivity().finish();
            }
        });
        Dialog alertDialog = builder.createDialog(27);

        // This is applied to the created Dialog after createDialog, following the builder's own
        // false setting.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        if (faceCount == 0) {
            ReportFacade.addItem(84301);
        }
    }

    /**
     * Binds both buttons to this click handler and picks their labels from singleMode. This covers
     * the case where setSingleMode ran while these views were still null.
     */
    public void initBottomButtons(View view) {
        noButton = view.findViewById(R.id.baby_guide_choice_all_no);
        yesButton = view.findViewById(R.id.baby_guide_choice_select_ok);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);

        if (singleMode) {
            noButton.setText(R.string.baby_guide_bottom_no_one);
            yesButton.setText(R.string.baby_guide_bottom_yes_one);
        } else {
            noButton.setText(R.string.baby_guide_bottom_no_more);
            yesButton.setText(R.string.baby_guide_bottom_yes_more);
        }
    }

    @Override
    public void onClick(View v) {
        // Branches on the clicked view's id; ids that are not listed fall through with no action.
        switch (v.getId()) {
            // 都不是
            case R.id.baby_guide_choice_all_no:
                if (faceCount == 0) {
                    ReportFacade.addItem(84295);
                }
                showChoiceDialog();
                break;

            // 确认
            case R.id.baby_guide_choice_select_ok:
                if (null != adapter) {
                    // Single mode is recognized by a BabyFaceDbItem in the portrait's tag rather
                    // than by the singleMode flag; that one face is sent as a one-item list.
                    if (null != headPortrait && null != headPortrait.getTag()
                            && headPortrait.getTag() instanceof BabyFaceDbItem) {
                        BabyFaceDbItem item = (BabyFaceDbItem) headPortrait.getTag();
                        ArrayList<BabyFaceDbItem> appointItems = new ArrayList<>();
                        appointItems.add(item);
                        BabyAlbumInfoActivity.start(getContext(), appointItems);
                        getActivity().finish();
                        if (faceCount == 0) {
                            ReportFacade.addItem(84294);
                        }
                    } else {
                        // In grid mode the adapter's selected items are sent on, with their count
                        // reported under 84304. An empty selection shows a toast and keeps the
                        // screen open.
                        final ArrayList<BabyFaceDbItem> itemList = adapter.getSelectedItems();
                        if (null != itemList && !itemList.isEmpty()) {
                            ReportFacade.addIntParamValues(84304, itemList.size());
                            BabyAlbumInfoActivity.start(getContext(), itemList);
                            getActivity().finish();
                            if (faceCount == 0) {
                                ReportFacade.addItem(84294);
                            } else {
                                ReportFacade.addItem(84325);
                            }
                        } else {
                            ToastUtils.showBottomTip("请至少选择一个宝宝头像", ToastUtils.TipType.TYPE_ORANGE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check prevents registering the same instance with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.babyguide_choice, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN delivery means the view changes below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceClusterEvent event) {
        String eventLog = "FaceClusterEvent id=" + event.id;
        // Id 5 hides the loading overlay and id 8 reloads the faces; any other id is ignored.
        switch (event.id) {
            case 5:
                loadingLayout.setVisibility(View.GONE);
                break;
            case 8:
                loadBabyFaces();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: loadBabyFaces needs the views and adapter from initViews, and
        // sortBabyFaces reads the items that loadBabyFaces put in the adapter.
        initViews(view);
        loadBabyFaces();
        sortBabyFaces();
    }

    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
        // Loads only if no earlier call has completed loadBabyFaces.
        if (!dataLoaded) {
            loadBabyFaces();
        }
    }
}
