/*
 * Dialog that shows the baby face items from BabyAlbumManager in a three-column grid, lets the
 * user mark some, and passes the marked items to an OnPortraitConfirmListener. onCreate sizes the
 * window, inflates the layout, builds the grid and adapter in initView, then loads items through
 * initData; show() reloads them on later displays. If filtering leaves nothing to show, the dialog
 * dismisses itself and shows a tip. Cancel and close both clear the selection and dismiss, while
 * confirm leaves dismissing to the listener, which receives the dialog.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.BabyFaceAdapter;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.BabyGridSpacingDecoration;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;

public class BabySelectPortraitDialog extends AlertDialog {

    private NCGridLayoutManager mGridLayoutManger;
    private BabyFaceAdapter mBabyFaceAdapter;
    private RecyclerView mRecyclerView;
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    private OnPortraitConfirmListener mOnClickListener;

    public interface OnPortraitConfirmListener {
        void onConfirm(Dialog dialog, ArrayList<BabyFaceDbItem> items);
    }

    public BabySelectPortraitDialog(@NonNull Context context, OnPortraitConfirmListener l) {
        super(context);
        mOnClickListener = l;
    }

    /**
     * Items come from getFaceItems and are narrowed by filterDisplayItems before use. A null or
     * empty result dismisses without touching the adapter, so items set earlier are not replaced.
     */
    private void initData() {
        ArrayList<BabyFaceDbItem> d = BabyAlbumManager.getInstance().getFaceItems();
        d = BabyAlbumManager.getInstance().filterDisplayItems(d);
        if (d == null || d.isEmpty()) {
            dismiss();
            ToastUtils.showBottomTip("暂时没有其他头像可以选择", ToastUtils.TipType.TYPE_ORANGE);
        } else {
            mBabyFaceAdapter.setItems(d);
        }
    }

    private void initView() {
        View addView = findViewById(R.id.baby_other_add);
        View closeView = findViewById(R.id.baby_guide_close);
        View cancelView = findViewById(R.id.baby_other_cancel);
        mRecyclerView = findViewById(R.id.baby_guide_choice_recycler_view);
        mGridLayoutManger = new NCGridLayoutManager(getContext(), 3);
        mGridLayoutManger.setModuleName("baby_choice");

        // 初始化 recycler view
        mRecyclerView.setLayoutManager(mGridLayoutManger);
        BabyGridSpacingDecoration spacingDecoration1 = new BabyGridSpacingDecoration(false, GalleryActionUtils.dpToPxNoActivity(15f), false, GalleryActionUtils.dpToPxNoActivity(10f));
        mRecyclerView.addItemDecoration(spacingDecoration1);

        mBabyFaceAdapter = new BabyFaceAdapter(getOwnerActivity());

        // The cell size needs the grid's measured width, so it is computed in a posted task. For
        // example, a width of 1080 with the 20 value converting to 60 gives (1080 - 120) / 3 =
        // 320, truncated to int for the adapter.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                float space = (mRecyclerView.getWidth() - GalleryActionUtils.dpToPxNoActivity(20f) * 2f) / 3f;
                String msg = "space=" + space;
                mBabyFaceAdapter.setImageSize((int) space);
            }
        });

        mBabyFaceAdapter.setOnItemClickListener(mOnItemClickListener);
        mRecyclerView.setAdapter(mBabyFaceAdapter);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read and handed over before clearSelection runs. The dialog
                // stays open unless the listener dismisses it.
                ArrayList<BabyFaceDbItem> selectItems = mBabyFaceAdapter.getSelectedItems();
                if (mOnClickListener != null) {
                    mOnClickListener.onConfirm(BabySelectPortraitDialog.this, selectItems);
                }
                if (mBabyFaceAdapter != null) {
                    mBabyFaceAdapter.clearSelection();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消
                if (mBabyFaceAdapter != null) {
                    mBabyFaceAdapter.clearSelection();
                }
                dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消
                if (mBabyFaceAdapter != null) {
                    mBabyFaceAdapter.clearSelection();
                }
                dismiss();
            }
        });
    }

    /**
     * Returns null until onCreate has built the adapter; otherwise it delegates to the adapter's
     * bitmap cache.
     */
    public Bitmap getBitmapByPath(String path, int position) {
        if (mBabyFaceAdapter != null) {
            return mBabyFaceAdapter.getCachedBitmap(path, position);
        }
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The window is set to 80% of the display height before the content is inflated; for
        // example, 2000 px gives 1600.
        p.height = (int) (d.getHeight() * 0.8);
        getWindow().setAttributes(p);
        setContentView(R.layout.baby_other_choice);
        initView();
        initData();
    }

    /**
     * Not a Dialog callback, so the owner must call it to release the adapter. It does nothing if
     * the dialog was never created.
     */
    public void onDestroy() {
        if (null != mBabyFaceAdapter)
            mBabyFaceAdapter.release();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        super.show();
        // The adapter exists only after onCreate, which the first super.show() triggers. So
        // initData runs here on every show, including right after onCreate's own call on the first
        // show.
        if (mBabyFaceAdapter != null) {
            initData();
        }
    }
}
