package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.recommend

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum
import com.tencent.gallerymanager.cloudshare.ShareBusiness
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum
import com.tencent.gallerymanager.model.AbsImageInfo
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.ShareAlbumRepository
import com.tencent.gallerymanager.util.GalleryActionUtils

/**
 * Sends chosen photos into an album. A shared album gets them as a new feed, any other cloud album
 * gets them uploaded. addToShareAlbum lets the user pick one of the shared albums, or start a new
 * one named after the title.
 */
object SendPhoto2ShareAlbumManager {

    fun addPhotosToCloudAlbum(
        activity: FragmentActivity,
        images: ArrayList<AbsImageInfo>,
        createTime: Long,
        description: String,
        album: CloudAlbum?,
        callback: (Boolean) -> Unit
    ) {
        if (album == null || images.isEmpty()) {
            callback(false)
            return
        }
        if (album is ShareAlbum) {
            ShareBusiness.sendShareFeed(activity, album, images, description, createTime, FeedSource.ALBUM_DETAIL)
            callback(true)
            return
        }
        GalleryActionUtils.uploadImages(activity, album, images, 25, object : GalleryActionUtils.UploadProgressCallback() {
            override fun onSuccess(successCount: Int, totalSize: Long) {
                callback(successCount > 0)
            }

            override fun onError(code: Int) {
                callback(false)
            }
        }, false)
    }

    fun addToShareAlbum(
        activity: FragmentActivity,
        images: List<AbsImageInfo>,
        title: String,
        createNew: Boolean,
        feedSource: FeedSource
    ) {
        addToShareAlbumWithCallback(activity, images, title, createNew, feedSource) { }
    }

    /**
     * The chooser lists the cached shared albums, plus a new album entry when createNew is set or
     * there is no album yet. Cancelling reports false.
     */
    fun addToShareAlbumWithCallback(
        activity: FragmentActivity,
        images: List<AbsImageInfo>,
        title: String,
        createNew: Boolean,
        feedSource: FeedSource,
        callback: (Boolean) -> Unit
    ) {
        val repository = ShareAlbumRepository(activity.application)
        val albums = repository.getAllShareAlbums()
        val offerNew = createNew || albums.isEmpty()
        val names = albums.map { it.albumName ?: "" }.toMutableList()
        if (offerNew) {
            names.add(activity.getString(R.string.share_add_new_album))
        }
        AlertDialog.Builder(activity)
            .setItems(names.toTypedArray()) { _, which ->
                if (which < albums.size) {
                    val album = albums[which]
                    repository.shareImages(activity, 0, title, 0, images, album.ownerUin, album.albumId, feedSource) { ok, _ ->
                        callback(ok)
                    }
                } else {
                    repository.shareImages(activity, 0, title, 0, images, feedSource = feedSource, albumName = title) { ok, _ ->
                        callback(ok)
                    }
                }
            }
            .setOnCancelListener { callback(false) }
            .show()
    }
}
