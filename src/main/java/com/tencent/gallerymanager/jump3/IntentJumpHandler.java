/*
 * Routes an incoming Intent to a screen of the host FrameActivity. handleIntent first switches on
 * the extra_from string, then sends the decrypted mmgr_data extra and the plain mmgr_jump extra to
 * handleMmgrJump. handleMmgrJump parses key=value pairs, may start an automatic login, dispatches
 * on mmgr_view to one handle*Jump method and then records the source and target in
 * reportJumpResult. The backup, cloud, supported-backup and privacy targets continue inside a
 * LoginPrompt callback, which may show a cloud dialog or the gesture-password flow. Every path
 * shares the public activity and handler fields, which must be set before handleIntent, and
 * delayed or cross-thread work is posted through that handler.
 */
package com.tencent.gallerymanager.jump3;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.autobackup.AutoBackupSettingActivity;
import com.tencent.gallerymanager.business.advertisement.ads.NotificationAd;
import com.tencent.gallerymanager.database.StoryDbHelper;
import com.tencent.gallerymanager.database.StoryDetailDao;
import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.jump.JumpRouter;
import com.tencent.gallerymanager.net.device.CipherUtil;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.RedDotSettings;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.GifGuideActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.QQLoginManager;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.ui.main.classification.ClassifyDetailSpanndActivity;
import com.tencent.gallerymanager.ui.main.classification.FaceClusterDetailActivity;
import com.tencent.gallerymanager.ui.main.cleanup.AlbumSlimmingActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.privacy.PrivacyAlbumActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.main.story.view.StoryDetailActivity;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransmitCenterActivity;
import com.tencent.gallerymanager.ui.main.yearreport.YearReportActivity;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.goldsystem.baopi.GoldSystemMainActivity;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class IntentJumpHandler {

    /**
     * Host screen used for every launch, tab switch and dialog in this class; handleIntent returns
     * at once while it is null.
     */
    public FrameActivity activity;
    /**
     * Receives the 500 ms retries and the work that PrivacyLockCheckRunnable posts from a pool
     * thread; handleIntent also returns at once while it is null.
     */
    public Handler handler;

    /**
     * Starts backup only when ImageManager reports at least one image, after first removing the
     * pending transmit tip of type 9 from TransmitTipsManager. It returns false when the count is
     * zero, so the caller can retry.
     */
    private boolean showPendingTipIfAny() {
        if (ImageManager.getInstance().getImageCount() > 0) {
            TipInfo info = new TipInfo();
            info.type = 9;
            TransmitTipsManager.getInstance().removeTask(info);
            GalleryActionUtils.startBackup(activity);
            return true;
        }
        return false;
    }

    /**
     * Tries once now and, if no images are loaded yet, exactly once more after 500 ms. A second
     * failure reports 81442, the same event handleMmgrJump uses for a failed jump, and there is no
     * further retry.
     */
    private void retryTipAfterDelay() {
        if (showPendingTipIfAny()) {
            ReportFacade.addItem(81440);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (showPendingTipIfAny()) {
                        ReportFacade.addItem(81440);
                    } else {
                        ReportFacade.addItem(81442);
                    }

                }
            }, 500);
        }
    }

    /**
     * Opens the multi-select cloud picker with the given images preselected and the backup string
     * as its album name. Confirming uploads the chosen images; pressing back shows a tip dialog
     * instead.
     */
    final void showBackupSelectDialog(final Activity host, ArrayList images) {
        SelectPhotoManager.getInstance().setMultiSelect(true).setAllowPreview(true).setEnableSwipe(true)
                .setPresetImages(images)
                .setShowEdit(true).setAlbumName(GalleryActionUtils.getStringRes(R.string.backup))
                .startCloudSelect(host, new SelectListener() {
                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> selectedImages) {
                        // The outer host is cast to FragmentActivity, not the picker activity
                        // passed in, so host must be a FragmentActivity or the cast throws.
                        GalleryActionUtils.uploadImagesToCloud((FragmentActivity) host, selectedImages, 1);
                    }

                    @Override
                    public void onBackPressed(final FragmentActivity host) {
                        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(host,
                                host.getClass());
                        builder.setMessage(GalleryActionUtils.getStringRes(R.string.plugin_backup_guide));
                        builder.setTitleRes(R.string.str_warmtip_title);
                        // The only button has an empty click handler, and the cancel listener
                        // below is empty too.
                        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        final Dialog dialog = builder.createDialog(35);
                        // Outside taps do not close the tip; only its button or the back key does.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        dialog.show();
                    }
                });
    }

    /**
     * mmgr_data arrives encrypted. CipherUtil decrypts it with the application context, and the
     * result goes through the same parser as a plain mmgr_jump string.
     */
    private void handleMmgrData(String encryptedParams) {
        final String params = CipherUtil.decryptParams(AppContextHolder.context, encryptedParams);

        handleMmgrJump(params);
    }

    /**
     * Base64Codec.parseParams splits sourceData into pairs on ';' and into key and value on '='.
     * For example, a map holding mmgr_view=clear and mmgr_from=2 opens the slimming screen,
     * reports 81441, and makes reportJumpResult record fromType 2 and toType 3.
     */
    private void handleMmgrJump(String sourceData) {
        HashMap<String, String> map = Base64Codec.parseParams(sourceData, ";", "=");
        String fromString = null;
        String jumpToString = null;
        // b records whether the chosen handler reported success. It stays false for a null or
        // empty map, a missing or unknown mmgr_view, or a handler that returns false.
        boolean b = false;
        if (map != null && map.size() > 0) {
            // 自动登录
            String loginCode = map.get("logincode");
            // Any non-empty logincode starts the login manager's login on the activity. The code
            // value itself is not passed on.
            if (!TextUtils.isEmpty(loginCode)) {
                QQLoginManager.getInstance().login(activity);
            }

            fromString = map.get("mmgr_from");
            jumpToString = map.get("mmgr_view");
            if (!TextUtils.isEmpty(jumpToString)) {
                // backup and pluginbackup share one handler, as do story and pluginstory. Unknown
                // views reach default and leave b false.
                switch (jumpToString) {
                    case "backup":
                    case "pluginbackup":
                        b = handleBackupJump(map);
                        break;
                    case "clydtl":
                        b = handleClassifyJump(map);
                        break;
                    case "clear":
                        b = handleClearJump();
                        break;
                    case "story":
                    case "pluginstory":
                        b = handleStoryJump(map);
                        break;
                    case "privacy":
                        b = handlePrivacyJump(map);
                        break;
                    case "plugincloudy":
                        b = handleCloudJump(map);
                        break;
                    case "pluginsptbakup":
                        b = handleSptBackupJump(map);
                        break;
                    case "pluginmoment":
                        b = handleMomentJump(map);
                        break;
                    default:
                        break;
                }
            }
        }

        // A failed or unknown jump reports 81442. The result report runs either way, with whatever
        // from and view strings were found, or null when the map was empty.
        if (!b) {
            ReportFacade.addItem(81442);
        }
        reportJumpResult(fromString, jumpToString);
    }

    /**
     * The work is posted to the handler, so a pool-thread caller such as PrivacyLockCheckRunnable
     * can use this method. After a correct pattern it finishes the gesture screen and opens the
     * privacy album at albumPath; setForgetPassword(true) is set on the builder.
     */
    final void startPrivacyGestureVerify(final String albumPath) {
        handler.post(new Runnable() {
            public void run() {
                GesturePasswordActivity.SetupBuilder builder = GesturePasswordActivity.newSetupBuilder(activity, 26);
                builder.setForgetPassword(true);

                builder.setupCheckFirst(new GesturePasswordActivity.VerifyListener() {
                    public void onVerified(FragmentActivity host, List<LockPatternView.Cell> pattern) {
                        host.finish();
                        PrivacyAlbumActivity.start(host, albumPath);
                    }
                });
                builder.setTitle2(GalleryActionUtils.getStringRes(R.string.privacy_space));
                builder.start();
            }
        });
    }

    /**
     * The work is also posted to the handler. It reports 81050 when an account user id exists and
     * 81048 when it does not, then opens gesture setup with GestureVerifyCallback, which continues
     * to the album once a pattern is set.
     */
    final void startPrivacyPasswordSetup(final String albumPath) {
        handler.post(new Runnable() {
            public void run() {
                if (AccountInfoManager.getInstance().hasUserId()) {
                    ReportFacade.addItem(81050);
                } else {
                    ReportFacade.addItem(81048);
                }

                GesturePasswordActivity.SetupBuilder builder = GesturePasswordActivity.newSetupBuilder(activity, 26);
                builder.setShowMain(true);
                builder.setupQuickPass(new GestureVerifyCallback(albumPath));
                builder.setTitle2(GalleryActionUtils.getStringRes(R.string.set_privacy_password));
                builder.start();


            }
        });
    }

    /**
     * Holds only albumPath and, being static, has no reference to the handler. On success it
     * reports 81051 or 81049 depending on whether a user id exists. When the backup name is not
     * valid it asks for a phone number and continues through PhoneVerifyCallback; otherwise it
     * opens the album directly. Either way the gesture screen is finished after the next screen is
     * launched.
     */
    private static class GestureVerifyCallback extends GesturePasswordActivity.VerifyListener {
        String albumPath;

        GestureVerifyCallback(String albumPath) {
            this.albumPath = albumPath;
        }

        public void onVerified(FragmentActivity host, List<LockPatternView.Cell> pattern) {
            ReportFacade.addItem(AccountInfoManager.getInstance().hasUserId() ? 81051 : 81049);

            if (!AccountInfoManager.getInstance().isBackupNameValid()) {
                PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(host);
                launcher.setCallback(new PhoneVerifyCallback(albumPath));
                launcher.launch();
            } else {
                PrivacyAlbumActivity.start(host, albumPath);
            }
            host.finish();
        }

        public void onCancel3(FragmentActivity host) {
        }
    }

    /**
     * After the phone number is confirmed it reports 81054 and 81057, opens the album and finishes
     * the phone screen. Cancel and failure have empty bodies.
     */
    private static class PhoneVerifyCallback extends PhoneNumberActivity.Callback2 {
        String albumPath;

        PhoneVerifyCallback(String albumPath) {
            this.albumPath = albumPath;
        }

        public void onConfirm(Activity host, String phone, String code) {
            ReportFacade.addItem(81054);
            ReportFacade.addItem(81057);
            PrivacyAlbumActivity.start(host, albumPath);
            host.finish();
        }

        public void onCancel2(Activity host) {
        }

        public void onFail(Activity host, String phoneNumber, String message) {
        }
    }

    /**
     * Returns true as soon as the prompt is shown, so b is true whatever the login result. After
     * login it offers the cloud dialog with backup tips. If no dialog is shown, retryTipAfterDelay
     * starts backup at once; otherwise the same retry runs from the dialog's action and 81568 is
     * reported.
     */
    private boolean handleBackupJump(HashMap<String, String> map) {
        final String qqNumber = map.get("qqnumber");
        final String qqNickname = map.get("qqnickname");
        LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
        loginPrompt.setTitle(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_backup));
        loginPrompt.show(new LoginCallback() {
            public void onLoginResult(boolean success) {
                String qqTips = GalleryActionUtils.getStringRes(R.string.mmgr_jump_support_backup_dialog_qq_tips);
                String wxTips = GalleryActionUtils.getStringRes(R.string.mmgr_jump_support_backup_dialog_wx_tips);
                if (!VipExpiryNotifier.showJumpToCloudDialog(activity, FrameActivity.class, qqNumber, qqNickname,
                        qqTips, wxTips, new Runnable() {
                            public void run() {
                                retryTipAfterDelay();
                            }
                        })) {
                    retryTipAfterDelay();
                } else {
                    ReportFacade.addItem(81568);
                }
            }
        });
        return true;
    }


    /**
     * itemtype and id must be decimal integers. A missing or non-numeric value makes parseInt
     * throw, which is caught and yields false. If ClassifyManager is not ready, the launch is
     * repeated once after 500 ms without checking readiness again.
     */
    private boolean handleClassifyJump(HashMap<String, String> map) {
        try {
            String itemTypeStr = map.get("itemtype");
            String idStr = map.get("id");
            String folderName = map.get("name");
            final int itemType = Integer.parseInt(itemTypeStr);
            final int id = Integer.parseInt(idStr);
            if (ClassifyManager.getInstance().isClassifyReady()) {
                ClassifyDetailSpanndActivity.launchFromOutside(activity, itemType, id, folderName);
            } else {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        ClassifyDetailSpanndActivity.launchFromOutside(activity, itemType, id, folderName);
                    }
                }, 500);
            }

            // Only ids 1, 1000, 1002 and 10000 return true, each with its own report. For example,
            // id 1002 launches and reports 81436, while id 5 still launches the detail screen but
            // returns false, so handleMmgrJump also reports 81442.
            if (id == 1) {
                ReportFacade.addItem(81437);
                return true;
            }
            if (id == 1000) {
                ReportFacade.addItem(81435);
                return true;
            }
            if (id == 1002) {
                ReportFacade.addItem(81436);
                return true;
            }
            if (id == 10000) {
                ReportFacade.addItem(81438);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean handleClearJump() {
        // This target always succeeds: it opens album slimming and reports 81441.
        AlbumSlimmingActivity.start(activity);
        ReportFacade.addItem(81441);
        return true;
    }

    /**
     * Follows the same steps as handleBackupJump, with cloud tips and an HTML-formatted title.
     * After login the cloud space screen opens at once when no dialog is shown, or from the
     * dialog's action otherwise, and both paths report 81569. Returns true before the login result
     * is known.
     */
    private boolean handleCloudJump(HashMap<String, String> map) {
        final String qqNumber = map.get("qqnumber");
        final String qqNickname = map.get("qqnickname");
        LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
        loginPrompt.setTitle(Html.fromHtml(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_open_cloud)));
        loginPrompt.show(new LoginCallback() {
            public void onLoginResult(boolean success) {
                String qqTips = GalleryActionUtils.getStringRes(R.string.mmgr_jump_cloud_dialog_qq_tips);
                String wxTips = GalleryActionUtils.getStringRes(R.string.mmgr_jump_cloud_dialog_wx_tips);
                if (!VipExpiryNotifier.showJumpToCloudDialog(activity, FrameActivity.class, qqNumber, qqNickname,
                        qqTips, wxTips, new Runnable() {
                            public void run() {
                                CloudSpaceMainActivity.start(activity);
                                ReportFacade.addItem(81569);
                            }
                        })) {
                    CloudSpaceMainActivity.start(activity);
                    ReportFacade.addItem(81569);
                } else {
                    ReportFacade.addItem(81568);
                }
            }
        });
        return true;
    }

    private boolean handleMomentJump(HashMap<String, String> map) {
        final String path = map.get("momentpath");
        // momentpath must name an existing file that ImageManager already knows, or the method
        // returns false.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {

            if (ImageManager.getInstance().getImageByPath(path) != null) {

                // The known ImageInfo serves only as a check. A new ImageInfo is built from the
                // path with loadMetadata(…, false) and passed as the single photo to
                // StoryMomentActivity.
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.path = path;
                ImageInfoUtils.loadMetadata(imageInfo, false);

                ArrayList<ImageInfo> resultImages = new ArrayList<>();
                resultImages.add(imageInfo);
                StoryMomentActivity.startWithPhotos(activity, resultImages, 0, 7);
                return true;
            }
        }
        return false;
    }

    /***
     * 跳转隐私相册
     */
    private boolean handlePrivacyJump(HashMap<String, String> map) {
        // A trailing slash is trimmed from path, for example "/a/b/" becomes "/a/b". The trimmed
        // value is then used for the SyncWaiter, the background folder sync and the album launch.
        try {
            String folderName = map.get("path");
            if (!TextUtils.isEmpty(folderName)) {
                if (folderName.endsWith("/")) {
                    folderName = folderName.substring(0, folderName.length() - 1);
                }
                final String albumPath = folderName;

                // The static SyncWaiter.instance is replaced on every privacy jump, so it tracks
                // only the latest albumPath. The folder sync starts before any login prompt is
                // shown.
                PrivacyAlbumActivity.SyncWaiter.instance = new PrivacyAlbumActivity.SyncWaiter(albumPath);
                ImageManager.getInstance().syncFolderInBackground(albumPath);

                // When checkNetwork returns false, no prompt is shown and nothing further happens,
                // yet 81523 is still reported and true returned. An empty path behaves the same
                // way.
                if (GalleryActionUtils.checkNetwork(activity)) {
                    LoginPrompt prompt = LoginPrompt.fromActivity(activity);
                    prompt.setDisplayType(LoginPrompt.DisplayType.TYPE_SMALL_VIEW);
                    prompt.setTitle(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_lock));
                    // After login, PrivacyLockCallback chooses between gesture verification and
                    // password setup.
                    prompt.show(new PrivacyLockCallback(this, albumPath));
                }
            }
            ReportFacade.addItem(81523);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /***
     * 跳转印记详情页
     */
    private boolean handleStoryJump(HashMap<String, String> map) {

        // Looks up the story by albumname and date. A -1 result switches to tab 1 instead and
        // returns false, so the jump counts as failed. Exceptions from the lookup are caught and
        // also yield false.
        try {
            String albumName = map.get("albumname");
            String date = map.get("date");

            StoryDbHelper helper = StoryDbHelper.getInstance(activity);
            int position = helper.getIdByAlbumNameAndDate(albumName, date);
            if (position != -1) {
                StoryDetailActivity.startFromOutside(activity, position);
                ReportFacade.addItem(81439);
                return true;
            } else {
                activity.selectTabById(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /***
     * 跳转备份选图
     */
    private boolean handleSptBackupJump(HashMap<String, String> map) {
        // list is built from one of two sources. When it stays null or empty, no prompt is shown
        // and the method returns false.
        ArrayList<ImageInfo> list = null;
        String imagelist = map.get("imagelist");
        String classifyId = map.get("classifyid");

        // 两种来源：直接传路径列表，或传参数文件路径
        if (TextUtils.isEmpty(imagelist)) {
            // The file route needs both parampath and classifyid; without classifyid nothing is
            // read.
            String paramFilePath = map.get("parampath");
            if (!TextUtils.isEmpty(paramFilePath) && !TextUtils.isEmpty(classifyId)) {
                File file = new File(paramFilePath);
                if (file.exists()) {
                    FileInputStream inputStream = null;
                    InputStreamReader inputStreamReader = null;
                    BufferedReader bufferedReader = null;
                    try {
                        inputStream = new FileInputStream(file);
                        inputStreamReader = new InputStreamReader(inputStream);
                        bufferedReader = new BufferedReader(inputStreamReader);
                        String line;
                        list = new ArrayList<>();
                        // 每行格式：路径&&分类id列表（逗号分隔）
                        while ((line = bufferedReader.readLine()) != null) {
                            String[] split = line.split("&&");
                            // For example, the line "/x/a.jpg&&3,7" with classifyid 7 adds
                            // /x/a.jpg, and a line without "&&" is skipped. Ids are compared as
                            // exact strings, so " 7" with a space would not match.
                            if (split == null || split.length < 2) {
                                continue;
                            }
                            String[] split2 = split[1].split(",");
                            if (split2 == null || split2.length <= 0) {
                                continue;
                            }
                            List<String> split2List = Arrays.asList(split2);
                            if (split2List.contains(classifyId)) {
                                String path = split[0];
                                if (!TextUtils.isEmpty(path)) {
                                    // Images that ImageManager already holds are reused. Any other
                                    // path gets a new ImageInfo with metadata loaded through
                                    // loadMetadata(…, true).
                                    ImageInfo imageByPath = ImageManager.getInstance().getImageByPath(path);
                                    if (imageByPath != null) {
                                        list.add(imageByPath);
                                    } else {
                                        ImageInfo imageInfo = new ImageInfo();
                                        imageInfo.path = path;
                                        ImageInfoUtils.loadMetadata(imageInfo, true);
                                        list.add(imageInfo);
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // A read failure is only logged, and the lines added before it stay in
                        // list.
                        t.printStackTrace();
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (inputStreamReader != null) {
                                inputStreamReader.close();
                            }
                            if (bufferedReader != null) {
                                bufferedReader.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // The inline route splits imagelist on newlines and takes the text before any "&&" as
            // the path, ignoring classifyid. For example, "a.jpg&&1\nb.jpg" yields a.jpg and
            // b.jpg.
            String[] split = imagelist.split("\\n");
            if (split != null && split.length > 0) {
                list = new ArrayList<>();
                for (String tmp : split) {
                    String[] temp = tmp.split("&&");
                    if (temp == null || temp.length < 1) {
                        continue;
                    }
                    String path = temp[0];
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    ImageInfo imageByPath = ImageManager.getInstance().getImageByPath(path);
                    if (imageByPath != null) {
                        list.add(imageByPath);
                    } else {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.path = path;
                        ImageInfoUtils.loadMetadata(imageInfo, true);
                        list.add(imageInfo);
                    }
                }
            }
        }
        if (!CollectionUtils.isCollectionEmpty(list)) {
            // The list is sorted with AbsImageInfoDateComparator before it becomes the picker's
            // preset images. The login prompt cannot be cancelled, and BackupSelectCallback
            // continues once login finishes.
            Collections.sort(list, new ImageManager.AbsImageInfoDateComparator());
            String qqnumber = map.get("qqnumber");
            String qqnickName = map.get("qqnickname");
            LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
            loginPrompt.setTitle(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_backup));
            loginPrompt.setCancelable(false);
            loginPrompt.show(new BackupSelectCallback(this, list, qqnumber, qqnickName));
            return true;
        }
        return false;
    }

    /***
     * 跳转结果统计
     */
    private void reportJumpResult(String from, String view) {

        // fromType and toType stay 0 for missing or unrecognised values. mmgr_from must be 1 to 5:
        // for example "3" gives fromType 3 and report 81565, while "9" gives 0 and no per-source
        // report.
        int fromType = 0;
        int toType = 0;
        //跳入
        try {
            if (!TextUtils.isEmpty(from)) {

                // A non-numeric mmgr_from makes parseInt throw. The catch then skips the view
                // mapping as well, so toType stays 0.
                int i = Integer.parseInt(from);

                if (i == 1) {
                    fromType = 1;
                    ReportFacade.addItem(81561);
                } else if (i == 2) {
                    fromType = 2;
                    ReportFacade.addItem(81562);
                } else if (i == 3) {
                    fromType = 3;
                    ReportFacade.addItem(81565);
                } else if (i == 4) {
                    fromType = 4;
                    ReportFacade.addItem(81564);
                } else if (i == 5) {
                    fromType = 5;
                    ReportFacade.addItem(81563);
                }
            }

            //跳入分布
            if (!TextUtils.isEmpty(view)) {
                // The toType numbers do not follow the handler order: clydtl 1, story 2, clear 3,
                // backup 4, privacy 5, plugincloudy 6, pluginsptbakup 7. pluginmoment maps to 0.
                if (view.equals("clydtl")) {
                    toType = 1;
                } else if (view.equals("clear")) {
                    toType = 3;
                } else if (view.equals("backup") || view.equals("pluginbackup")) {
                    toType = 4;
                } else if (view.equals("story") || view.equals("pluginstory")) {
                    toType = 2;
                } else if (view.equals("privacy")) {
                    toType = 5;
                } else if (view.equals("plugincloudy")) {
                    toType = 6;
                } else if (view.equals("pluginsptbakup")) {
                    toType = 7;
                } else if (view.equals(6)) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both reports run whatever happened above. 81567 gets the key ReportKeys builds from the
        // pair, for example (2, 3) for a clear jump from source 2.
        ReportFacade.addItem(81566);
        ReportFacade.addParamValues(81567, ReportKeys.buildRangeKey(fromType, toType));
    }

    public void handleIntent(Intent intent) {

        // extra_from, mmgr_data and mmgr_jump are handled independently below, so one intent can
        // both switch a tab and run an mmgr jump.
        if (intent == null || activity == null || handler == null) {
            return;
        }

        String flag = intent.getStringExtra("extra_from");

        // An absent or empty extra_from skips the switch entirely, and no tab is selected.
        if (!TextUtils.isEmpty(flag)) {
            switch (flag) {
                case "timeline":
                    activity.selectTabById(0);
                    break;
                case "story_from_notification":
                case "story_from_desktop":
                    activity.selectTabById(1);
                    break;
                case "year_report":
                    // The stored I_COM_YR flag decides between offering the year report after a
                    // login prompt and showing tab 1 instead.
                    if (PrefStore.getInstance().getBoolean("I_COM_YR", false)) {
                        final LoginPrompt prompt = LoginPrompt.fromActivity(activity);
                        prompt.setTitle(Html.fromHtml(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_yr)));
                        prompt.show(new LoginCallback() {
                            public void onLoginResult(boolean success) {
                                // The report opens after the prompt whatever the success flag
                                // says.
                                YearReportActivity.start(activity);
                            }
                        });
                    } else {
                        activity.selectTabById(1);
                    }
                    break;
                case "story":
                    activity.selectTabById(1);
                    break;
                case "classify":
                    activity.selectTabById(2);
                    ReportFacade.addItem(80544);
                    break;
                case "more":
                    activity.selectTabById(3);
                    break;
                case "browser":
                    String browserParams = intent.getStringExtra("params");
                    // The params extra is passed to JumpRouter as it is.
                    JumpRouter.openInBrowser(activity, browserParams);
                    break;
                case "webview":
                    String webViewParams = intent.getStringExtra("params");
                    JumpRouter.openWebView(activity, webViewParams, "");
                    break;
                case "gifcamera":
                    GifGuideActivity.start(activity);
                    break;
                case "buy_vip": {
                    GalleryActionUtils.openVipPayOrStorage(activity, "other");
                    ReportFacade.addItem(80246);
                }
                break;
                case "clean":
                    AlbumSlimmingActivity.start(activity);
                    //相册瘦身入口清零
                    RedDotSettings.resetCleanEntry();
                    break;
                case "cloud":
                    CloudSpaceMainActivity.start(activity);
                    break;
                case "activity_from_desktop":
                case "activity_from_notification":
                    try {
                        // A missing ad parcel does nothing, and an exception while reading it is
                        // caught and logged.
                        NotificationAd notifyAd = intent.getParcelableExtra("extra_ad_notify");
                        if (notifyAd != null) {
                            AdCacheManager.getInstance().handleAdClick(activity, notifyAd);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "gold_push_notificaiton":
                    // Only a positive push type is reported; an absent extra gives -1. The gold
                    // screen opens either way.
                    int pushType = intent.getIntExtra("extra_psuh_type", -1);
                    if (pushType > 0) {// 上报push的类型
                        ReportFacade.addParamValues(83168, String.valueOf(pushType));
                    }
                    GoldSystemMainActivity.start(activity);
                    break;
                case "gold_push_notificaiton_float":
                    int pushType_float = intent.getIntExtra("extra_psuh_type", -1);
                    if (pushType_float > 0) {// 上报push的类型
                        ReportFacade.addParamValues(83169, String.valueOf(pushType_float));
                    }
                    GoldSystemMainActivity.start(activity);
                    break;
                // upload and mg are matched but do nothing, which keeps them out of the default
                // branch that reports an unknown entry.
                case "upload":
                case "mg":
                    break;
                case "uploadIdolMeme":
                case "idolMeme":
                case "editIdolMeme":
                case "makeIdolMeme":
                    IdolMemeManager.handleIntent(activity,intent);
                    break;
                case "back_up_notification_relation": {
                    ReportFacade.addItem(82348);
                    int label = intent.getIntExtra("extra_label", 0);

                    FaceClusterDetailActivity.startForBackup(activity, label, true);

                    // T_ON_G_BA_RT counts visits to this entry, and the dialog needs 1 < count <
                    // 3. The first visit reads 0 and stores 1, the second reads 1 and stores 2,
                    // and the third reads 2, shows the dialog and stores 3.
                    int backTimes = PrefStore.getInstance().getInt("T_ON_G_BA_RT", 0);
                    if (backTimes > 1 && backTimes < 3) {
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                        // The negative button opens auto-backup settings; the positive one only
                        // dismisses the dialog.
                        builder.setNegativeButton(GalleryActionUtils.getStringRes(R.string.auto_backup_notify_dialog_wording_4), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AutoBackupSettingActivity.startFromSettings(activity);
                            }
                        });
                        builder.setPositiveButton(GalleryActionUtils.getStringRes(R.string.auto_backup_notify_dialog_wording_3), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setTitle(GalleryActionUtils.getStringRes(R.string.auto_backup_notify_dialog_wording_1));
                        builder.setMessageRes(R.string.auto_backup_notify_dialog_wording_2);
                        builder.createDialog(2).show();
                    }
                    PrefStore.getInstance().putInt("T_ON_G_BA_RT", ++backTimes);
                }
                break;
                case "story_moment": {
                    int storyID = intent.getIntExtra("story_id", -1);
                    int wordType = intent.getIntExtra("word_type", -1);

                    // word_type 0, 1 and 2 each select one report; any other value, including the
                    // default -1, reports nothing.
                    switch (wordType) {
                        case 0:
                            ReportFacade.addItem(82563);
                            break;
                        case 1:
                            ReportFacade.addItem(82564);
                            break;
                        case 2:
                            ReportFacade.addItem(82565);
                            break;
                    }

                    StoryDbItem item = StoryDbHelper.getInstance(activity).getById(storyID);

                    ArrayList<String> pathList = StoryDetailDao.getInstance(activity).queryPathsById(storyID);

                    // Only paths still known to ImageManager are kept. When the story id has no
                    // stored paths, nothing opens. Otherwise the item from getById gets these
                    // images and is passed as the single story.
                    if (pathList != null && pathList.size() > 0) {
                        ArrayList<ImageInfo> imageInfoArrayListtmp = new ArrayList<>(pathList.size());
                        for (String s : pathList) {
                            ImageInfo imageByPath = ImageManager.getInstance().getImageByPath(s);
                            if (imageByPath != null) {
                                imageInfoArrayListtmp.add(imageByPath);
                            }
                        }
                        item.images = imageInfoArrayListtmp;

                        ArrayList<StoryDbItem> arrayList = new ArrayList<>(1);
                        arrayList.add(item);
                        StoryMomentActivity.startFromStoryItems(activity, arrayList, 0, 6);
                    }
                }
                break;
                case "transmit_center_notification": {
                    boolean toUploadFolder = intent.getBooleanExtra("EXTRA_TO_UPLOAD", true);//默认进上传界面
                    TransmitCenterActivity.startUploadCenterFlag(activity, toUploadFolder);
                }
                break;
                default:
                    // Any other extra_from value falls back to tab 0 before the unknown-entry
                    // report.
                    activity.selectTabById(0);
                    //未知入口
                    ReportFacade.addItem(80080);
                    break;
            }
        }

        // mmgr_data is decrypted before parsing, while mmgr_jump is parsed as plain text. If both
        // are present, both jumps run, each with its own result report.
        String data = intent.getStringExtra("mmgr_data");
        if (!TextUtils.isEmpty(data)) {
            handleMmgrData(data);
        }

        String mmgrJump = intent.getStringExtra("mmgr_jump");
        if (!TextUtils.isEmpty(mmgrJump)) {
            handleMmgrJump(mmgrJump);
        }
    }
}
