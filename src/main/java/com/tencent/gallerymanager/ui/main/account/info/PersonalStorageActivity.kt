/*
 * Shows how much cloud storage the signed-in account uses for backup, privacy and shared albums,
 * as a three-row list. Each time the screen resumes, it first fills the rows from the values
 * AccountInfoManager already holds. It then starts a coroutine that queries storage info off the
 * main thread, stores a successful result in AccountInfoManager and rebuilds the rows from it. A
 * failed query leaves the earlier rows in place and shows a network-failure toast, and each row
 * carries a callback that opens the matching screen.
 */
package com.tencent.gallerymanager.ui.main.account.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ViewIds
import com.tencent.gallerymanager.cloud.cache.StorageInfoFetcher2
import com.tencent.gallerymanager.event2.ShareAlbumEvent
import com.tencent.gallerymanager.net.http.SharkNetworkManager
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareMainActivity
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity
import com.tencent.gallerymanager.ui.main.privacy.PrivacyGestureStartHelper
import com.tencent.gallerymanager.util.MobileInfoFactory
import app.lib.crash.report.CrashReporter
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalStorageActivity : BaseFragmentTintBarActivity() {

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            // With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the
            // activities above it are finished rather than a second copy being stacked.
            Intent(context, PersonalStorageActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }.also {
                context.startActivity(it)
            }
        }
    }

    private val tag = "StorageActivity"
    private val adapter = StorageAdapter()
    private val storageItems = ArrayList<StorageBean>()

    /**
     * These are kept as fields so every rebuild of the rows hands out the same callback objects,
     * and each one opens the screen for its kind of storage.
     */
    private val backupCallback: () -> Unit = {
        CloudSpaceMainActivity.start(this)
    }

    private val privacyCallback: () -> Unit = {
        PrivacyGestureStartHelper.checkLock(this)
    }

    private val shareCallback: () -> Unit = {
        ShareMainActivity.startFrom(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_storage)
        setTintColor(R.color.standard_white)
        findViewById<ImageView>(ViewIds.main_title_back_btn).setOnClickListener { finish() }

        val rvStorageDetail = findViewById<RecyclerView>(ViewIds.rl_storage_detail)
        rvStorageDetail.adapter = adapter
        rvStorageDetail.layoutManager = LinearLayoutManager(this)

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops the default bus from keeping a reference to the destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShareAlbumEvent) {
        when (event.eventId) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Rows are built from cached values first so the list is not empty while the query runs;
        // syncStorage then rebuilds them, so every resume costs one network query.
        buildStorageItems()
        syncStorage()
    }

    private fun showLoadFailToast() {
        Toast.makeText(this, R.string.net_request_fail, Toast.LENGTH_SHORT).show()
    }

    /**
     * The job runs in lifecycleScope, so it is cancelled when the activity is destroyed. Only the
     * query moves to a background dispatcher, so buildStorageItems and the toast run back on the
     * main thread, and any throwable is reported instead of propagating.
     */
    private fun syncStorage() = lifecycleScope.launch {
        try {
            val profileHolder = fetchStorageInfo()
            if (null == profileHolder) {
                // 没有存储信息
                showLoadFailToast()
                return@launch
            }
            buildStorageItems()
        } catch (e: Throwable) {
            CrashReporter.reportException(Thread.currentThread(), e, null, null)
        }
    }

    /**
     * The error code is an out-parameter filled by queryStorageInfo. A nonzero code returns null
     * and leaves AccountInfoManager untouched, while a zero code passes the result to
     * updateFromProfile and returns it. If the query throws before setting the code, the code
     * stays 0 and the null result takes the zero-code path.
     */
    private suspend fun fetchStorageInfo() = withContext(Dispatchers.Default) {
        val errorCode = AtomicInteger(0)
        val profileHolder = try {
            val mobileInfo =
                    MobileInfoFactory.buildAccountMobileInfo(
                            SharkNetworkManager.getInstance().guid
                    )
            StorageInfoFetcher2.queryStorageInfo(mobileInfo, errorCode)
        } catch (e: Exception) {
            null
        }

        if (0 == errorCode.get()) {
            AccountInfoManager.getInstance().updateFromProfile(profileHolder)
        } else {
            return@withContext null
        }
        profileHolder
    }

    /**
     * Rows are rebuilt in fixed order (backup, privacy, share) from the used-space values
     * AccountInfoManager holds at call time, so they reflect the last successful fetch.
     */
    private fun buildStorageItems() {
        val accountInfo = AccountInfoManager.getInstance()
        storageItems.clear()
        storageItems.add(
                StorageBean(
                        2,
                                getString(R.string.storage_used_backup),
                        accountInfo.cloudUsedSpace,
                        "",
                        backupCallback
                )
        )
        storageItems.add(
                StorageBean(
                        2,
                        getString(R.string.storage_used_privacy),
                        accountInfo.privacyUsedSpace,
                        "",
                        privacyCallback
                )
        )
        storageItems.add(
                StorageBean(
                        2,
                        getString(R.string.storage_used_share),
                        accountInfo.shareUsedSpace,
                        "",
                        shareCallback
                )
        )
        // A new list each time: the adapter ignores a list it already holds, so a refresh would not show.
        adapter.submitList(ArrayList(storageItems))
    }
}
