/*
 * Handles a backup jump. It may first open a main tab. It then builds an image list either from an
 * inline "imagelist" parameter or from a file of tagged paths filtered by "classifyid", sorts the
 * list by date and shows a login prompt that cannot be cancelled. BackupLoginCallback then either
 * hands the picker to a runnable passed to showJumpToCloudDialog, or opens it at once through
 * showBackupDialog. That picker presets the images in a multi-select cloud view and uploads
 * whatever the user confirms. Nothing is shown when no image is collected.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BackupJump extends JumpHandler {

    @Override
    public void handle(Activity self, JumpParams params) {
        // The main tab is started before the backup list is loaded and the prompt shown.
        jumpToMain(self, params);
        loadBackupList(self, params);
    }

    @Override
    public String getName() {
        return "PISupportBackup";
    }

    /**
     * 显示备份dialog
     */
    final void showBackupDialog(Activity self, ArrayList list) {
        // The preset list is the sorted backup list. Confirming uploads the chosen images through
        // the host activity captured as self, not the picker activity passed to onConfirm, with 1
        // as the last argument.
        SelectPhotoManager.getInstance().setMultiSelect(true)
                .setAllowPreview(true)
                .setEnableSwipe(true)
                .setPresetImages(list)
                .setAlbumName(GalleryActionUtils.getStringRes(R.string.backup))
                .startCloudSelect(self, new SelectListener() {
                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> imageList) {
                        GalleryActionUtils.uploadImagesToCloud((FragmentActivity) self, imageList, 1);
                    }

                    @Override
                    public void onBackPressed(FragmentActivity activity) {
                        // Backing out of the picker shows a one-button tip dialog built on the
                        // picker activity. Its button listener and cancel listener are both empty,
                        // so the dialog only informs.
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                        builder.setMessage(GalleryActionUtils.getStringRes(R.string.plugin_backup_guide));
                        builder.setTitleRes(R.string.str_warmtip_title);
                        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        Dialog cancel = builder.createDialog(35);
                        // A tap outside does not close the tip. The back key can still cancel it,
                        // which reaches the empty cancel listener.
                        cancel.setCanceledOnTouchOutside(false);
                        cancel.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        cancel.show();
                    }
                });
    }

    /**
     * Carries the loaded images, the host activity and the qqnumber and qqnickname values from
     * loadBackupList into the login prompt's result.
     */
    class BackupLoginCallback extends LoginCallback {

        final ArrayList images;
        final Activity activity;
        final String qqNumber;
        final String qqNickName;

        BackupLoginCallback(ArrayList images, Activity activity, String qqNumber, String qqNickName) {
            this.images = images;
            this.activity = activity;
            this.qqNumber = qqNumber;
            this.qqNickName = qqNickName;
        }

        @Override
        public void onLoginResult(boolean success) {
            // The success flag is ignored. The flow continues whenever images exist, whether or
            // not login succeeded.
            if (CollectionUtils.isCollectionEmpty(images)) {
                return;
            }
            String qqTips = GalleryActionUtils.getStringRes(R.string.mmgr_jump_support_backup_dialog_qq_tips);
            String wxTips = GalleryActionUtils.getStringRes(R.string.mmgr_jump_support_backup_dialog_wx_tips);
            // When showJumpToCloudDialog returns true, opening the picker is left to the
            // BackupDialogRunnable handed to it, and 81568 is reported. Otherwise the picker opens
            // at once. Both picker paths report 81596.
            if (VipExpiryNotifier.showJumpToCloudDialog(activity, FrameActivity.class, qqNumber, qqNickName, qqTips, wxTips, new BackupDialogRunnable())) {
                ReportFacade.addItem(81568);
            } else {
                showBackupDialog(activity, images);
                ReportFacade.addItem(81596);
            }
        }

        /**
         * Continuation handed to showJumpToCloudDialog. It opens the same picker and reports the
         * same item as the direct branch.
         */
        class BackupDialogRunnable implements Runnable {

            @Override
            public void run() {
                showBackupDialog(activity, images);
                ReportFacade.addItem(81596);
            }
        }
    }

    /**
     * The inline "imagelist" wins over "parampath". The file is read only when imagelist is empty,
     * and then only if both the path and classifyid are non-empty and the file exists.
     */
    private void loadBackupList(Activity self, JumpParams params) {
        String list = params.getString("imagelist", "");
        String classifyId = params.getString("classifyid", "");
        String classifyIdLog = "classifyId=" + classifyId;
        String listLog = "imagelist=" + list;
        // Stays null when neither source applies or the file is missing.
        ArrayList<ImageInfo> backupList = null;
        if (TextUtils.isEmpty(list)) {
            String path = params.getString("parampath", "");
            String pathLog = "paramFilePath=" + path;
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(classifyId)) {
                File file = new File(path);
                //判断文件是否存在
                if (file.exists()) {
                    FileInputStream is = null;
                    InputStreamReader isr = null;
                    BufferedReader reader = null;
                    String lineTxt;
                    try {
                        is = new FileInputStream(file);
                        isr = new InputStreamReader(is);
                        reader = new BufferedReader(isr);
                        // The list is created before reading starts, so a failure part-way still
                        // keeps the entries parsed up to that point.
                        backupList = new ArrayList<>();
                        while ((lineTxt = reader.readLine()) != null) {
                            // Each file line is read as path&&class1,class2. For example,
                            // "/a.jpg&&3,7" is kept when classifyid is "7". A line without "&&",
                            // or whose class list lacks the id, is skipped. Matching is exact
                            // string equality, so " 7" would not match "7".
                            String[] lines = lineTxt.split("&&");
                            if (lines != null && lines.length >= 2) {
                                String[] classes = lines[1].split(",");
                                if (classes != null && classes.length > 0) {
                                    List<String> classList = Arrays.asList(classes);
                                    if (classList.contains(classifyId)) {
                                        String imagePath = lines[0];
                                        if (!TextUtils.isEmpty(imagePath)) {
                                            // Paths known to ImageManager reuse its ImageInfo. An
                                            // unknown path gets a new ImageInfo whose metadata is
                                            // filled by ImageInfoUtils.loadMetadata.
                                            ImageInfo imageInfo = ImageManager.getInstance().getImageByPath(imagePath);
                                            if (imageInfo != null) {
                                                backupList.add(imageInfo);
                                            } else {
                                                ImageInfo info = new ImageInfo();
                                                info.path = imagePath;
                                                ImageInfoUtils.loadMetadata(info, true);
                                                backupList.add(info);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // Any Throwable while reading is printed and swallowed. Whatever was added
                        // before it is still used.
                        t.printStackTrace();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (isr != null) {
                                isr.close();
                            }
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // In the inline form each newline-separated entry contributes only the part before its
            // first "&&", so any class list is ignored and no classifyid filtering happens. For
            // example, "/a.jpg&&3\n/b.jpg" yields /a.jpg and /b.jpg. Blank lines give an empty
            // path and are skipped.
            String[] lines = list.split("\\n");
            if (lines != null && lines.length > 0) {
                backupList = new ArrayList<>();
                for (String line : lines) {
                    String[] imagePaths = line.split("&&");
                    if (imagePaths != null && imagePaths.length >= 1) {
                        String imagePath = imagePaths[0];
                        if (!TextUtils.isEmpty(imagePath)) {
                            ImageInfo imageInfo = ImageManager.getInstance().getImageByPath(imagePath);
                            if (imageInfo != null) {
                                backupList.add(imageInfo);
                            } else {
                                ImageInfo info = new ImageInfo();
                                info.path = imagePath;
                                ImageInfoUtils.loadMetadata(info, true);
                                backupList.add(info);
                            }
                        }
                    }
                }
            }
        }

        if (CollectionUtils.isCollectionEmpty(backupList)) {
            return;
        }

        // Sorting uses ImageManager's date comparator before the list becomes the picker's
        // presets.
        Collections.sort(backupList, new ImageManager.AbsImageInfoDateComparator());

        // Both values default to empty strings and are only passed through to
        // showJumpToCloudDialog.
        String qqNumber = params.getString("qqnumber", "");
        String qqNickName = params.getString("qqnickname", "");

        LoginPrompt prompt = LoginPrompt.fromActivity(self);
        prompt.setTitle(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_backup));
        // setCancelable(false) is applied, and the callback receives the sorted list together with
        // the host activity.
        prompt.setCancelable(false);

        prompt.show(new BackupLoginCallback(backupList, self, qqNumber, qqNickName));
    }

}
