/*
 * Backs a shared-space management screen. loadData queries the space, builds a colour-coded member
 * list with an optional trailing placeholder entry, works out the invite quota, and publishes all
 * of it through LiveData. removeMember and addMember call ShareSpaceApi inside viewModelScope,
 * then patch local state, and removeMember also patches the ShareSpaceManager cache. toggleSelf
 * adds or removes the placeholder without a request. memberList is one mutable list shared by
 * _members and spaceSummary, so each change to it is reposted.
 */
package com.tencent.gallerymanager.ui.main.sharespace.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.util.Log
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.prefs.AccountPrefs
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.sharespace.MemberSpaceItemInfo
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceApi
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceData
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceManager
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.OnceSupplier
import kotlinx.coroutines.launch

class ShareSpaceViewModel : ViewModel() {

    private val tag = "ShareSpaceViewModel"

    /*成员头像背景色，按成员顺序循环使用*/
    private val avatarColors = listOf(
        R.color.share_space_classify_1,
        R.color.share_space_classify_2,
        R.color.share_space_classify_3,
        R.color.share_space_classify_4,
        R.color.share_space_classify_5,
        R.color.share_space_classify_6,
    ).map { GalleryActionUtils.getColorCompat(it) }

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    /**
     * Starts as an empty list so observers get a value before loadData finishes.
     */
    private val _members = MutableLiveData<List<MemberSpaceItemInfo>>().apply { value = emptyList() }
    val members: LiveData<List<MemberSpaceItemInfo>> = _members

    private val _spaceSummary = MutableLiveData<ShareSpaceData>()
    val spaceSummaryLive: LiveData<ShareSpaceData> = _spaceSummary


    private val _inviteQuota = MutableLiveData<Pair<Int, Int>>() //QuerySSResp 的结果
    val inviteQuota: LiveData<Pair<Int, Int>> = _inviteQuota

    private val _selectionState = MutableLiveData<Boolean>() //表示是否选中自己
    val selectionState: LiveData<Boolean> = _selectionState

    private val _error = MutableLiveData<OnceSupplier<Int>?>()
    val error: LiveData<OnceSupplier<Int>?> = _error

    private val _masterNotify = MutableLiveData<Boolean>()
    val masterNotify: LiveData<Boolean> = _masterNotify

    private val _inviteCode = MutableLiveData<String>()
    val inviteCode: LiveData<String> = _inviteCode

    private val _master = MutableLiveData<Boolean>()
    val master: LiveData<Boolean> = _master


    /**
     * The same instance is posted to _members and stored in spaceSummary, so in-place edits also
     * show in values already handed out.
     */
    private val memberList = ArrayList<MemberSpaceItemInfo>()
    private var spaceSummary = ShareSpaceData(0, 0, 0, 0, memberList, 0)
    /**
     * Placeholder entry whose last field loadData sets to 3 (expired), 2 (no invite times left) or
     * 1.
     */
    private var selfMember = MemberSpaceItemInfo(0, 0, 0, "添加新成员", null, false, 1)
    private var selfIncluded = false


    /**
     * One shared instance is reused for every network failure.
     */
    private val requestFailedEvent = OnceSupplier(R.string.net_request_fail)


    fun loadData() {
        viewModelScope.launch {
            _loading.value = true
            val resp = ShareSpaceApi.queryWithCreateShareSpace()
            if (resp == null || resp.iRet != 0) {
                _error.value = requestFailedEvent
                _loading.value = false
                return@launch
            }
            val ssInfo = resp.sharedSpaceInfo
            memberList.clear()
            var noNameUpdate = true
            val accountInfo = AccountInfoManager.getInstance()
            // Members with status 2 are skipped before indexing, so colours cycle over kept
            // members only; with six colours the seventh kept member (i = 6) gets the first colour
            // again.
            for ((i, e) in ssInfo.memberInfoVec.filter { it.status != 2 }.withIndex()) {
                // 如果当前成员是自己，且头像url没有设置过，而账号有头像，则用账号的头像和昵称补上
                var model = MemberSpaceItemInfo(
                    avatarColors[i % avatarColors.size], e.used_size,
                    e.UIN, e.nickname, e.iconBase64, e.status == 0, 0
                )
                // Only nickname and avatar URL are replaced. Clearing noNameUpdate makes the
                // coroutine upload them at the end.
                if (model.uin == ssInfo.UserUIN && !accountInfo.headUrl.isNullOrEmpty() && model.url.isNullOrEmpty()) {
                    // 需要上报最新的一次 头像和 昵称
                    model = model.copy(model.color, model.used, model.uin, accountInfo.nickname, accountInfo.headUrl, model.isMaster, model.status)
                    noNameUpdate = false
                }
                memberList.add(model)
            }

            // Example: invitePeopleLimit 5 with 3 kept members gives 5 - 3 + 1 = 3. With
            // inviteTimesLimit 10 and currInviteTimes 10, restTime is 0.
            val restInvitation = ssInfo.invitePeopleLimit - memberList.size + 1
            val restTime = ssInfo.inviteTimesLimit - ssInfo.currInviteTimes
            if (ssInfo.isMaster) {
                _inviteQuota.value = Pair(restInvitation, restTime)
            }
            // Expiry is checked first, so an expired space shows status 3 even if invite times
            // remain.
            if (ssInfo.remainTime <= 0) {
                selfMember = selfMember.copy(selfMember.color, selfMember.used, selfMember.uin, selfMember.text, selfMember.url, selfMember.isMaster, 3)
            } else if (restTime == 0) {
                selfMember = selfMember.copy(selfMember.color, selfMember.used, selfMember.uin, selfMember.text, selfMember.url, selfMember.isMaster, 2)
            } else {
                selfMember = selfMember.copy(selfMember.color, selfMember.used, selfMember.uin, selfMember.text, selfMember.url, selfMember.isMaster, 1)
            }
            // The placeholder is appended only for a master with more than one member. A
            // one-member list gets it only through toggleSelf.
            if (memberList.size > 1 && ssInfo.isMaster) {
                memberList.add(selfMember)
            }

            _members.value = memberList
            spaceSummary = ShareSpaceData(
                ssInfo.total_size, ssInfo.used_size,
                ssInfo.remainTime,
                ssInfo.expireTimestamp, memberList, 0
            )

            _spaceSummary.value = spaceSummary
            // _master is set true only when neither preference is stored. It is never reset to
            // false here.
            if (ssInfo.isMaster
                && !AccountPrefs.getInstance().getBoolean("is_open_ss_master_notify", false)
                && !AccountPrefs.getInstance().getBoolean("is_show_ss_master_notify", false)
            ) {
                _master.value = true
            }
            _masterNotify.value = ssInfo.isMaster
            _loading.value = false
            // The profile upload runs after loading is cleared and only when the account's avatar
            // filled in the user's own entry.
            if (noNameUpdate) return@launch
            ShareSpaceApi.uploadInfo(
                accountInfo.headUrl,
                accountInfo.nickname
            )
        }
    }

    fun removeMember(member: MemberSpaceItemInfo) {
        viewModelScope.launch {
            _loading.value = true
            val resp = ShareSpaceApi.deleteFriend2SharedSpace(member.uin)
            _loading.value = false
            if (resp == null || resp.iRet != 0) {
                _error.value = requestFailedEvent
                return@launch
            }
            // Removal matches by equality. The used size is then subtracted; for example, 500 -
            // 120 leaves 380.
            memberList.remove(member)
            val newUsed = spaceSummary.used - member.used
            spaceSummary = spaceSummary.copy(spaceSummary.total, newUsed, spaceSummary.remainTime, spaceSummary.expiredTime, memberList, spaceSummary.type)
            _spaceSummary.value = spaceSummary
            _members.value = memberList
            // The quota's first value goes up only if a quota was posted earlier, which loadData
            // does for masters only.
            _inviteQuota.value?.let { _inviteQuota.value = it.copy(first = it.first + 1) }

            val manager = ShareSpaceManager.INSTANCE
            // Keeps the singleton's cached space consistent, dropping the member by UIN and
            // reusing the new used size.
            manager.space?.let { space ->
                manager.space = space.copy(
                    space.total, newUsed, space.remainTime, space.isMaster, space.uin,
                    space.members.filter { it.UIN != member.uin }, space.sharedSpaceId
                )
            }
        }
    }

    fun addMember() {
        viewModelScope.launch {
            // spaceSummary holds zeros until loadData succeeds, so calling this earlier reports
            // the expired error.
            if (spaceSummary.remainTime <= 0) {
                _error.value = OnceSupplier(R.string.share_space_mgr_expired)
                return@launch
            }
            _loading.value = true
            val resp = ShareSpaceApi.invite2SharedSpace()
            _loading.value = false
            if (resp == null || resp.iRet != 0) {
                _error.value = requestFailedEvent
                Log.w(tag, "error_code: ${resp?.iRet}")
            } else {
                _inviteCode.value = resp.inviteCode
            }
        }
        // Runs right after the coroutine is launched, before and regardless of the request's
        // result.
        ReportFacade.report(83794)
    }

    fun toggleSelf() {
        // Flips selfIncluded and publishes the new value in a single step.
        _selectionState.value = (!selfIncluded).also { selfIncluded = it }
        val length = memberList.size
        // The list changes only at size 1 (add) or size 2 (remove). Any other size just
        // republishes the same list.
        if (selfIncluded && length == 1) {
            memberList += selfMember
        } else if (!selfIncluded && length == 2) {
            memberList.remove(selfMember)
        }
        _members.value = memberList
    }
}
