/*
 * Shows the user's whole cloud photo collection by hosting one CloudPhotoFragment and swapping the
 * title bar, editor bars and buttons around it as the fragment reports events. onCreate builds the
 * views, reads an optional jump marker from the intent, then adds the fragment into the time line
 * container. Item actions, item states and unhandled clicks are passed on to that fragment. Event
 * codes arriving through onCountChanged go first to the tag presenter when one exists, then switch
 * the screen between its normal and edit layouts. Key presses go to the current tab page first,
 * then to the two presenters, and only then to the default handling.
 */
package com.tencent.gallerymanager.ui.main.cloudspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.main.cloudspace.cards.GuideTipsReporter;
import com.tencent.gallerymanager.ui.main.cloudspace.faceclassify.CloudPhotoFragment;
import com.tencent.gallerymanager.ui.main.cloudspace.presenter.KeywordSearchPresenter;
import com.tencent.gallerymanager.ui.main.cloudspace.presenter.TagSearchPresenter;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AllCloudPhotoActivity extends BaseFragmentTintBarActivity
        implements View.OnClickListener, ResultCallback, ItemActionCallback {
    /**
     * Guards addTimeLineFragment so the fragment is added to the container at most once per
     * activity instance.
     */
    private boolean fragmentAdded = false;
    private ImageView contentShade;
    private View topBarShadow;
    private ImageView cloudAddButton;
    private TextView rightText;
    private ImageView moreButton;
    private View downloadChooseAll;
    private View downloadCountBottom;
    private View editorCenterAlone;
    private View timeLineContent;

    private View cloudDownload;
    private View mainTitleBack;
    private View mainTopBar;
    private View editorTopBar;
    private BottomEditorBar editorBar;
    private List<BaseFragment2> tabPages;
    private TagSearchPresenter editorPresenter;
    /**
     * Index into tabPages of the page in front. It stays -1 until the first fragment is added, and
     * onKeyDown skips page dispatch while it is -1.
     */
    private int currentTab = -1;
    public KeywordSearchPresenter photoPresenter;
    /**
     * Set when the launch intent carried a non-empty jump_unique extra; finish() then opens
     * CloudSpaceMainActivity before closing this screen.
     */
    private boolean jumpFlag = false;

    /**
     * Static, so the value read from the launch intent stays reachable from other classes. It is
     * overwritten on each launch and is null when the extra is absent.
     */
    public static String jumpUnique;

    /**
     * Created in addTimeLineFragment during onCreate. onClick, onCountChanged and the item
     * callbacks dereference it, so they rely on onCreate having run.
     */
    public CloudPhotoFragment cloudPhotoFragment;

    /**
     * 添加第一个 fragment
     */
    private void addTimeLineFragment() {
        if (fragmentAdded) {
            return;
        }
        fragmentAdded = true;
        // The fragment is stored in tabPages as page 0 before the commit, so selectTab and
        // onKeyDown can find it by index straight away.
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        cloudPhotoFragment = new CloudPhotoFragment();
        tabPages.add(cloudPhotoFragment);
        beginTransaction.add(R.id.time_line_content, cloudPhotoFragment);
        // commitAllowingStateLoss lets the add go through even after the state was saved, at the
        // cost of the add being lost if the activity is later restored from that saved state.
        beginTransaction.commitAllowingStateLoss();
        currentTab = 0;
        timeLineContent.setVisibility(View.VISIBLE);
    }

    private void readJumpIntent() {
        // Any failure while reading the extras is swallowed, which leaves jumpFlag false so
        // finish() behaves normally.
        try {
            jumpUnique = getIntent().getStringExtra("jump_unique");
            if (!TextUtils.isEmpty(jumpUnique)) {
                jumpFlag = true;
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Looks up and wires the views used by later callbacks and sets their starting visibility:
     * editor bars, download, more and centre buttons are hidden, and the add button is shown.
     */
    private void initViews() {
        timeLineContent = findViewById(R.id.time_line_content);

        mainTitleBack = findViewById(R.id.main_title_back_btn);
        mainTitleBack.setOnClickListener(this);
        cloudDownload = findViewById(R.id.cloud_download);
        cloudDownload.setVisibility(View.GONE);
        cloudDownload.setOnClickListener(this);
        moreButton = findViewById(R.id.main_title_more_btn);
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(this);

        contentShade = findViewById(R.id.iv_content_shade);
        contentShade.setVisibility(View.GONE);
        // The shade starts hidden, and its touch listener returns false, so touches on it are not
        // consumed and pass on to the views below.
        contentShade.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        setShadowAnimate(topBarShadow);
        shadowShown = true;
        // 分享
        findViewById(R.id.photo_editor_share_button_thumb).setVisibility(View.GONE);
        rightText = findViewById(R.id.tv_right);
        rightText.setOnClickListener(this);
        cloudAddButton = findViewById(R.id.cloud_add);
        cloudAddButton.setVisibility(View.VISIBLE);
        cloudAddButton.setOnClickListener(this);

        editorTopBar = findViewById(R.id.main_editor_top_bar);
        // 隐藏删除按钮
        editorTopBar.findViewById(R.id.photo_editor_delete_button_thumb).setVisibility(View.GONE);

        mainTopBar = findViewById(R.id.main_top_bar);
        editorBar = findViewById(R.id.include_editor_bottom_bar);
        // The bottom bar's menu is rebuilt here and its moment item is relabelled for video
        // making. The bar starts hidden until onCountChanged enters edit mode.
        editorBar.replaceMenuItems(1, 3, 4, 5, 16, 11);
        editorBar.resetMenuItems(7, 17);
        editorBar.setMenuItemMarked(4, false);
        editorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment,
            R.string.make_video_title);
        editorBar.updateItemAt(10002, 601);
        editorBar.setVisibility(View.GONE);
        editorBar.setOnClickListener(this);
        editorBar.setOnMenuItemClickListener(this);

        // 中间编辑栏
        editorCenterAlone = findViewById(R.id.iv_editor_center_alone);
        editorCenterAlone.setVisibility(View.GONE);
        editorCenterAlone.setOnClickListener(this);
        downloadCountBottom = findViewById(R.id.download_count_bottom);

        // 下载全选
        downloadChooseAll = findViewById(R.id.download_choose_all);
        downloadChooseAll.setOnClickListener(this);
        mainTitleBack.setOnClickListener(this);

        findViewById(R.id.photo_editor_close_button).setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.main_title_tv);
        tvTitle.setText(getString(R.string.str_all_cloud_pic));

        NCLinearLayoutManager linearLayoutManager = new NCLinearLayoutManager(this);
        linearLayoutManager.setModuleName("all_cloud_photo");
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
    }

    /**
     * Opens this screen with a key_staytime extra naming the page; a failed start is caught and
     * printed instead of crashing the caller.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AllCloudPhotoActivity.class);
        intent.putExtra("key_staytime", "CloudAlbum_Whole");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选中标签
     *
     * @param position fragment index
     */
    private void selectTab(int position) {
        // Negative positions are ignored. Positions above 1 still update currentTab but leave the
        // container's visibility unchanged.
        if (position < 0) {
            return;
        }

        if (position == 0) {
            timeLineContent.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            timeLineContent.setVisibility(View.INVISIBLE);
        }

        currentTab = position;
        // onResume is forwarded only when the index exists in tabPages. With the single page added
        // in onCreate, selectTab(1) hides the container but resumes nothing.
        if (tabPages != null && position < tabPages.size() && currentTab >= 0) {
            tabPages.get(currentTab).onResume();
        }
    }

    @Override
    public void onResult(int type, int code, int result) {
        // A non-zero result shows the shadow and zero hides it; all other types are ignored.
        if (type == 3) { // 阴影状态
            setShadowVisible(result != 0);
        }
    }

    @Override
    public void onTextResult(String strArg, int resultArg) {
    }

    @Override
    public boolean onItemAction(int action, ExportRequest request) {
        // Item actions go straight to the fragment when it implements ItemActionCallback;
        // otherwise the action is reported as handled by returning true.
        if (cloudPhotoFragment != null && cloudPhotoFragment instanceof ItemActionCallback) {
            return ((ItemActionCallback) cloudPhotoFragment).onItemAction(action, request);
        }
        return true;
    }

    @Override
    public void onItemState(int action, ItemViewState state) {
        if (cloudPhotoFragment != null && cloudPhotoFragment instanceof ItemActionCallback) {
            ((ItemActionCallback) cloudPhotoFragment).onItemState(action, state);
        }
    }

    @Override
    public void finish() {
        // The trip back to CloudSpaceMainActivity starts before super.finish(), so leaving a
        // screen that was opened with a jump marker lands on the cloud space main screen.
        if (jumpFlag) {
            CloudSpaceMainActivity.start(this);
        }
        super.finish();
    }

    @Override
    public void onCountChanged(int event) {
        // The tag presenter, when set, sees every event code before the layout switch below,
        // including codes the switch ignores.
        if (editorPresenter != null) {
            editorPresenter.onEventCode(event);
        }
        switch (event) {
            case 4: // 进入编辑模式
                editorBar.setVisibility(View.VISIBLE);
                editorCenterAlone.setVisibility(View.GONE);
                editorTopBar.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                mainTopBar.setVisibility(View.GONE);
                // Selection is cleared on entering edit mode. The right-hand label then follows
                // the adapter's all-selected state: choose_no_all when everything is selected,
                // choose_all otherwise.
                cloudPhotoFragment.getAdapter().unselectAll();
                if (cloudPhotoFragment.getAdapter().isAllSelected()) {
                    rightText.setText(getString(R.string.choose_no_all));
                } else {
                    rightText.setText(getString(R.string.choose_all));
                }
                setTintDrawable(R.drawable.primary_white_gradient, false);
                break;
            case 5: // 结束编辑模式
                editorBar.setVisibility(View.GONE);
                editorCenterAlone.setVisibility(View.GONE);
                downloadCountBottom.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                editorTopBar.setVisibility(View.GONE);
                mainTopBar.setVisibility(View.VISIBLE);
                updateTintColor();
                break;
            // Same edit layout as event 4, except that the single centre button is shown instead
            // of the bottom editor bar.
            case 7:
                editorBar.setVisibility(View.GONE);
                editorCenterAlone.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                editorTopBar.setVisibility(View.VISIBLE);
                mainTopBar.setVisibility(View.GONE);
                cloudPhotoFragment.getAdapter().unselectAll();
                if (cloudPhotoFragment.getAdapter().isAllSelected()) {
                    rightText.setText(getString(R.string.choose_no_all));
                } else {
                    rightText.setText(getString(R.string.choose_all));
                }
                setTintDrawable(R.drawable.primary_white_gradient, false);
                break;
            // Events 8 and 9 only toggle the add button; the download button stays hidden in both.
            case 8:
                cloudDownload.setVisibility(View.GONE);
                cloudAddButton.setVisibility(View.GONE);
                break;
            case 9:
                cloudDownload.setVisibility(View.GONE);
                cloudAddButton.setVisibility(View.VISIBLE);
                break;
            // Events 10 and 11 enable or disable every menu of the bottom editor bar at once.
            case 10:
                if (editorBar != null) {
                    editorBar.enableAllMenus();
                }
                break;
            case 11:
                if (editorBar != null) {
                    editorBar.disableAllMenus();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the back, more and add buttons are handled here. Every other view wired to this
        // listener (select-all, the right text, the centre button, the download button, the close
        // button and the editor bar) is forwarded to the fragment's onViewBound.
        if (v.getId() == R.id.main_title_back_btn) {
            finish();
        } else if (v.getId() == R.id.main_title_more_btn) {
            // Toggles between tab 0 and tab 1. Any current tab other than 0, including -1,
            // switches to 0.
            if (currentTab == 0) {
                selectTab(1);
            } else {
                selectTab(0);
            }
            ReportFacade.addItem(80487);
        } else if (v.getId() == R.id.cloud_add) {
            GuideTipsReporter.reportGuideExposure();
            // Opens cloud photo selection with sorting and editing enabled. The confirmed list is
            // uploaded from this activity, and each successful upload callback shows a
            // start-upload tip and reports progress with the finished count.
            SelectPhotoManager.getInstance().setShowSort(true).setShowEdit(true).startCloudSelect(this,
                    new SelectListener() {
                        @Override
                        public void onConfirm(FragmentActivity activity, List<AbsImageInfo> list) {
                            GalleryActionUtils.uploadImages(AllCloudPhotoActivity.this, null,
                                    list, 25,
                                    new GalleryActionUtils.UploadProgressCallback() {
                                        @Override
                                        public void onSuccess(int finish, long size) {
                                            ToastUtils.showBottomTipByRes(R.string.begin_upload, ToastUtils.TipType.TYPE_GREEN);
                                            GuideTipsReporter.reportGuideProgress(5, finish);
                                        }
                                    }, false);
                            ReportFacade.addItem(80579);
                        }
                    });
            ReportFacade.addItem(80099);
        } else {
            cloudPhotoFragment.onViewBound(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_photo);

        // initViews must run first, since addTimeLineFragment makes timeLineContent visible.
        // tabPages must also exist before addTimeLineFragment appends page 0 to it.
        initViews();

        readJumpIntent();

        photoPresenter = new KeywordSearchPresenter(this);
        tabPages = new ArrayList<>(1);
        addTimeLineFragment();

        ReportFacade.addItem(84102);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base class tears down, the tag presenter's data is released and the keyword
        // presenter's pending search timeout is cancelled.
        if (editorPresenter != null) {
            editorPresenter.releaseTagData();
        }
        if (photoPresenter != null) {
            photoPresenter.cancelSearchTimeout();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The visible page gets the key only if its view is still alive. If it does not consume
        // the key, the tag presenter and then the keyword presenter may take it as a back key;
        // otherwise the default handling runs.
        boolean callback = false;
        if (tabPages != null && currentTab > -1 && currentTab < tabPages.size()) {
            BaseFragment2 parent = tabPages.get(currentTab);
            if (parent != null && parent.isViewAlive()) {
                callback = parent.onKeyDown(keyCode, event);
            }
        }
        if (callback) {
            return true;
        }
        if (editorPresenter != null && editorPresenter.onBackKey(keyCode, event)) {
            return true;
        }
        if (photoPresenter != null && photoPresenter.onBackKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
