/*
 * Holds the intro screen's state and exposes it read-only as LiveData: a loading flag, an owner
 * flag, a join result and the page index for auto-switching. The owner flag comes from the
 * account's VIP level or from `markOwner`. `doJoin` runs the join request in `viewModelScope`,
 * setting the loading flag before the request and clearing it after. A main-looper handler emits a
 * new page index every 3 seconds, starting once `indicatorLiveData` is first read and stopping in
 * `onCleared`.
 */
package com.tencent.gallerymanager.ui.main.sharespace.introduce

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceApi
import com.tencent.gallerymanager.util.OnceSupplier
import kotlinx.coroutines.launch

class ShareSpaceIntroViewModel : ViewModel() {
    private val loadingState = MutableLiveData<Boolean>()
    private val ownerState = MutableLiveData<Boolean>()
    /**
     * The result code sits inside a `OnceSupplier`; it is null when the API returns no result.
     */
    private val joinResult = MutableLiveData<OnceSupplier<Int?>>()
    private val indicatorState = MutableLiveData<Int>()

    fun refreshOwnerState() {
        // True only when the account's VIP level equals 16; any other level means not an owner.
        ownerState.value = AccountInfoManager.getInstance().vipLevel == 16
    }

    fun markOwner() {
        ownerState.value = true
    }


    /**
     * Returns the launched Job. `viewModelScope` runs on the main dispatcher, so the `setValue`
     * calls here are allowed, and the job is cancelled when the ViewModel is cleared.
     */
    fun doJoin(code: String) = viewModelScope.launch {
        loadingState.value = true
        val joinResult = ShareSpaceApi.join2SharedSpace(code)
        loadingState.value = false

        // Qualified because the local `joinResult` shadows the property.
        this@ShareSpaceIntroViewModel.joinResult.value = OnceSupplier(joinResult?.iRet)
    }

    /**
     * Bound to the main looper, so `handleMessage` can call `setValue`.
     */
    private val autoSwitchHandler = object : Handler(Looper.getMainLooper()) {
        // 第几个图
        private var pos: Int = 1

        // 是前进的吗？
        private var isNext = true
        override fun handleMessage(msg: Message) {
            // Emits the current position and then picks the next one, bouncing between the ends.
            // Starting from pos 1 going forward, the emissions are 1, 2, 1, 0, 1, 2 and so on, so
            // the first tick moves the pager from page 0 to page 1.
            indicatorState.value = pos

            if (pos == 2) {
                isNext = false
                pos = 1
            } else if (pos == 0) {
                isNext = true
                pos = 1
            } else if (isNext) {
                pos = 2
            } else {
                pos = 0
            }

            // The handler reschedules itself, so the chain continues every 3000 ms until
            // `onCleared` removes message 0.
            sendEmptyMessageDelayed(0, 3000)
        }
    }

    override fun onCleared() {
        super.onCleared()

        autoSwitchHandler.removeMessages(0)
    }

    val loadingLiveData: LiveData<Boolean>
        get() = loadingState

    val ownerLiveData: LiveData<Boolean>
        get() = ownerState

    val joinResultLiveData: LiveData<OnceSupplier<Int?>>
        get() = joinResult

    val indicatorLiveData: LiveData<Int>
        get() {
            // Starts the timer chain only when no message is already pending.
            if (!autoSwitchHandler.hasMessages(0)) {
                autoSwitchHandler.sendEmptyMessageDelayed(0, 3000)
            }
            return indicatorState
        }
}
