/*
 * Full-screen player for one video, either a local file or a cloud item streamed through a local
 * caching proxy. Callers start it with a path extra, or with an item handed over through
 * IntentDataStore. onCreate uses that input to choose local or cloud playback, sets up
 * NiceVideoPlayer with a GalleryVideoPlayerController subclass and starts it. The controller
 * subclass turns one playback error into dialogs and sends report items. onPause and onResume
 * pause and resume the shared NiceVideoManager, and onDestroy releases it. The top and bottom
 * control bars are resized around the status and navigation bars when the orientation changes.
 */
package com.tencent.gallerymanager.videoplay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.cloud.CosSignManager;
import com.tencent.gallerymanager.filestream.VideoProxyServer;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayer;
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.IntentDataStore;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

import java.io.File;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放
 */
public class VideoPlayerActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    /**
     * Intent extra key for a file path; its presence selects the path branch in onCreate.
     */
    private static final String EXTRA_PATH = "PATH";
    private final int PADDING_ZERO = 0;

    /**
     * True for a file on this device and false for a cloud item; it also decides which report
     * items are sent.
     */
    private boolean playLocal = true;
    /**
     * Set only when onPause paused a playing video, so onResume resumes only playback that it
     * paused itself.
     */
    private boolean needResume = false;

    private NiceVideoPlayer mVideoPlayer;
    private String mVideoPath;
    private AbsImageInfo mImageInfo;
    private GalleryVideoPlayerController mController;
    /**
     * Base bar heights from the layout, captured on the first adjustment; -1 means not yet
     * captured.
     */
    private int mTopHeight = -1;
    private int mBottomHeight = -1;


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void startWithInfo(Context context, AbsImageInfo imageInfo) {
        Intent i = new Intent(context, VideoPlayerActivity.class);
        // The item travels through IntentDataStore instead of the intent extras, so onCreate reads
        // it back from there.
        IntentDataStore.putData(i, IntentDataStore.NEED_PLAY_DATA, imageInfo);
        context.startActivity(i);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void startWithPath(Context context, String path) {
        Intent i = new Intent(context, VideoPlayerActivity.class);
        i.putExtra(EXTRA_PATH, path);
        context.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Outside portrait the bars return to their base height (0 extra); in portrait the status
        // and navigation bar heights are added again.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (getTintManager().isStatusBarTintEnabled()) {
                adjustTopBarHeight(PADDING_ZERO);
            }
            if (hasNavigationBar()) {
                adjustBottomBarHeight(PADDING_ZERO);
            }
        } else {
            adjustViewAfterOrientationChange();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // 即将播放的数据
        if (getIntent().hasExtra(EXTRA_PATH)) {// 路径
            try {
                mVideoPath = getIntent().getStringExtra(EXTRA_PATH);
            } catch (Throwable e) {
            }
            playLocal = true;
        } else {// 直接传递对象数据
            // With no path extra, the item must come from IntentDataStore; without it the screen
            // closes.
            mImageInfo = (AbsImageInfo) IntentDataStore.getData(IntentDataStore.NEED_PLAY_DATA);
            if (null == mImageInfo) {
                finish();
                return;
            }
            if (mImageInfo.isLocal()) {
                playLocal = true;
                mVideoPath = mImageInfo.path;
                // The local item's path has been copied, so the stored item is cleared here; for
                // cloud items it is left in the store.
                IntentDataStore.clearData();
            } else {
                playLocal = false;
            }
        }

        // Catches the path branch when the path is missing or empty.
        if (mImageInfo == null && TextUtils.isEmpty(mVideoPath)) {
            finish();
            return;
        }

        mVideoPlayer = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        mVideoPlayer.setPlayerType(222);
        // 设置视频路径
        if (playLocal) {
            // A local file that no longer exists closes the screen with a tip and the player is
            // never set up.
            if (TextUtils.isEmpty(mVideoPath) || !new File(mVideoPath).exists()) {
                ToastUtils.showBottomTip(getString(R.string.video_file_no_exit), ToastUtils.TipType.TYPE_ORANGE);
                finish();
                return;
            }
            mVideoPlayer.setUp(mVideoPath, null);
        } else {
            String qcloudValue = null;
            // The display path plus the cached ORIGIN-size signature form the play URL; e.g.
            // display path "v/a.mp4" and sign "s1" give "v/a.mp4?sign=s1". With no cached
            // signature the string would contain "null", but the empty check below closes the
            // screen before the string is used.
            String url = mImageInfo.getDisplayPath();
            PhotoSignSet signSet = CosSignManager.getInstance()
                    .getSignCache(CosDMConfig.getSignType(mImageInfo));
            if (null != signSet) {
                String sign1 = signSet.getSign(PhotoSignSet.PhotoSize.ORIGIN);
                qcloudValue = sign1;
            }
            String playUlr = url + "?sign=" + qcloudValue;
            if (TextUtils.isEmpty(qcloudValue)) {
                ToastUtils.showBottomTip(getString(R.string.open_video_error), ToastUtils.TipType.TYPE_ORANGE);
                finish();
                return;
            }

            // The signed URL is routed through the shared local proxy, which caches the stream on
            // disk. Its cache key drops the query, so a new signature reuses the same cached data.
            VideoProxyServer proxyServer = VideoProxyManager.getVideoProxy(VideoPlayerActivity.this);
            String proxyUrl = proxyServer.getProxyUrl(playUlr);

            String log = "url="+playUlr;
            mVideoPlayer.setUp(proxyUrl, null);
        }

        // 设置控制器
        mController = new GalleryVideoPlayerController(this) {

            @Override
            protected void onPlayerEvent(IMediaPlayer player, int what, int extra) {
                super.onPlayerEvent(player, what, extra);
                // Reacts only to event 1 with extra Integer.MIN_VALUE: local files get the
                // unsupported-format dialog, and cloud items get the download offer.
                if (what != 5000 && what == 1 && extra == Integer.MIN_VALUE) {
                    if (playLocal) {
                        showUnsupportedFormatDialog();
                        ReportFacade.addItem(84074);
                    } else {
                        if (mImageInfo != null) {
                            showDownloadDialog();
                        }
                        ReportFacade.addItem(84075);
                    }
                }
            }

            // Sends a report item for states 1 and 7 during cloud playback only; other states and
            // local playback send nothing extra.
            @Override
            protected void onPlayStateChanged(int playState) {
                super.onPlayStateChanged(playState);
                String log = "onPlayStateChanged =" + playState;
                switch (playState) {
                    case 1:
                        if (!playLocal) {
                            ReportFacade.addItem(84071);
                        }

                        break;
                    case 7:
                        if (!playLocal) {
                            ReportFacade.addItem(84072);
                        }

                        break;
                }
            }
        };

        // The title is the file name for a path, e.g. "/sdcard/a.mp4" gives "a.mp4". Otherwise it
        // is the item's display name when the item is an ImageInfo, and other item types get no
        // title.
        if (!TextUtils.isEmpty(mVideoPath)) {
            mController.setTitle(new File(mVideoPath).getName());
        } else if (mImageInfo instanceof ImageInfo) {
            ImageInfo imageInfo = (ImageInfo) mImageInfo;
            mController.setTitle(imageInfo.displayName);
        }


        mVideoPlayer.setController(mController);
        // 开始播放
        mVideoPlayer.preparePlayer();
        mVideoPlayer.start();

        // Goes full screen first, then sizes the bars for the resulting tint and navigation-bar
        // state.
        setImmersiveMode(true);
        adjustViewAfterOrientationChange();
        BeaconReporter.reportVideoPlayer(0, 0, "", "", Build.VERSION.SDK_INT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared player on every exit; cloud sessions also send a closing report
        // item.
        NiceVideoManager.getInstance().release();
        if (!playLocal) {
            ReportFacade.addItem(84073);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video is paused and flagged, so a video the user paused stays paused
        // after returning.
        if (!mVideoPlayer.isPaused()) {
            NiceVideoManager.getInstance().pause();
            needResume = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needResume) {
            NiceVideoManager.getInstance().resume();
            needResume = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Passing true turns status-bar tint and dark mode off. Full-screen flags are applied only on
     * KitKat or later, while the system UI flags are set on every version.
     */
    private void setImmersiveMode(boolean fullScreen) {
        setStatusBarDarkMode(!fullScreen);
        setTintEnabled(!fullScreen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            GalleryActionUtils.setFullScreen(fullScreen, getWindow());
        }
        GalleryActionUtils.setSystemUiFlags(true, getWindow());
    }

    private void adjustViewAfterOrientationChange() {
        // Adds the status-bar height to the top bar only while tint is enabled, and the
        // navigation-bar height to the bottom bar only when a navigation bar exists.
        if (getTintManager().isStatusBarTintEnabled()) {
            int statusbarHeight = getTintManager().getConfig().getStatusBarHeight();
            adjustTopBarHeight(statusbarHeight);
        }

        if (hasNavigationBar()) {
            int navigationHeight = getTintManager().getConfig().getNavigationBarHeight();
            adjustBottomBarHeight(navigationHeight);
        }
    }

    private void showDownloadDialog() {
       // Shown for cloud videos the player cannot play: the confirm button starts a download,
       // while cancel and dismiss do nothing.
       CommonDialog.show(this,getString(R.string.no_support_only_play),
               getString(R.string.if_play_please_download),
               getString(R.string.cloud_album_main_tips_download_begin),
               getString(R.string.cancel), R.mipmap.dialog_image_type_login
       ,( DialogInterface dialog,  int which)->
        {
        //不支持本地播放，请去下载完成后查看。下载
        onDownloadConfirmed(dialog, which);
        },
      (DialogInterface dialog, int which)->
        {
        }, (DialogInterface dialog)->
        {
        });
    }

    private void onDownloadConfirmed(DialogInterface dialog, int which) {
        // Only reached for cloud items, so the item is cast to CloudImageInfo and passed in a
        // one-element list. The screen closes after the download call returns.
        if (mImageInfo != null) {
            ArrayList<CloudImageInfo> cloudList = new ArrayList<>(1);
            cloudList.add((CloudImageInfo) mImageInfo);
            GalleryActionUtils.downloadCloudImages(VideoPlayerActivity.this, cloudList);
            finish();
        }
    }

    /**
     * 调整顶部高度
     */
    private void adjustTopBarHeight(int height) {
        // The height is always base plus the given extra, never added onto the current height, so
        // repeated calls do not stack. E.g. a base of 48 with a 24 status bar gives 72, and a
        // later call with 0 gives 48 again.
        if (mController != null) {
            LinearLayout layout = mController.topBarLayout;
            if (layout != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                if (mTopHeight < 0) {
                    mTopHeight = params.height;
                }
                params.height = mTopHeight + height;
                mController.topBarLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * 调整底部高度
     */
    private void adjustBottomBarHeight(int height) {
        // Same scheme as adjustTopBarHeight, applied to the bottom bar and the navigation-bar
        // height.
        if (mController != null) {
            LinearLayout layout = mController.bottomBarLayout;
            if (layout != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                if (mBottomHeight < 0) {
                    mBottomHeight = params.height;
                }
                params.height = mBottomHeight + height;
                mController.bottomBarLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * 不支持格式提示
     */
    private void showUnsupportedFormatDialog() {
        // Only informs the user: both listeners do nothing, and the player is left as it is.
        CommonDialog.show(this, getString(R.string.no_support_play_formate)
                ,
                getString(R.string.if_play_please_other)
                , getString(R.string.play_know),
                R.mipmap.dialog_image_type_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }, true);
    }

}
