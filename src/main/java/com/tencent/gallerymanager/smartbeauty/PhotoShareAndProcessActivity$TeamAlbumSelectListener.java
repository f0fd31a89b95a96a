/*
 * Handles the choice of an album within one team. The team is fixed at construction and the album
 * arrives in onSelect. onSelect queues a TeamUploadRunnable under the task name "shareToTeam", so
 * image collection and the upload start run off the calling thread.
 */
package com.tencent.gallerymanager.smartbeauty;

import com.tencent.gallerymanager.business.galsavia.bean.TeamAlbumInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamInfoBean;
import com.tencent.gallerymanager.business.galsavia.ui.ItemSelectCallback;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

class PhotoShareAndProcessActivity$TeamAlbumSelectListener
    implements ItemSelectCallback<TeamAlbumInfoBean>
{

    final PhotoShareAndProcessActivity activity;
    final TeamInfoBean teamInfo;

    PhotoShareAndProcessActivity$TeamAlbumSelectListener(PhotoShareAndProcessActivity activity, TeamInfoBean teamInfo)
    {
        this.activity = activity;
        this.teamInfo = teamInfo;
    }

    public void onSelect(TeamAlbumInfoBean teamAlbumInfo)
    {
        String tag = PhotoShareAndProcessActivity.TAG;
        // teamAlbumInfo must not be null, because toString is called on it before the task is
        // queued.
        String message = (new StringBuilder()).append("selectAlbum = ").append(teamAlbumInfo.toString()).toString();
        ThreadPoolManager.getInstance().addTask(new PhotoShareAndProcessActivity$TeamAlbumSelectListener$TeamUploadRunnable(this, teamAlbumInfo), "shareToTeam");
    }
}
