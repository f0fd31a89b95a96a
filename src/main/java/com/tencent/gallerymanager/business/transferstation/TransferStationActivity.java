/*
 * Hosts one TransferLocalFragment inside the transfer station screen, along with a top bar, an
 * editor top bar, a bottom editor bar and a tips view. Bar clicks and bottom menu actions go to
 * the fragment through ViewKeyCallback, as do key presses. Each view or synthetic view carries an
 * id that names the action. onCountChanged takes a mode value and swaps the bars, the tips view
 * and the tint to match. After onCreate registers the activity, TransmitTipsManager can call
 * showWithMode, showTip and hideTip. checkTransferItems counts cloud items that are missing on the
 * device, using a background executor, and posts a tip with that count from the UI thread.
 */
package com.tencent.gallerymanager.business.transferstation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.transferstation.actions.TransferStationActionHelper;
import com.tencent.gallerymanager.business.transferstation.local.TransferLocalFragment;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.item.CloudTransferItem;
import com.tencent.gallerymanager.loader.CloudTransferLoader;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewKeyCallback;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransmitCenterActivity;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.TipsViewS3;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 中转站
 */
public class TransferStationActivity extends BaseFragmentTintBarActivity implements View.OnClickListener,
        ResultCallback, TipsDisplayListener, ItemActionCallback {

    /**
     * Also returned by getTag.
     */
    public static final String TAG = TransferStationActivity.class.getSimpleName();

    private BottomEditorBar bottomEditorBar;
    private TipsViewS3 tipsView;
    private View editorTopBar;
    private TextView editorTitle;
    /**
     * Holds the last mode passed to applyEditorMode. It starts at 5, which applyEditorMode treats
     * as the normal, non-editing layout.
     */
    private int editorMode = 5;
    /**
     * The only fragment here. It is created in initViews and returned by getCurrentFragment, so it
     * stays null until onCreate has run initViews.
     */
    private TransferLocalFragment transferFragment;

    private Fragment getCurrentFragment() {
        return transferFragment;
    }

    /**
     * Reads the "from_source" extra that start puts on the intent. The report is sent only for the
     * notification source. Exceptions are caught, so a bad intent does not abort onCreate.
     */
    private void handleSourceIntent() {
        Intent intent = getIntent();
        try {
            String fromSource = intent.getStringExtra("from_source");
            // The constant comes first in the comparison, so a missing extra (null) just skips the
            // report.
            if ("transfer_station_notification".equals(fromSource)) {
                ReportFacade.addItem(83333);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        findViewById(R.id.include_top_bar);
        editorTopBar = findViewById(R.id.include_editor_top_bar);
        final View closeEditorView = findViewById(R.id.iv_close_editor);
        final TextView rightTextView = (TextView) findViewById(R.id.tv_editor_right);
        editorTitle = (TextView) findViewById(R.id.tv_editor_title);

        rightTextView.setVisibility(View.VISIBLE);

        final TextView topBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        topBarTitle.setText(getString(R.string.transfer_station_main_title));

        bottomEditorBar = (BottomEditorBar) findViewById(R.id.bottom_editor_bar);
        // These menu ids are the same type values that onItemAction switches on.
        bottomEditorBar.replaceMenuItems(15, 14, 1, 5, 16);
        // Relabels menu item 14 with the upload-to-cloud text.
        bottomEditorBar.updateMenuItem(14, true, 0, R.string.transfer_station_upload_to_cloud);
        bottomEditorBar.setOnClickListener(this);
        bottomEditorBar.setOnMenuItemClickListener(this);
        bottomEditorBar.updateItemAt(10011, 611);

        closeEditorView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        findViewById(R.id.iv_more).setVisibility(View.GONE);
        final View leftBack = findViewById(R.id.iv_back);
        leftBack.setOnClickListener(this);

        tipsView = (TipsViewS3) findViewById(R.id.transfer_station_album_tips);
        tipsView.setTipsPushBridge(this);
        tipsView.setVisibility(View.GONE);


        // commit() is asynchronous, so transferFragment is assigned at once, but its views may not
        // exist until the transaction has run.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transferFragment = new TransferLocalFragment();
        transaction.add(R.id.fl_photo, transferFragment);
        transaction.commit();

        ReportFacade.addItem(83989);
    }

    /**
     * Does nothing for a null context. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
     * existing instance in the task. Launch failures are caught and printed rather than thrown.
     */
    public static void start(Context context, String from) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("from_source", from);
        intent.setClass(context, TransferStationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards only when the fragment implements ViewKeyCallback, and vibrates for 30 ms first.
     * Otherwise the click is dropped silently.
     */
    private void dispatchFragmentClick(View view) {
        final Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof ViewKeyCallback) {
            GalleryActionUtils.vibrate(30L);
            ((ViewKeyCallback) fragment).onViewBound(view);
        }
    }

    /**
     * The parameter is a mode value, not a count. Mode 5 is normal, and modes 4 and 15 show the
     * editor top bar. Any other value is stored, but the layout stays as it was. On entering an
     * editing mode, the tips view's visibility is saved with setTempVisibleState and restored when
     * the mode returns to 5. For example, if tips are visible and mode 4 arrives, the temp state
     * becomes true and tips hide; mode 5 then shows them again.
     */
    private void applyEditorMode(int selectCount) {
        editorMode = selectCount;
        switch (selectCount) {
            case 5:
                if (tipsView != null && tipsView.isTempVisible()) {
                    tipsView.setVisibility(View.VISIBLE);
                }
                // editorTopBar has no null check, so this must only run after initViews.
                editorTopBar.setVisibility(View.GONE);
                if (bottomEditorBar != null) {
                    // Re-enables menu item 15, which mode 15 disables; mode 4 leaves that enable
                    // state unchanged.
                    bottomEditorBar.setMenuEnable(15);
                    bottomEditorBar.switchWideMode(false);
                }
                updateTintColor();
                break;
            case 4:
                if (tipsView != null) {
                    tipsView.setTempVisibleState(tipsView.getVisibility() == View.VISIBLE);
                    tipsView.setVisibility(View.GONE);
                }
                editorTopBar.setVisibility(View.VISIBLE);
                if (bottomEditorBar != null) {
                    bottomEditorBar.switchWideMode(true);
                }
                setTintDrawable(R.drawable.primary_white_gradient, true);
                break;
            case 15:
                if (tipsView != null) {
                    tipsView.setTempVisibleState(tipsView.getVisibility() == View.VISIBLE);
                    tipsView.setVisibility(View.GONE);
                }
                editorTopBar.setVisibility(View.VISIBLE);
                if (bottomEditorBar != null) {
                    bottomEditorBar.setMenuDisable(15);
                }
                setTintDrawable(R.drawable.primary_white_gradient, true);
                break;
        }
    }

    /**
     * Only id 2 updates the editor title; every other id is ignored.
     */
    @Override
    public void onTextResult(String result, int id) {
        if (id == 2) {
            editorTitle.setText(result);
        }
    }

    /**
     * Builds a throwaway View whose id is the action type, so the fragment's onViewBound can
     * switch on it as it does for a real click. Types 1, 5, 14 and 16 set the wide button label
     * and then forward. Type 15 opens upload selection and is not forwarded. Returns true for
     * every type, unknown ones included.
     */
    @Override
    public boolean onItemAction(int type, ExportRequest request) {
        View view = new View(this);
        view.setId(type);
        switch (type) {
            case 1:
                ReportFacade.addItem(83314);
                bottomEditorBar.setWideViewText(GalleryActionUtils.getStringRes(R.string.transfer_station_download_photo));
                dispatchFragmentClick(view);
                break;
            case 5:
                ReportFacade.addItem(83316);
                bottomEditorBar.setWideViewText(GalleryActionUtils.getStringRes(R.string.transfer_station_download_delete));
                dispatchFragmentClick(view);
                break;

            case 14:
                ReportFacade.addItem(83315);
                bottomEditorBar.setWideViewText(GalleryActionUtils.getStringRes(R.string.transfer_station_upload_to_cloud));
                dispatchFragmentClick(view);
                break;

            case 15: {
                GalleryActionUtils.vibrate(30L);
                ReportFacade.addItem(83313);
                // Passes the fragment's current photo count to the helper. transferFragment is
                // dereferenced without a null check.
                TransferStationActionHelper.selectForUpload(this, transferFragment.getPhotoCount());
            }
            break;
            case 16: {
                bottomEditorBar.setWideViewText(GalleryActionUtils.getStringRes(R.string.add_to));
                dispatchFragmentClick(view);
            }
            break;
        }
        return true;
    }

    /**
     * The tip's imageId selects the behaviour. For the first three ids, only a tap on the main
     * text view acts: 1073741824 opens the download center and the other two open the upload
     * center. For -2147483648, the id that checkTransferItems posts, the method reports, relabels
     * the wide button, vibrates and asks the fragment to load selectable photos. Any other id does
     * nothing.
     */
    @Override
    public void showTip(int viewId, TipInfo info) {
        if (info == null || !isActivityAlive() || tipsView == null) {
            return;
        }
        final long imageId = info.imageId;
        if (imageId == 536870912L
                || imageId == 1073741824L
                || imageId == 4L) {
            if (viewId == R.id.new_tips_loading_main_tv) {
                if (imageId == 1073741824L) {
                    TransmitCenterActivity.startDownloadCenter(this, 80);
                } else {
                    TransmitCenterActivity.startUploadCenter(this, 80);
                }
            }
        } else if (imageId == -2147483648L && transferFragment != null && bottomEditorBar != null) {
            ReportFacade.addItem(83335);
            bottomEditorBar.setWideViewText(GalleryActionUtils.getStringRes(R.string.transfer_station_download_photo));
            GalleryActionUtils.vibrate(30L);
            transferFragment.loadSelectablePhotos();
        }
    }

    /**
     * mode is not used. For the three transmit ids the tips view is made visible. For -2147483648
     * the report fires only when the view was not already visible, and the status is set to the
     * error icon. Every id, known or not, still reaches showTipsItem.
     */
    @Override
    public void showWithMode(TipInfo info, ShowMode mode) {
        if (info == null || !isActivityAlive()) {
            return;
        }
        if (tipsView != null) {
            final long imageId = info.imageId;
            if (imageId == 536870912L
                    || imageId == 1073741824L
                    || imageId == 4L) {
                final int visibility = tipsView.getVisibility();
                if (visibility != View.VISIBLE) {
                    tipsView.setVisibility(View.VISIBLE);
                }
            } else if (imageId == -2147483648L) {
                final int visibility = tipsView.getVisibility();
                if (visibility != View.VISIBLE) {
                    ReportFacade.addItem(83334);
                    tipsView.setVisibility(View.VISIBLE);
                }
                info.status = R.mipmap.icon_tips_error;
            }
            tipsView.showTipsItem(info);
        }
    }

    @Override
    public void onCountChanged(int selectCount) {
        applyEditorMode(selectCount);
    }

    public void setBottomBarVisible(boolean shown) {
        if (bottomEditorBar == null) {
            return;
        }
        if (shown) {
            bottomEditorBar.setVisibility(View.VISIBLE);
        } else {
            bottomEditorBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the view only for two of the ids. Tips with ids 4 or -2147483648 stay visible. Unlike
     * in showTip, info must be non-null whenever the tips view is visible.
     */
    @Override
    public void hideTip(TipInfo info) {
        if (tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
            final long imageId = info.imageId;
            if (imageId == 536870912L
                    || imageId == 1073741824L) {
                tipsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public long getDelay() {
        return -536870912L;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onItemState(int pos, ItemViewState item) {

    }

    @Override
    public void onResult(int type, int dist, int newNum) {

    }

    /**
     * Loads the items on the cloud executor for TRANSFER_STATION, so the main thread does not
     * block. It counts results that have no local copy, then updates the UI on the main thread.
     * The AtomicInteger carries the count from the loader's callback thread to the UI Runnable.
     * For example, three results with one already stored give a count of 2: tips become visible
     * and a tip formatted with 2 is posted. An empty or null result hides the tips view.
     */
    public void checkTransferItems(ArrayList<CloudTransferItem> items) {
        final AtomicInteger count = new AtomicInteger(0);
        ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.TRANSFER_STATION).submit(new Runnable() {
            @Override
            public void run() {
                new CloudTransferLoader(PhotoStatus.TRANSFER_STATION).loadItems(items, false, new com.tencent.gallerymanager.loader.ResultCallback<CloudTransferStationImageInfo>() {
                    @Override
                    public void onResult(final ArrayList<CloudTransferStationImageInfo> list) {
                        // count the photos that are not yet stored on the device
                        if (!CollectionUtils.isCollectionEmpty(list)) {
                            for (CloudImageInfo info : list) {
                                // A HEIC item with a non-empty displayName2 is checked by that
                                // path instead of by hasLocalFile(info).
                                if (ImageInfoUtils.isHeic(info) && !TextUtils.isEmpty(info.displayName2)) {
                                    if (!ImageInfoUtils.hasLocalFileForPath(info.displayName2)) {
                                        count.incrementAndGet();
                                    }
                                } else if (!ImageInfoUtils.hasLocalFile(info)) {
                                    count.incrementAndGet();
                                }
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!CollectionUtils.isCollectionEmpty(list)) {
                                    // When every item is already on the device, the tips view is
                                    // hidden and no tip task is posted.
                                    if (count.get() == 0) {
                                        getString(R.string.transfer_station_default_second_tips);
                                        if (tipsView != null) {
                                            tipsView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (tipsView != null) {
                                            tipsView.setVisibility(View.VISIBLE);
                                        }
                                        String tipText = String.format(getString(R.string.transfer_station_default_tips), count.get());
                                        // This id is the one that showTip and showWithMode handle
                                        // specially, so this tip later comes back through those
                                        // callbacks.
                                        TransmitTipsManager.getInstance().addTaskWithInfo(-2147483648L,
                                                24, 140, 4, tipText);
                                    }
                                } else {
                                    if (tipsView != null) {
                                        tipsView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Back finishes the activity. The close-editor, right-text and wide-layout views are forwarded
     * with their real ids, so the fragment sees the same ids as the layout. Any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_close_editor:
            case R.id.tv_editor_right:
            case R.id.bottom_editor_bar_wide_layout:
                dispatchFragmentClick(v);
                break;
        }
    }

    /**
     * The order matters. The content view must be set before initViews looks up views. Registering
     * last means tip callbacks arrive only after tipsView and the fragment exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_layout);
        handleSourceIntent();
        initViews();
        TransmitTipsManager.getInstance().registerCallback(this);
    }

    /**
     * Pairs with the registerCallback in onCreate, so the manager drops this activity once it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TransmitTipsManager.getInstance().unregisterCallback(this);
    }

    /**
     * The fragment gets the key first. If it returns false, the activity's default handling runs,
     * for example Back finishing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof ViewKeyCallback) {
            return ((ViewKeyCallback) fragment).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
