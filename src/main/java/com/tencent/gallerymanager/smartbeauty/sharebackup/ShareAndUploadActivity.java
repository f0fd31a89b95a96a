/*
 * Receives media that another app shares to this screen through a single or multiple send intent,
 * shows it as a thumbnail grid and uploads it when the back-up button is tapped. onCreate first
 * checks whether the welcome guide is due; if so it forwards the whole incoming intent to
 * UserGuideActivity and finishes, so nothing else runs. Otherwise parseShareIntent fills uriList
 * before initViews hands that same list to ShareUploadAdapter and writes its size into the button
 * label. A tap goes through loginThenBackUp to backUpSelectedImages, which resolves each Uri to a
 * local file through ShareUriResolver and passes the files to GalleryActionUtils. The activity
 * registers on EventBus in initViews and unregisters in onDestroy.
 */
package com.tencent.gallerymanager.smartbeauty.sharebackup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.ui.UserGuideActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.moment.decoration.GridDividerDecoration;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.RomChecker;
import com.tencent.gallerymanager.util.ToastUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分享备份界面
 */
public class ShareAndUploadActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = ShareAndUploadActivity.class.getSimpleName();
    private ImageView backButton;// 返回按钮
    private TextView titleView;// 标题
    private ImageView moreButton;// 更多按钮
    private TextView backUpButton;// 开始备份按钮
    private GlideImageLoader imageLoader;
    private RecyclerView recyclerView;
    private ShareUploadAdapter uploadAdapter;
    /**
     * The adapter holds this same list reference, and parseShareIntent may replace it with the
     * intent's own list, so the adapter must be built only after parsing.
     */
    private ArrayList<Uri> uriList = new ArrayList<>();
    private NCGridLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (VersionStateHelper.shouldShowWelcome()) {
            // 需要显示引导页时，带着分享内容转到引导界面
            Intent intent = new Intent(this, UserGuideActivity.class);
            // Action, extras and MIME type are copied so the guide screen receives the same share
            // data this activity was started with.
            intent.setAction(getIntent().getAction());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_from", "safe_backup_from_share");
            Intent curIntent = getIntent();
            intent.putExtras(curIntent);
            // setTypeAndNormalize lower-cases the MIME type and drops its parameters before it is
            // stored on the forwarded intent.
            intent.setTypeAndNormalize(curIntent.getType());
            startActivity(intent);
            // Finishing and returning here means the layout is never inflated and the share is
            // never parsed in this instance.
            finish();
            return;
        }

        setContentView(R.layout.activity_share_upload);
        ReportFacade.addItem(84977);
        // Parsing must come before initViews, which reads uriList for the label count and passes
        // its reference to the adapter.
        parseShareIntent();
        initViews();

    }

    /**
     * 解析分享需要备份的图片
     */
    private void parseShareIntent() {
        try {
            Intent inputIntent = getIntent();
            String action = inputIntent.getAction();
            String type = inputIntent.getType();
            boolean isMediaType = false;
            if (type != null) {
                isMediaType = type.startsWith("image/") || type.startsWith("video/") || type.startsWith("gif/") || type.startsWith("*/");
            }

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (isMediaType) {
                    // A single send carries one Uri in EXTRA_STREAM; a null extra leaves the list
                    // empty.
                    Uri imageUri = inputIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (imageUri != null) {
                        uriList.add(imageUri);
                    }
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                if (isMediaType) {
                    ArrayList<Uri> imageUris = inputIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (imageUris != null) {
                        // The intent's list replaces the field rather than being copied into it; a
                        // null extra keeps the initial empty list.
                        uriList = imageUris;
                    }
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(R.string.gallery_manager_back_up);
        titleView.setTextSize(20);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        moreButton.setVisibility(View.GONE);

        backUpButton = (TextView) findViewById(R.id.tv_back_up);
        backUpButton.setOnClickListener(this);
        // The label is only rewritten when there is something to back up; MessageFormat fills
        // argument 0 of the pattern with the count, so three shared items put 3 in the label.
        if (!CollectionUtils.isCollectionEmpty(uriList)) {
            int count = uriList.size();
            String pattern = getString(R.string.share_and_back_up);
            String localBackUp = MessageFormat.format(pattern, count);
            backUpButton.setText(localBackUp);
        }

        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        imageLoader = new GlideImageLoader<>(this);
        uploadAdapter = new ShareUploadAdapter(uriList, imageLoader, this);

        // The column count comes from the shared thumbnail layout settings, and the span lookup
        // below gives every cell exactly one column.
        layoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getColumnCount());
        layoutManager.setModuleName("share_and_upload_activity");
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(uploadAdapter);
        recyclerView.addItemDecoration(new GridDividerDecoration(this, R.drawable.img_divider_5dp, false));
        // An empty list needs no refresh, since the adapter then reports zero items anyway.
        if (!CollectionUtils.isCollectionEmpty(uriList)) {
            uploadAdapter.notifyDataSetChanged();
        }
        // The isRegistered check stops a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 备份选中的图片
     */
    private void backUpSelectedImages() {
        // Builds upload items only for Uris that resolve to an existing local file: a null Uri, an
        // empty resolved path or a missing file is skipped. With three shared Uris where one is
        // null and one cannot be resolved, a single item is uploaded.
        List<AbsImageInfo> imageInfoList;
        if (CollectionUtils.isCollectionEmpty(uriList)) {
            return;
        }
        imageInfoList = new ArrayList<>();
        for (Uri uri : uriList) {
            if (uri == null) {
                continue;
            }
            AbsImageInfo item = new ImageInfo();
            item.path = ShareUriResolver.getLocalPath(ShareAndUploadActivity.this, uri);
            if (!TextUtils.isEmpty(item.path)) {
                File file = new File(item.path);
                if (file.exists()) {
                    // Size and creation time are read straight from the file, using its length and
                    // last-modified time.
                    item.size = file.length();
                    item.createTime = file.lastModified();
                    imageInfoList.add(item);
                }
            }
        }
        // When no Uri yields a usable file, a tip is shown and no upload starts.
        if (imageInfoList.size() <= 0) {
           ToastUtils.showTopTip(getString(R.string.unknow_error_retry), ToastUtils.TipType.TYPE_GREEN);
            return;
        }
        GalleryActionUtils.uploadImagesWithCallback(this, imageInfoList, 70, new GalleryActionUtils.UploadProgressCallback() {

            @Override
            public void onSuccess(final int itemCount, long uploadSize) {
                ToastUtils.showTopTip(
                        MessageFormat.format(getString(R.string.back_up_photo_to_gallery_manager),
                                itemCount), ToastUtils.TipType.TYPE_GREEN);
                // On devices matching this ROM check the activity closes 3000 ms later through a
                // Handler bound to the calling thread's looper; elsewhere it closes at once.
                if (RomChecker.isOppo2()) {
                    new Handler().postDelayed(() -> finishActivity(), 3000);
                } else {
                    ShareAndUploadActivity.this.finish();
                }

            }

            private void finishActivity() {
                ShareAndUploadActivity.this.finish();
            }

            @Override
            public void onError(int state) {
                super.onError(state);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the back-up button are given this listener in initViews.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_back_up:
                loginThenBackUp();
                break;

        }
    }

    /**
     * 登录后备份
     */
    private void loginThenBackUp() {
        // The prompt's title explains that login is asked for the back-up.
        LoginPrompt prompt = LoginPrompt.fromActivity(this);
        prompt.setTitle(getString(R.string.dialog_login_msg_backup));
        prompt.show(new LoginCallback() {
            @Override
            public void onLoginResult(boolean succ) {
                // 不管登录是否成功，都进行备份
                backUpSelectedImages();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded registration in initViews so the activity is not kept as a
        // subscriber after it is destroyed.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Events are delivered on the main thread; codes 4 and 5 each show their own bottom tip and
     * any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent event) {
        switch (event.code) {
            case 4:
                ToastUtils.showBottomTip(getString(R.string.buy_success_share_toast),ToastUtils.TipType.TYPE_GREEN);
                break;
            case 5:
                ToastUtils.showBottomTip(getString(R.string.buy_continue_success),ToastUtils.TipType.TYPE_GREEN);
                break;
        }
    }
}
