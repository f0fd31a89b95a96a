/*
 * Loads a shared album's members as list rows and runs the invite and removal actions for that
 * album. getMemberList also keeps the raw members, which removeMember indexes by row position;
 * both lists follow album.members order. A successful removal callback reloads the list.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.managermember

import BELVELIA.SharedAlbumID
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.feeds.send.FeedsAlbumApi
import com.tencent.gallerymanager.feedsalbum.bean.ShareMemberInfo
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.ShareAlbumRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MemberListViewModel(
    application: Application,
    private val albumId: Long,
    private val shareId: Int
) : AndroidViewModel(application) {

    private val repository = ShareAlbumRepository(application)

    private val loading = MutableLiveData<Boolean>()

    val isLoading: LiveData<Boolean> = loading

    private val memberList = MutableLiveData<List<MemberItem>>()

    /**
     * Null when the repository returns no album, and removeMember then does nothing.
     */
    private var members: List<ShareMemberInfo>? = emptyList()

    fun getMemberList(): LiveData<List<MemberItem>> {
        // Every call starts a new load off the main thread, hence postValue; the LiveData is
        // returned before data arrives.
        viewModelScope.launch(Dispatchers.Default) {
            val album = repository.getShareAlbum(albumId, shareId)
            val list = arrayListOf<MemberItem>()
            members = album?.members
            album?.members?.forEach {
                // A missing nickname becomes an empty string, which the adapter shows as the uin.
                list.add(MemberItem(it.uin, it.headUrl, it.nickName ?: "", it.memberType == 0))
            }
            memberList.postValue(list)
        }
        return memberList
    }

    /**
     * 生成邀请码
     */
    fun invitedMember() {
        viewModelScope.launch() {
            loading.value = true
            val resp = FeedsAlbumApi.getInviteCode(SharedAlbumID(albumId, shareId))
            // The invite is sent only on a non-null response with retCode 0; loading is reset
            // either way.
            if (resp != null && resp.retCode == 0) {
                //统计
                ReportFacade.addItem(84426)
                repository.sendShareAlbumInvite(albumId, shareId, resp.inviteCode)
            }
            loading.value = false
        }
    }

    /**
     * 移除成员
     */
    fun removeMember(position:Int){
        // An out-of-range index ends the method without any repository call.
        val member = try {
            members?.get(position)
        } catch (e: Exception) {
            null
        }?:return
        repository.changeShareAlbumOwner(member.uin, albumId, shareId) {
            if (it) {
                getMemberList()
            }
        }
    }
}
