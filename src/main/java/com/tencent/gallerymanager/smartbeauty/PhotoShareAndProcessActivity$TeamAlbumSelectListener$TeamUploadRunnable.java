/*
 * Runs on a ThreadPoolManager worker, queued by TeamAlbumSelectListener, to gather the images to
 * share and then start an upload to the chosen team album. Collection happens off the UI thread;
 * both outcomes switch back with runOnUiThread, and each first dismisses the activity's loading
 * dialog. A null or empty image list shows a failure tip in orange style instead of uploading.
 */
package com.tencent.gallerymanager.smartbeauty;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.galsavia.bean.TeamAlbumInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamInfoBean;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.share.ShareHelper;

import java.util.ArrayList;

class PhotoShareAndProcessActivity$TeamAlbumSelectListener$TeamUploadRunnable implements Runnable {
    final PhotoShareAndProcessActivity$TeamAlbumSelectListener listener;
    final TeamAlbumInfoBean album;

    PhotoShareAndProcessActivity$TeamAlbumSelectListener$TeamUploadRunnable(PhotoShareAndProcessActivity$TeamAlbumSelectListener listener, TeamAlbumInfoBean album) {
        this.listener = listener;
        this.album = album;
    }

    private void uploadToTeam(ArrayList imageInfoList, TeamInfoBean finalDstTeam, TeamAlbumInfoBean finalDstTeamAlbum)
    {
        listener.activity.dismissLoadingDialog();
        ShareHelper.shareToTeam(listener.activity, imageInfoList, finalDstTeam, finalDstTeamAlbum, "正在上传到团队相册");
    }

    private void showShareFailed()
    {
        listener.activity.dismissLoadingDialog();
        ToastUtils.showBottomTipByRes(R.string.share_wechat_fail, com.tencent.gallerymanager.util.ToastUtils.TipType.TYPE_ORANGE);
    }

    public final void run()
    {
        final ArrayList images = listener.activity.collectShareImages();
        // Null and empty are treated alike: both skip the upload.
        if (images == null || images.isEmpty())
        {
            listener.activity.runOnUiThread(() -> showShareFailed());
            return;
        } else
        {
            // The team comes from the listener and the album from this task, so one listener can
            // serve several album choices within the same team.
            listener.activity.runOnUiThread(() -> uploadToTeam(images, listener.teamInfo, album));
            return;
        }
    }

}
