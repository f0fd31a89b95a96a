/*
 * Lets the user pick baby face portraits from a four-column grid, and on confirm saves the picks
 * to the current baby account and passes them back to the caller. start() parks the listener and
 * the preselected ids in IntentDataStore under fixed keys. onCreate reads them back before the
 * adapter is built with those ids. Faces come from BabyAlbumManager and are sorted, then shown by
 * BabyFaceAdapter. On confirm, each picked item gets an image path on a pool thread before
 * updateItems stores the items.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.data.feed.BabyFaceUtils;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.BabyFaceAdapter;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.BabyGridSpacingDecoration;
import com.tencent.gallerymanager.business.facecluster.ClusterImageUtil;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.database.FaceCoverDao;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.IntentDataStore;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BabyPortraitSelectActivity extends BaseFragmentTintBarActivity implements ViewClickCallback, View
        .OnClickListener {

    /**
     * Caller's callback: onPortraitsSelected receives the confirmed items, and onCancel fires when
     * the back button is pressed.
     */
    public interface PortraitSelectListener {
        void onPortraitsSelected(ArrayList<BabyFaceDbItem> items);

        void onCancel();
    }

    private RecyclerView recyclerView;
    private PortraitSelectListener selectListener;
    private BabyFaceAdapter faceAdapter;
    private ImageView backButton;
    private TextView confirmButton;

    /**
     * Ids preselected by the caller, handed to the adapter when it is built; this stays null if
     * reading it from IntentDataStore throws.
     */
    private ArrayList<Integer> selectedIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_portrait_select);
        // loadCallbackArgs must come before initViews, which builds the adapter with selectedIds,
        // and initViews must come before loadFaces, which fills that adapter.
        loadCallbackArgs();
        initViews();
        loadFaces();
    }

    /**
     * 预先生成必要的头像rect图片，这个步骤应该放在子线程中
     */
    private void preparePortraitPaths(ArrayList<BabyFaceDbItem> nowList) {
        // Runs on the pool thread from savePortraits. An item whose path already equals its
        // rect-label path, ignoring case, keeps that path. Otherwise a non-negative sourceType
        // takes the cover path that FaceCoverDao holds for that value. A negative one uses the
        // rect-label file if it exists, or else writes the adapter's cached bitmap there as a JPEG
        // at quality 90.
        for (BabyFaceDbItem item : nowList) {
            String clipPath = ClusterImageUtil.getRectLabelPath(item.imageKey, item.clusterId);
            if (TextUtils.isEmpty(item.imagePath) || !clipPath.equalsIgnoreCase(item.imagePath)) {
                if (item.sourceType >= 0) {
                    ClusterItem clusterItem = FaceCoverDao.getInstance(AppContextHolder.appContext).getFace(item
                            .sourceType);
                    if (clusterItem != null) {
                        item.imagePath = clusterItem.coverPath;
                    }
                } else {
                    if (new File(clipPath).exists()) {
                        item.imagePath = clipPath;
                    } else if (faceAdapter != null) {
                        Bitmap bitmap = faceAdapter.getCachedBitmap(item.imageKey, item.clusterId);
                        if (bitmap != null) {
                            String cachePath = ClusterImageUtil.getRectLabelPath(item.imageKey, item.clusterId);
                            boolean result = true;
                            if (!new File(cachePath).exists()) {
                                result = ImageUtils.saveJpegWithQuality(bitmap, cachePath, 90);
                            }
                            if (result) {
                                item.imagePath = cachePath;
                            }
                        }
                    }
                }
            }
            String msg = "clipPath=" + item.imagePath;
            // The path chosen above is checked again, and an empty path or a file not on disk
            // falls back to BabyFaceUtils.ensureClipPath.
            if (TextUtils.isEmpty(item.imagePath) || !(new File(item.imagePath).exists())) {
                BabyFaceUtils.ensureClipPath(item);
            }
        }
    }

    private void loadCallbackArgs() {
        // Each value is read under the key start() wrote; a failed read or cast is printed and
        // leaves the field as it was, which is null on a new instance.
        try {
            selectListener = (PortraitSelectListener) IntentDataStore.get("key_portraitselect_listener");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            selectedIds = (ArrayList<Integer>) IntentDataStore.get("key_portraitselect_ids");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a loading dialog, does the path work and the update off the main thread, then
     * dismisses the dialog back on it. The caller does not wait: onClick notifies the listener and
     * finishes right after submitting.
     */
    private void savePortraits(final ArrayList<BabyFaceDbItem> items) {
        showLoading("添加中…");
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                BabyAccount currentAccount = BabyAlbumManager.getInstance().getCurrentAccount();
                preparePortraitPaths(items);
                BabyAlbumManager.getInstance().updateItems(items, currentAccount);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }
        }, "handlePortrait");
    }

    private void loadFaces() {
        ArrayList<BabyFaceDbItem> allItems = BabyAlbumManager.getInstance().getFaceItems();
        ArrayList<BabyFaceDbItem> displayItems = BabyAlbumManager.getInstance().filterDisplayItems(allItems);
        // A null result leaves the grid empty.
        if (displayItems != null) {
            // Items with rectIndex below 2 come before those at 2 or above. Collections.sort is
            // stable, so order within each group is kept; for example rectIndex 3, 0, 2, 1 sorts
            // to 0, 1, 3, 2.
            Collections.sort(displayItems, new Comparator<BabyFaceDbItem>() {
                @Override
                public int compare(BabyFaceDbItem lhs, BabyFaceDbItem rhs) {
                    if (lhs.rectIndex < 2 && rhs.rectIndex >= 2) {
                        return -1;
                    } else if (lhs.rectIndex >= 2 && rhs.rectIndex < 2) {
                        return 1;
                    }
                    return 0;
                }
            });
            faceAdapter.setItems(displayItems);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.ry_face_select);
        NCGridLayoutManager layoutManager = new NCGridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        faceAdapter = new BabyFaceAdapter(this, selectedIds);
        if (selectedIds != null) {
            selectedIds.size();
        }
        faceAdapter.setSelectionListener(new BabyFaceAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int count) {
            }
        });
        // Both spacing values come from 70dp, the first a third of it and the second half of that
        // third. If 70dp is 210 px, these come to 70 and 35.
        recyclerView.addItemDecoration(new BabyGridSpacingDecoration(false, GalleryActionUtils
                .dpToPxNoActivity(70) / 3, false, GalleryActionUtils.dpToPxNoActivity(70) / 3 / 2));
        recyclerView.setAdapter(faceAdapter);
        // Posted so the list's width is known after layout. Each image gets a quarter of the width
        // left after 70dp. With a list 1080 px wide and 70dp at 210 px, (1080 - 210) / 4 = 217.5,
        // which is cut to 217.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                float space = (recyclerView.getWidth() - GalleryActionUtils.dpToPxNoActivity(70)) / 4f;
                String msg = "space=" + space;
                faceAdapter.setImageSize((int) (space));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (faceAdapter != null) {
            faceAdapter.release();
        }
    }

    @Override
    public void onItemClick(View view, int pos) {

    }

    /**
     * Only non-null arguments are stored, so a null listener or list puts nothing under its key.
     */
    public static void start(final Activity context, final ArrayList<Integer> selected,
                             PortraitSelectListener listener) {
        if (listener != null) {
            IntentDataStore.put("key_portraitselect_listener", listener);
        }
        if (selected != null) {
            IntentDataStore.put("key_portraitselect_ids", selected);
        }
        Intent intent = new Intent(context, BabyPortraitSelectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back clears the selection, tells the listener the pick was cancelled, and
                // closes.
                faceAdapter.clearSelection();
                if (selectListener != null) {
                    selectListener.onCancel();
                }
                finish();
                break;
            case R.id.btn_confirm:
                ArrayList<BabyFaceDbItem> selected = faceAdapter.getSelectedItems();
                // An empty pick keeps the screen open with a tip. Without a listener the picks are
                // neither saved nor reported, but the screen still closes.
                if (selected != null && selected.size() != 0) {
                    if (selectListener != null) {
                        savePortraits(selected);
                        selectListener.onPortraitsSelected(selected);
                    }
                    finish();
                } else {
                    ToastUtils.showBottomTip("请选择头像", ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
        }
    }
}
