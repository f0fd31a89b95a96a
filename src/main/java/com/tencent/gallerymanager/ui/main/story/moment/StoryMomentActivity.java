/*
 * Hosts the moment editor. The static start methods put their input in the shared static
 * currentMomentInfo and launch this activity with scene, template and flag extras. onCreate then
 * either reads those extras and shows the edit fragment, or, for a share intent, builds the image
 * list itself. For shares, handleShareIntent resolves each URI to a local path and wraps it as an
 * image info. makeFromImages then picks a template and, when its resources are missing, downloads
 * them through startDownloadAndMake before opening the editor. Share and download failures show a
 * tip, open the frame activity and finish. Key presses and the close button are forwarded to the
 * top fragment.
 */
package com.tencent.gallerymanager.ui.main.story.moment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.facedetect.OpenCvFaceDetector;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.ui.UserGuideActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.IndexCallback;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewKeyCallback;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;
import com.tencent.gallerymanager.ui.main.moment.edit.view.MomentEditFragment;
import com.tencent.gallerymanager.ui.main.moment.f0.TemplateSquareManager;
import com.tencent.gallerymanager.ui.main.moment.layer2.PagLibrary;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport;
import com.tencent.gallerymanager.ui.main.moment.template.MomentTemplateSelector;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateSquareCache;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentInfo;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MulPhotosMomentInfo;
import com.tencent.gallerymanager.ui.main.story.moment.bean.PhotoMomentInfo;
import com.tencent.gallerymanager.ui.main.story.moment.bean.StoreMomentInfo;
import com.tencent.gallerymanager.ui.main.story.moment.bean.StoryMomentInfo;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.util.CallStackUtils;
import com.tencent.gallerymanager.util.ObjectCopyUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.smartbeauty.sharebackup.ShareUriResolver;

import app.lib.crash.report.CrashReporter;

import java.io.File;
import java.util.ArrayList;

public class StoryMomentActivity extends BaseFragmentTintBarActivity implements View.OnClickListener,
        ResultCallback, IndexCallback {
    private static final String TAG = StoryMomentActivity.class.getSimpleName();
    /**
     * Set by each start method before startActivity, and read by onCreate and showEditFragment
     * instead of travelling in the intent. Each launch overwrites whatever the previous one left.
     */
    public static MomentInfo currentMomentInfo;
    /**
     * Passed to the editor as its edit type. It comes from the extra_scene_from extra, or is 18 on
     * the share path.
     */
    public int sceneFrom = 0;
    private MomentSession templateModel;
    private boolean isFromStory = false;
    private boolean isForShare = false;
    /**
     * Passed to setStartIndex. Most start methods send -1, and the share path uses the id of the
     * selected template.
     */
    private int defaultTemplateId;
    private MomentEditFragment editFragment;
    /**
     * Built by showEditFragment from currentMomentInfo through ObjectCopyUtil.deepCopy. It is what
     * getMomentInfo returns to the editor.
     */
    private MomentInfo copiedMomentInfo;

    /**
     * Finds the fragment named by the newest back-stack entry. When the stack is empty, the index
     * is clamped to 0 and getBackStackEntryAt throws. The exception is printed and the method
     * returns null. showEditFragment names its entry with the fragment's tag, so the editor is
     * found under that tag.
     */
    private Fragment getTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        int index = fm.getBackStackEntryCount() - 1;
        if (index < 0) {
            index = 0;
        }
        FragmentManager.BackStackEntry backEntry = null;
        try {
            backEntry = fm.getBackStackEntryAt(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (backEntry == null) {
            return null;
        }
        String tag = backEntry.getName();
        return fm.findFragmentByTag(tag);
    }

    /**
     * Downloads the template and then opens the editor. In these listeners onFailed carries failure
     * (error tip and exit) and onSucceeded carries success (open editor). MomentConfigLoader uses the
     * same mapping.
     */
    private void startDownloadAndMake(TemplateConfigItem thisTemplate) {
        // Polling runs only for a latest-version template whose library is not yet loaded.
        // Otherwise the download starts straight away in the else branch.
        if (thisTemplate.isLatestVersion() && !PagLibrary.ensureLoaded()) {
            ThreadPoolManager.getInstance().submitLowPriority(new Runnable() {
                @Override
                public void run() {
                    //检测pag So安装情况
                    int maxLoopCount = 10;
                    while (maxLoopCount > 0) {
                        try {
                            Thread.sleep(100);
                            if (!PagLibrary.ensureLoaded()) {
                                maxLoopCount--;
                                continue;
                            }
                            if (thisTemplate.isFreeTrial) {
                                TemplateSquareCache.preloadAssets(getApplicationContext());
                            }
                            MomentResourceManager.getInstance().downloadTemplateAsync(thisTemplate, new MomentMessageListener() {
                                @Override
                                public void onFailed(Message ms) {
                                    // This code runs on a pool thread, so dialog and fragment work
                                    // is posted with runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoadingDialog();
                                            showDownloadError();
                                        }
                                    });
                                }

                                @Override
                                public void onSucceeded(Message ms) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoadingDialog();
                                            showEditFragment();
                                            // The template operation is reported only on this
                                            // polling path, after the editor has been shown.
                                            StoryReport.reportTemplateOperation(33, 0, thisTemplate.templateId, thisTemplate.context);
                                        }
                                    });
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;
                    }
                    // Runs after every exit from the loop, including the success path, so a
                    // library that still fails this check, or polling that ran out before any
                    // download started, ends in the error screen.
                    if (!PagLibrary.checkLoaded(6, true) || maxLoopCount <= 0) {
                        runOnUiThread(() -> {
                            dismissLoadingDialog();
                            showDownloadError();
                        });
                    }
                }
            }, "checkpagso");
        } else {
            // Same download as the polling branch, started directly. Here success opens the editor
            // before the dialog is dismissed, and no template report is sent.
            if (thisTemplate.isFreeTrial) {
                TemplateSquareCache.preloadAssets(getApplicationContext());
            }
            MomentResourceManager.getInstance().downloadTemplateAsync(thisTemplate, new MomentMessageListener() {
                @Override
                public void onFailed(Message ms) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            showDownloadError();
                        }
                    });
                }

                @Override
                public void onSucceeded(Message ms) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEditFragment();
                            dismissLoadingDialog();
                        }
                    });
                }
            });
        }
    }

    /**
     * Stands in for the extras on the share path: it fills the fields onCreate would otherwise
     * read from the intent. A missing template goes to the error screen. An already downloaded
     * template opens the editor at once. Otherwise a loading dialog is shown and the download
     * runs, but only while the activity is alive; if it is not, nothing happens.
     */
    private void makeFromImages(@NonNull ArrayList<ImageInfo> images) {
        // Share launches come with no info from a start method, so one is built here and replaces
        // whatever the static field held.
        currentMomentInfo = new MulPhotosMomentInfo(images);
        isFromStory = false;
        sceneFrom = 18;
        isForShare = false;
        TemplateConfigItem thisTemplate = MomentTemplateSelector.selectTemplateForImages(images);
        if (thisTemplate != null) {
            defaultTemplateId = thisTemplate.templateId;
            if (!MomentResourceManager.isTemplateDownloaded(thisTemplate)) {
                if (isActivityAlive()) {
                    showLoading("下载资源中...");
                    startDownloadAndMake(thisTemplate);
                }
            } else {
                showEditFragment();
            }
        } else {
            showDownloadError();
        }
    }

    /**
     * Called by onCreate only for ACTION_SEND and ACTION_SEND_MULTIPLE, so one of the two cases
     * below always matches. Each URI is resolved to a local path and matched against
     * ImageManager's known images. The resulting list is passed to makeFromImages.
     */
    private void handleShareIntent() {
        ReportFacade.addItem(85018);
        ImageManager.getInstance().startLoad();
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_SEND_MULTIPLE:
                ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (uriList != null) {
                    // Raw list whose entries are either the AbsImageInfo found by path or a new
                    // ImageInfo carrying only the path.
                    ArrayList images = new ArrayList<>(uriList.size());
                    int gifCount = 0;
                    for (Uri uri : uriList) {
                        String uriStr = "uri = " + uri.toString();
                        String path = ShareUriResolver.getLocalPath(this, uri);
                        int fileType = ImageInfoUtils.getFileTypeFromName(path);
                        // Type 2 entries are left out of the list and counted.
                        if (fileType == 2) {
                            gifCount++;
                            continue;
                        }
                        AbsImageInfo absImg = ImageManager.getInstance().getImageByPath(path);
                        String path3 = "path3 = " + path + "，info = " + absImg;
                        if (absImg == null) {
                            absImg = new ImageInfo();
                            absImg.path = path;
                        }
                        images.add(absImg);
                    }
                    // The share is abandoned only when every URI was type 2. For example, 3 URIs
                    // with one of type 2 continue with 2 images. An empty URI list also lands
                    // here, since 0 equals 0.
                    if (gifCount == uriList.size()) {
                        ToastUtils.showTopTip(getString(R.string.not_support_gif_please_select_other_pic), ToastUtils.TipType.TYPE_ORANGE);
                        // Opens the frame activity built with argument 5 and finishes this one.
                        // The other dead ends below use the same pattern.
                        Intent back = FrameActivityLauncher.buildFrameIntent(this, 5);
                        startActivity(back);
                        finish();
                        return;
                    }
                    makeFromImages(images);
                } else {
                    CrashReporter.reportException(new Thread(), new IllegalArgumentException("imageUri is null can not make video"), null, null);
                    ToastUtils.showBottomTip("查询不到图片/视频资源,请确认是否本地资源", ToastUtils.TipType.TYPE_ORANGE);
                    Intent back = FrameActivityLauncher.buildFrameIntent(this, 5);
                    startActivity(back);
                    finish();
                }
                break;
            // Single-image share: one resolved path produces a one-element list for
            // makeFromImages.
            case Intent.ACTION_SEND: {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    String path = ShareUriResolver.getLocalPath(this, imageUri);
                    // An empty resolved path gets the not-found tip and the activity finishes.
                    if (!TextUtils.isEmpty(path)) {
                        int fileType = ImageInfoUtils.getFileTypeFromName(path);
                        if (fileType == 2) {
                            ToastUtils.showTopTip(getString(R.string.not_support_gif_please_select_other_pic), ToastUtils.TipType.TYPE_ORANGE);
                            Intent back = FrameActivityLauncher.buildFrameIntent(this, 5);
                            startActivity(back);
                            finish();
                            return;
                        }
                        AbsImageInfo absImg = ImageManager.getInstance().getImageByPath(path);
                        String path1 = "path1 = " + path + "，info = " + absImg;
                        ArrayList images = new ArrayList<>(1);
                        // If ImageManager has no record for the path, a bare ImageInfo with only
                        // that path is used instead.
                        if (absImg == null) {
                            absImg = new ImageInfo();
                            absImg.path = path;
                        }
                        images.add(absImg);
                        makeFromImages(images);
                    } else {
                        ToastUtils.showBottomTip("查询不到图片/视频资源,请确认是否本地资源", ToastUtils.TipType.TYPE_ORANGE);
                        Intent back = FrameActivityLauncher.buildFrameIntent(this, 5);
                        startActivity(back);
                        finish();
                    }
                } else {
                    CrashReporter.reportException(new Thread(), new IllegalArgumentException("imageUri is null can not make video"), null, null);
                    ToastUtils.showBottomTip("查询不到图片/视频资源,请确认是否本地资源", ToastUtils.TipType.TYPE_ORANGE);
                    Intent back = FrameActivityLauncher.buildFrameIntent(this, 5);
                    startActivity(back);
                    finish();
                }
            }
        }
    }

    /**
     * Shared exit for a missing template, a failed download and a polling run that never loaded
     * the library. It shows the network tip, opens the frame activity and finishes. The call-stack
     * text is kept only in a local.
     */
    private void showDownloadError() {
        String msg = "caller = " + CallStackUtils.getCallStack(5);
        ToastUtils.showBottomTip(getString(R.string.moment_download_error_check_net), ToastUtils.TipType.TYPE_ORANGE);
        Intent back = FrameActivityLauncher.buildFrameIntent(this, 5);
        startActivity(back);
        finish();
    }

    /**
     * Opens the editor. The fragment is added with the tag "edit" and its back-stack entry is
     * named with the same tag, which is how getTopFragment finds it later. commitAllowingStateLoss
     * lets the transaction go through even after the activity's state has been saved.
     */
    private void showEditFragment() {
        ReportFacade.addItem(82274);
        // The copy is made before the transaction is scheduled, so getMomentInfo already returns
        // it when the fragment attaches and asks for it.
        copiedMomentInfo = (MomentInfo) ObjectCopyUtil.deepCopy(currentMomentInfo);
        templateModel = new MomentSession();
        editFragment = new MomentEditFragment(isForShare);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.moment_edit_fragment_hold, editFragment, "edit");
        ft.addToBackStack(editFragment.getTag());
        ft.commitAllowingStateLoss();
        // The start index and edit type are set on the instance right after the commit is
        // scheduled.
        editFragment.setStartIndex(defaultTemplateId);
        editFragment.setEditType(sceneFrom);
    }

    /**
     * Passes the close button's view to the top fragment's onViewBound, but only if that fragment
     * implements ViewKeyCallback.
     */
    private void dispatchCloseEditor(View view) {
        Fragment topFragment = getTopFragment();
        if (topFragment != null && topFragment instanceof ViewKeyCallback) {
            ((ViewKeyCallback) topFragment).onViewBound(view);
        }
    }

    /**
     * Opens the editor with startActivityForResult, so the calling activity receives the result.
     * No default template is requested (-1).
     */
    public static void startWithStoreMoment(FragmentActivity activity, ArrayList<ContentInfo> list,
                                            TemplateConfigItem template, int editFrom, int requestCode) {
        Intent intent = new Intent(activity, StoryMomentActivity.class);
        intent.putExtra("extra_scene_from", editFrom);
        intent.putExtra("extra_default_template_id", -1);
        currentMomentInfo = new StoreMomentInfo(list, template);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithImages(Context context, ArrayList<ImageInfo> list,
                                       int editFrom) {
        ReportFacade.addItem(83709);
        // Same as startWithImagesTemplate, with -1 as the default template.
        startWithImagesTemplate(context, list, -1, editFrom);
    }

    public static void startWithImagesTemplate(Context context, ArrayList<ImageInfo> list,
                                               int defaultMomentTemplateIndex, int editFrom) {
        Intent intent = new Intent(context, StoryMomentActivity.class);
        intent.putExtra("extra_scene_from", editFrom);
        intent.putExtra("extra_default_template_id", defaultMomentTemplateIndex);
        currentMomentInfo = new MulPhotosMomentInfo(list);
        context.startActivity(intent);
    }

    public static void startWithMulPhotos(FragmentActivity activity, ArrayList<ImageInfo> list,
                                          final String title, int editFrom) {
        Intent intent = new Intent(activity, StoryMomentActivity.class);
        intent.putExtra("extra_scene_from", editFrom);
        intent.putExtra("extra_default_template_id", -1);
        MulPhotosMomentInfo mulPhotosMomentInfo = new MulPhotosMomentInfo(list);
        // The title is stored as the info's label before the info is published.
        mulPhotosMomentInfo.label = title;
        currentMomentInfo = mulPhotosMomentInfo;
        activity.startActivity(intent);
    }

    public static void startWithPhotos(Context context, ArrayList<ImageInfo> list,
                                       int templateId, int editFrom) {
        Intent intent = new Intent(context, StoryMomentActivity.class);
        intent.putExtra("extra_scene_from", editFrom);
        intent.putExtra("extra_default_template_id", -1);
        // The template id goes into the PhotoMomentInfo, while the default-template extra stays at
        // -1.
        currentMomentInfo = new PhotoMomentInfo(templateId, list);
        context.startActivity(intent);
    }

    /**
     * Story launches send no default-template extra, so onCreate reads -1. The template index
     * travels inside the StoryMomentInfo instead.
     */
    public static void startFromStoryItems(Context context, ArrayList<StoryDbItem> items, int defaultTemplateIndex,
                                           int editFrom) {
        Intent intent = new Intent(context, StoryMomentActivity.class);
        currentMomentInfo = new StoryMomentInfo(defaultTemplateIndex, items);
        intent.putExtra("extra_is_form_story", true);
        intent.putExtra("extra_scene_from", editFrom);
        context.startActivity(intent);
    }

    public static void startFromStory(Context context, StoryMomentInfo data) {
        Intent intent = new Intent(context, StoryMomentActivity.class);
        currentMomentInfo = data;
        intent.putExtra("extra_is_form_story", true);
        // Story launches always use scene 12.
        intent.putExtra("extra_scene_from", 12);
        context.startActivity(intent);
    }

    public static void startFromStoryForShare(Context context, StoryMomentInfo data) {
        Intent intent = new Intent(context, StoryMomentActivity.class);
        currentMomentInfo = data;
        intent.putExtra("extra_is_form_story", true);
        intent.putExtra("extra_scene_from", 12);
        // onCreate reads this flag into isForShare, which is passed to the MomentEditFragment
        // constructor.
        intent.putExtra("extra_is_for_share", true);
        context.startActivity(intent);
    }

    public MomentSession getContentModel() {
        return templateModel;
    }

    public MomentInfo getMomentInfo() {
        return copiedMomentInfo;
    }

    /**
     * Results are forwarded to the editor once it exists. Before showEditFragment has run, only
     * super sees them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (editFragment != null) {
            editFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_editor:
                dispatchCloseEditor(v);
                break;
            default:
        }
    }

    public void onStateChanged(int source, int state, final int id) {
    }

    /**
     * Empty handlers for the callback interfaces. This activity takes no action on text, count or
     * page changes.
     */
    @Override
    public void onTextResult(String text, int index) {
    }

    @Override
    public void onCountChanged(int count) {
    }

    @Override
    public void onPageChanged(int pagerIndex) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The hardware-acceleration flag is set before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
        TemplateSquareManager.getInstance().loadData();
        // When the welcome guide is due, the original share intent is handed on to the guide: its
        // action, extras and type are copied, together with an extra naming the source. This
        // activity then finishes without building an editor.
        if (VersionStateHelper.shouldShowWelcome()) {
            //启动欢迎页
            Intent intent = new Intent(this, UserGuideActivity.class);
            Intent srcIntent = getIntent();
            intent.setAction(srcIntent.getAction());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_from", "make_moment_from_share");
            intent.putExtras(srcIntent);
            intent.setTypeAndNormalize(srcIntent.getType());
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_story_detail_video);
        Intent intent = getIntent();
        // Share intents build their own info. Every other launch depends on a start method having
        // set currentMomentInfo beforehand.
        if (intent != null && (Intent.ACTION_SEND.equals(intent.getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {
            handleShareIntent();
        } else {
            // If no start method set the static info, the activity closes without a tip.
            if (currentMomentInfo == null) {
                finish();
                return;
            }
            isFromStory = getIntent().getBooleanExtra("extra_is_form_story", false);
            sceneFrom = getIntent().getIntExtra("extra_scene_from", 0);
            // Defaults to -1 when the extra is missing, as it is for the story launches.
            defaultTemplateId = getIntent().getIntExtra("extra_default_template_id", -1);
            isForShare = getIntent().getBooleanExtra("extra_is_for_share", false);
            showEditFragment();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Written whenever onCreate gets this far: after the welcome and null-info returns have
        // been passed, and also on share paths that have already called finish.
        PrefStore.getInstance().putBooleanValue("gallery_push_base_is_use_moment", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown: the session is dropped, the face detector is released if it is still
        // initializing, and the files in the face-fusion directory are deleted.
        templateModel = null;
        if (OpenCvFaceDetector.isInitializing()) {
            OpenCvFaceDetector.getInstance().release();
        }
        String binPath = StoragePaths.getFaceFusionDir();
        if (!TextUtils.isEmpty(binPath)) {
            File binDir = new File(binPath);
            if (binDir.isDirectory()) {
                File[] files = binDir.listFiles();
                for (File file : files) {
                    // The files are removed when this activity is destroyed.
                    file.delete();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The top fragment gets the key first. If it returns false, super handles the key; if it
        // returns true, the || short-circuits and super is not called.
        Fragment topFragment = getTopFragment();
        if (topFragment != null && topFragment instanceof ViewKeyCallback) {
            return ((ViewKeyCallback) topFragment).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
