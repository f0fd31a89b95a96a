/*
 * Screen that shows one shared-album feed as a grid and lets the user view, select and act on its
 * images. start stores the feed and album in static fields before launching. onCreate builds the
 * RecyclerView and FeedAdapter from those fields, and onDestroy clears them, so start must run
 * before each launch. A tap opens the photo viewer, and a long press enters multi-select mode with
 * the bottom bar. Bar actions arrive in onItemAction, which fills an ExportRequest or saves the
 * selection to the cloud album, while back and onItemState leave select mode and hide the bar.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import BELVELIA.AgentInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.cache.MovePhotoHelper;
import com.tencent.gallerymanager.privacy.sync.ShareManager;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter.FeedAdapter;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.search.CloudSearchManager;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareFeedDetailActivity extends BaseFragmentTintBarActivity implements ItemActionCallback {

    /**
     * Shared by start, the click handlers, saveToCloudAlbum and onDestroy, and holds the feed
     * shown by the current screen.
     */
    public static FeedTitleAndImgBean feedData;
    public static CloudAlbum cloudAlbum;
    /**
     * Created in initView; the click handlers check it for null before using it.
     */
    private FeedAdapter adapter;
    private BottomEditorBar bottomEditorBar;
    private ViewClickCallback itemClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View v, int position) {
            if (adapter != null) {
                FeedAdapter.FeedItem item = adapter.getItem(position);
                // Only items of type 2 are images; taps on other item types do nothing.
                if (item.type == 2) {
                    // In select mode a tap toggles the image's flag and redraws the whole list
                    // instead of opening the viewer.
                    if (adapter.isSelectMode()) {
                        item.image.setSelect(!item.image.isSelect());
                        adapter.notifyDataSetChanged();
                    } else {
                        // Returns without opening anything when the static feed has been cleared
                        // or has no images.
                        if (feedData == null || feedData.getImgs() == null) {
                            return;
                        }
                        List<FeedTitleAndImgBean.ImgItem> list = feedData.getImgs();
                        if (list.isEmpty()) {
                            return;
                        }
                        // Every image in the feed goes to the viewer, each marked selected, with
                        // the tapped image's key passed alongside the full list.
                        ArrayList<CloudImageItem> mList = new ArrayList<>();
                        String imgStr = item.image.getUrl().getKey();
                        for (int i = 0; i < list.size(); i++) {
                            FeedTitleAndImgBean.ImgItem imagesBean = list.get(i);
                            CloudImageItem cloudImageItem = new CloudImageItem(imagesBean.getUrl());
                            cloudImageItem.setSelected(true);
                            mList.add(cloudImageItem);
                        }
                        CloudPhotoViewActivity.startSharedPhoto(
                                ShareFeedDetailActivity.this, imgStr,
                                cloudAlbum.getAlbumName(),
                                mList,
                                88,
                                true,
                                false,
                                true,
                                cloudAlbum.getOwnerUin(),
                                cloudAlbum.getGroupId());
                    }
                }
            }
        }
    };

    // A long press switches the list into multi-select mode
    private ViewLongClickCallback itemLongClickListener = new ViewLongClickCallback() {
        @Override
        public void onItemLongClick(View v, int position) {
            // Ignored while already in select mode, so repeated long presses do not vibrate again.
            if (adapter != null && !adapter.isSelectMode()) {
                GalleryActionUtils.vibrate(100L);
                adapter.setSelectMode(true);
                bottomEditorBar.setVisibility(View.VISIBLE);
            }
        }
    };

    private void saveToCloudAlbum() {
        // The agent info carries the album owner's uin and group id, taken from the static
        // cloudAlbum.
        AgentInfo agentInfo = new AgentInfo(true, 1, cloudAlbum.getOwnerUin(), cloudAlbum.getGroupId());

        // Sends the adapter's currently selected images. The callback gives feedback only when
        // success is true, so an unsuccessful call shows nothing.
        ShareManager.getInstance().addImages(cloudAlbum.getAlbumId(),
                9000002, agentInfo, adapter.getSelectedImages(), new MovePhotoHelper.MoveCallback() {
                    @Override
                    public void onResult(int resultCode, boolean success, ArrayList<CloudImageInfo> images) {
                        if (success) {
                            // Result 0 shows the success tip, 1018 calls showUpgradeSpaceDialog,
                            // 1020 shows the authorization-failure tip, 1021 calls
                            // showUpgradeVideoDialog, and any other code shows the generic failure
                            // tip.
                            switch (resultCode) {
                                case 0:
                                    ToastUtils.showBottomTipByRes(R.string.transmit_share_album_photo_to_cloud_album_success, ToastUtils.TipType.TYPE_GREEN);
                                    break;
                                case 1018: {
                                    GalleryActionUtils.showUpgradeSpaceDialog(ShareFeedDetailActivity.this);
                                }
                                break;
                                case 1020: {
                                    ToastUtils.showBottomTipByRes(R.string.transmit_share_album_photo_to_cloud_album_auth_fail, ToastUtils.TipType.TYPE_ORANGE);
                                }
                                break;
                                case 1021: {
                                    GalleryActionUtils.showUpgradeVideoDialog(ShareFeedDetailActivity.this);
                                }
                                break;

                                default:
                                    ToastUtils.showBottomTipByRes(R.string.transmit_share_album_photo_to_cloud_album_fail, ToastUtils.TipType.TYPE_ORANGE);
                            }
                        }
                    }
                });
    }

    private void initView() {
        findViewById(R.id.baby_similar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        bottomEditorBar = findViewById(R.id.bottom_editor_bar);
        // Ids 1, 3, 4 and 16 here, plus 2 set below, are the viewIds onItemAction handles. Item 4
        // is relabelled with the moment icon and the make-video title.
        bottomEditorBar.replaceMenuItems(1, 3, 4, 16);
        bottomEditorBar.updateItemAt(10024, 621);
        bottomEditorBar.setMenuItemMarked(4, false);
        bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
        bottomEditorBar.updateMenuItem(2, true, 0, R.string.cloud_album_invited_delete_backup);

        // Registers this activity's ItemActionCallback methods for bar menu events, so taps reach
        // onItemAction and onItemState.
        bottomEditorBar.setOnMenuItemClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.share_feed_detail_recycle);

        // Only the dp term is scaled by 2/3. For a 300 px timeline width and 20 dp = 60 px,
        // itemWidth is 300 - 120/3 = 260.
        int itemWidth = ThumbLayoutConfig.getInstance(this).getTimelineItemWidth() - GalleryActionUtils.dpToPxNoActivity(20.0F) * 2 / 3;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // With a 1920 px screen and itemWidth 260, rowCount is 7 by integer division.
        int rowCount = screenHeight / itemWidth;

        RecyclerView.RecycledViewPool mRecycledViewPool = recyclerView.getRecycledViewPool();
        // Caps pooled views of view type 1 at itemWidth * rowCount * 3, which is 5460 for the
        // numbers above.
        mRecycledViewPool.setMaxRecycledViews(1, itemWidth * rowCount * 3);

        // With no view cache, every view scrolled off screen goes straight to the pool sized
        // above.
        recyclerView.setItemViewCacheSize(0);

        NCGridLayoutManager layoutManager = new NCGridLayoutManager(
                this, ThumbLayoutConfig.getInstance(this).getColumnCount());

        layoutManager.setModuleName("share_time_line");
        // The adapter reads the static feedData, so start must have set it before onCreate runs.
        adapter = new FeedAdapter(this, feedData);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(itemLongClickListener);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                FeedAdapter.FeedItem item = adapter.getItem(position);
                if (item != null) {
                    // Type 1 items, and any position with no item, take the full row; every other
                    // item occupies one column.
                    if (item.type != 1) {
                        return 1;
                    } else {
                        return ThumbLayoutConfig.getInstance(ShareFeedDetailActivity.this).getColumnCount();
                    }
                } else {
                    return ThumbLayoutConfig.getInstance(ShareFeedDetailActivity.this).getColumnCount();
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true,
                ThumbLayoutConfig.getInstance(this).getSpacing(),
                false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing when either argument is null, which leaves the previous static values in place.
     */
    public static void start(Context context, CloudAlbum cloudAlbumArg, FeedTitleAndImgBean feedDataArg) {
        if (feedDataArg == null || cloudAlbumArg == null) {
            return;
        }
        feedData = feedDataArg;
        cloudAlbum = cloudAlbumArg;
        Intent starter = new Intent(context, ShareFeedDetailActivity.class);
        // NEW_TASK lets a non-Activity context start this screen.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    public boolean onItemAction(int viewId, ExportRequest request) {
        // Ids 3, 1, and 16 or 4 fill the request with the selected images in mode 1 and return
        // false. Id 2 and every unhandled id return true.
        if (viewId == 3) {
            request.addImagesWithMode(ShareFeedDetailActivity.this, adapter.getSelectedImages(), 1);
        } else if (viewId == 1) {
            // Only id 1 sets a span count of 6 on the request.
            request.spanCount = 6;
            request.addImagesWithMode(ShareFeedDetailActivity.this, adapter.getSelectedImages(), 1);
        } else if (viewId == 2) {
            saveToCloudAlbum();
            return true;
        } else if (viewId == 16 || viewId == 4) {
            // Ids 16 and 4 act only when the album is a ShareAlbum; otherwise they return true
            // with the request untouched.
            if (!(cloudAlbum instanceof ShareAlbum)) {
                return true;
            }
            request.addImagesWithMode(ShareFeedDetailActivity.this, adapter.getSelectedImages(), 1);
            request.shareAlbum = (ShareAlbum) cloudAlbum;
            if (viewId == 4) {
                PrefStore.getInstance().putBoolean("P_M_G_T", false);
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode and hides the bar, and only a second press closes the
        // screen.
        if (adapter != null && adapter.isSelectMode()) {
            adapter.setSelectMode(false);
            bottomEditorBar.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_feed_detail);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy so the static fields stop referencing the feed and album
        // once the screen is gone.
        feedData = null;
        cloudAlbum = null;
    }

    @Override
    public void onItemState(int actionId, ItemViewState itemViewState) {
        // When the state's position is 1, select mode ends and the bar hides. With actionId 3, the
        // operation is recorded with CloudSearchManager first.
        if (actionId == 3
                && itemViewState != null
                && itemViewState.position == 1) {
            CloudSearchManager.getInstance().recordOperation(2);
        }
        if (itemViewState != null && itemViewState.position == 1) {
            bottomEditorBar.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setSelectMode(false);
            }
        }
    }

}
