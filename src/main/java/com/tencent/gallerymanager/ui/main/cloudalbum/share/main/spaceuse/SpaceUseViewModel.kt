/*
 * Loads the current user's own shared albums with their space usage on a background thread and
 * hands them to the UI through LiveData. Each call to getShareAlbumList starts a new load and
 * returns the same LiveData object, which is updated when that load finishes.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.spaceuse

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.tencent.gallerymanager.glide.ImageLoadKey
import com.tencent.gallerymanager.model.CosDMConfig
import com.tencent.gallerymanager.model.PhotoSignSet
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.ShareAlbumRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpaceUseViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One LiveData shared by every call, so each new load replaces the previous list instead of
     * adding to it.
     */
    private val albumList = MutableLiveData<List<ShareAlbumSpaceUseBean>>()
    private val repository = ShareAlbumRepository(application)

    fun getShareAlbumList(): LiveData<List<ShareAlbumSpaceUseBean>> {
        // Runs the repository calls off the main thread, and the job is cancelled when the
        // ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            // Only albums owned by the current user count towards the space usage
            val albumBeans = repository.getAllShareAlbumListWithSpaceUse()
                .filter { bean -> repository.isOwnAlbum(bean) }
                .map { bean ->
                    ShareAlbumSpaceUseBean(
                        bean.albumName,
                        ImageLoadKey(
                            bean.toGlideKey(),
                            bean.coverPath,
                            bean.coverId,
                            PhotoSignSet.PhotoSize.THUMBNAIL,
                            CosDMConfig.getSignType(bean.sourceType, bean.coverType, bean.isSecret)
                        ),
                        bean.updateTime
                    )
                }
            // postValue is needed because this runs off the main thread; if several loads post
            // before the main thread handles them, only the last list is delivered.
            albumList.postValue(albumBeans)
        }
        // Returns right away, before loading finishes, so observers see no value on the first
        // call, or the previous list on later calls, until the post arrives.
        return albumList
    }
}
