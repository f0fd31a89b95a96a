/*
 * Bottom dialog that offers up to five candidate face crops for a baby account and passes the ones
 * the user picks to BabyAlbumManager. initView wires the buttons and a horizontal RecyclerView
 * sized for five squares, then initData loads, filters, orders and trims the face list. Confirming
 * shows a loading state on the host activity, resolves each selected item's crop file on a pooled
 * thread, and calls updateItems with babyAccount. When no candidates remain, isNeedDismiss is set
 * and the dialog cancels itself, after which show() returns without showing or reporting. A more
 * entry opens BabyPortraitSelectActivity with the currently selected face ids.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.data.feed.BabyFaceUtils;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyPortraitSelectActivity;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.BabyFaceAdapter;
import com.tencent.gallerymanager.business.facecluster.ClusterImageUtil;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.database.FaceCoverDao;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.view.BaseBottomDialog;
import com.tencent.gallerymanager.ui.view.EdgeSpacingDecoration;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import common.foundation.platform.app.base.context.AppContextHolder;

public class ProtraitSelectDialog extends BaseBottomDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView mTitle;
    private BabyFaceAdapter mFaceAdapter;
    private BaseFragmentTintBarActivity activity;
    private BabyAccount babyAccount;
    /**
     * Set once initData finds nothing to show; from then on show() does nothing.
     */
    private boolean isNeedDismiss = false;

    public ProtraitSelectDialog(BaseFragmentTintBarActivity activity, BabyAccount babyAccount) {
        super(activity);
        this.activity = activity;
        this.babyAccount = babyAccount;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_protrait_select;
    }

    /**
     * With no selection it only shows a tip and keeps the dialog open.
     */
    private void combanProtrait() {
        if (mFaceAdapter != null) {
            final ArrayList<BabyFaceDbItem> selected = mFaceAdapter.getSelectedItems();
            if (null == selected || selected.isEmpty()) {
                ToastUtils.showBottomTip("请选择头像", ToastUtils.TipType.TYPE_ORANGE);
                return;
            }
            // Loading is shown on the activity rather than the dialog, since the dialog is
            // dismissed right after the job is queued and before it finishes.
            activity.showLoading("头像合并中……");
            ThreadPoolManager.getInstance().submitCommon(new Runnable() {
                @Override
                public void run() {
                    // Paths are resolved before updateItems, so the manager receives the same item
                    // objects with imagePath already filled in.
                    handerClipPath(selected);
                    BabyAlbumManager.getInstance().updateItems(selected, babyAccount);
                    // Hides the loading state on the UI thread once the update call returns.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissLoadingDialog();
                        }
                    });
                }
            }, "");

            dismiss();
        }
    }

    /**
     * Fills imagePath for each selected item in place. It runs on a background thread because it
     * may read the database and write JPEG files.
     */
    private void handerClipPath(ArrayList<BabyFaceDbItem> selected) {
        for (BabyFaceDbItem item : selected) {
            String newClipPath = ClusterImageUtil.getRectLabelPath(item.imageKey, item.clusterId);
            // Only items whose path is empty or differs, ignoring case, from the expected crop
            // path are rewritten here.
            if (TextUtils.isEmpty(item.imagePath) || !newClipPath.equalsIgnoreCase(item.imagePath)) {
                // A non-negative sourceType is used as the key of a stored cluster face, whose
                // cover path replaces imagePath. If no face is found, the old path stays.
                if (item.sourceType >= 0) {
                    ClusterItem clusterItem = FaceCoverDao.getInstance(AppContextHolder.appContext).getFace(item.sourceType);
                    if (clusterItem != null) {
                        item.imagePath = clusterItem.coverPath;
                    }
                } else {
                    File folder = new File(newClipPath);
                    // Reuses a crop file that already exists at the expected path before building
                    // one.
                    if (folder.exists()) {
                        item.imagePath = newClipPath;
                    } else {
                        if (mFaceAdapter != null) {
                            // Otherwise the adapter's cached crop for this image and cluster is
                            // saved as a JPEG of quality 90 at the expected path. imagePath
                            // changes only if the save succeeds, and nothing happens when no
                            // bitmap is cached.
                            Bitmap clipBitmap = mFaceAdapter.getCachedBitmap(item.imageKey, item.clusterId);
                            if (clipBitmap != null) {
                                boolean isSaveSuccess = true;
                                String imagePath = ClusterImageUtil.getRectLabelPath(item.imageKey, item.clusterId);
                                if (!new File(imagePath).exists()) {
                                    isSaveSuccess = ImageUtils.saveJpegWithQuality(clipBitmap, imagePath, 90);
                                }
                                if (isSaveSuccess) {
                                    item.imagePath = imagePath;
                                }
                            }
                        }
                    }
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("clipPath=").append(item.imagePath);

            // Any item still lacking an existing file after the steps above is handed to
            // BabyFaceUtils.ensureClipPath.
            if (!TextUtils.isEmpty(item.imagePath) && new File(item.imagePath).exists()) {

            } else {
                BabyFaceUtils.ensureClipPath(item);
            }
        }
    }

    private void initData() {
        // Names longer than six characters are cut to their first six plus an ellipsis; an
        // eight-character name shows six characters and '...'.
        if (babyAccount != null && !TextUtils.isEmpty(babyAccount.babyName)) {
            String name = babyAccount.babyName;
            if (name.length() > 6) {
                name = babyAccount.babyName.substring(0, 6) + "...";
            }
            mTitle.setText(String.format(GalleryActionUtils.getStringRes(R.string.baby_album_select_protrait), name));
        }

        ArrayList<BabyFaceDbItem> dataItems = new ArrayList<>();
        ArrayList<BabyFaceDbItem> babyFaceDbItems = BabyAlbumManager.getInstance().getFaceItems();
        // Candidates are the manager's face items after filterDisplayItems. A null or empty result
        // cancels the dialog.
        ArrayList<BabyFaceDbItem> tempResultList = BabyAlbumManager.getInstance().filterDisplayItems(babyFaceDbItems);
        if (tempResultList != null && tempResultList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("data size=").append(tempResultList.size());
            // Puts items with rectIndex below 2 ahead of those with 2 or more. Collections.sort is
            // stable, so each group keeps its filtered order.
            Collections.sort(tempResultList, new Comparator<BabyFaceDbItem>() {
                @Override
                public int compare(BabyFaceDbItem o1, BabyFaceDbItem o2) {
                    if (o1.rectIndex < 2 && o2.rectIndex >= 2) {
                        return -1;
                    } else if (o1.rectIndex >= 2 && o2.rectIndex < 2) {
                        return 1;
                    }
                    return 0;
                }
            });
            // At most five faces are shown. With seven candidates, the first five are kept and
            // position 4, the last shown slot, is highlighted; with three, all are shown and no
            // position is highlighted.
            final boolean isGreaterThanSetCount = tempResultList.size() > 5;
            if (isGreaterThanSetCount) {
                mFaceAdapter.setHighlightPosition(4);
            } else {
                mFaceAdapter.setHighlightPosition(-1);
            }
            int itemSize = isGreaterThanSetCount ? 5 : tempResultList.size();
            for (int i = 0; i < itemSize; i++) {
                dataItems.add(tempResultList.get(i));
            }

            if (dataItems.isEmpty()) {
                setNeedDismiss();
                return;
            }
            if (mFaceAdapter != null) {
                sb.setLength(0);
                sb.append("resultList size=").append(dataItems.size());

                mFaceAdapter.setItems(dataItems);
                // The adapter may still report no rows after setItems, in which case the dialog
                // also cancels itself.
                if (mFaceAdapter.getItemCount() <= 0) {
                    setNeedDismiss();
                }
            }
        } else {
            setNeedDismiss();
        }
    }

    private void setNeedDismiss() {
        isNeedDismiss = true;
        // cancel is posted to the title view, so it runs after initData and initView have returned
        // rather than in the middle of them.
        mTitle.post(new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        });
        StringBuilder sb = new StringBuilder();
        sb.append("setNeedDismiss isNeedDismiss=").append(isNeedDismiss);
    }

    @Override
    protected void initView() {
        mTitle = findViewById(R.id.protrait_select_title);
        View close = findViewById(R.id.protrait_select_close);
        View refuse = findViewById(R.id.protrait_select_refuse);
        View okBtn = findViewById(R.id.protrait_select_ok);
        RecyclerView recyclerView = findViewById(R.id.protrait_select_recycler_view);
        mFaceAdapter = new BabyFaceAdapter(getContext());
        ///计算宽高
        int margin = GalleryActionUtils.dpToPxNoActivity(65f);
        double showNum = 5.0;
        // Each face gets a fifth of the screen width after a 65 dp margin. A 1080 px screen at
        // density 3 gives (1080 - 195) / 5 = 177 px, which is also used as the list height.
        int wh = (int) ((ScreenUtils.getScreenWidth() - margin) / showNum);
        mFaceAdapter.setImageSize(wh);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = wh;
        recyclerView.setLayoutParams(params);
        // Horizontal, non-reversed list that matches the five-across sizing.
        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        layoutManager.setModuleName("dialog");
        recyclerView.setLayoutManager(layoutManager);
        //分隔线
        EdgeSpacingDecoration itemDecoration = new EdgeSpacingDecoration(GalleryActionUtils.dpToPxNoActivity(2f),
                GalleryActionUtils.dpToPxNoActivity(2f),
                GalleryActionUtils.dpToPxNoActivity(-3f),
                GalleryActionUtils.dpToPxNoActivity(-3f));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(mFaceAdapter);
        close.setOnClickListener(this);
        refuse.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        mFaceAdapter.setOnItemClickListener(this);
        // Data loading comes last because it needs mTitle and mFaceAdapter, which are created
        // above.
        initData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.protrait_select_close:
                dismiss();
                break;
            case R.id.protrait_select_refuse:
                // Refusing records a report event before closing, while the close button only
                // closes.
                ReportFacade.addItem(84886);
                dismiss();
                break;
            case R.id.protrait_select_ok:
                // The report is added after combanProtrait even when it returned early because
                // nothing was selected.
                combanProtrait();
                ReportFacade.addItem(84887);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int viewId = view.getId();
        // Only the more entry is handled here; taps on face items do nothing in this method.
        if (viewId == R.id.baby_more_item) {
            //更多
            ArrayList<BabyFaceDbItem> selectedItems = mFaceAdapter.getSelectedItems();
            ArrayList<Integer> ids = new ArrayList<>();
            for (BabyFaceDbItem item : selectedItems) {
                ids.add(item.faceId);
            }
            // The ids of faces already selected here are passed to the full picker. Picking there
            // dismisses this dialog; cancelling there leaves it open.
            BabyPortraitSelectActivity.start(activity, ids, new BabyPortraitSelectActivity.PortraitSelectListener() {
                @Override
                public void onPortraitsSelected(ArrayList<BabyFaceDbItem> babyFaceDbItems) {
                    dismiss();
                }

                @Override
                public void onCancel() {
                }
            });
            ReportFacade.addItem(84885);
        }
    }

    public void setBabyAccount(BabyAccount account) {
        this.babyAccount = account;
    }

    @Override
    public void show() {
        StringBuilder sb = new StringBuilder();
        sb.append("show isNeedDismiss=").append(isNeedDismiss);
        // Suppresses both the dialog and its report event once initData found nothing to display.
        if (isNeedDismiss) {
            return;
        }
        ReportFacade.addItem(84884);
        super.show();
    }
}
