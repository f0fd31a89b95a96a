/*
 * Shows the account's cloud storage usage: a header with total and used capacity, and a list with
 * a personal section (backup, privacy and share rows) followed by a family section built from
 * share space members. On each resume the screen first fills from cached account data. It then
 * launches a coroutine that fetches fresh profile data off the main thread and rebuilds the header
 * and list, or shows a toast if the request fails. capacityItems and familyItems are filled by
 * loadAccountInfo and refreshFamilyInfo, and refreshList merges whatever they hold at that moment.
 * A main-thread EventBus subscriber rebuilds the family section when a ShareAlbumEvent with id 1
 * arrives.
 */
package com.tencent.gallerymanager.ui.main.account.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lib.crash.report.CrashReporter
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.cloud.cache.StorageInfoFetcher2
import com.tencent.gallerymanager.event2.ShareAlbumEvent
import com.tencent.gallerymanager.net.http.SharkNetworkManager
import com.tencent.gallerymanager.photobackup.sdk.`object`.ProfileHolder
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareMainActivity
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity
import com.tencent.gallerymanager.ui.main.privacy.PrivacyGestureStartHelper
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceManager
import com.tencent.gallerymanager.ui.main.sharespace.manager.ShareSpaceMgrActivity
import com.tencent.gallerymanager.util.FileSizeUtil
import com.tencent.gallerymanager.util.MobileInfoFactory
import com.tencent.wscl.base.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.atomic.AtomicInteger

class StorageActivity : BaseFragmentTintBarActivity() {
    companion object {
        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, StorageActivity::class.java)
            // If an instance is already in the task, the activities above it are cleared instead
            // of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    private val tag = "StorageActivity"

    private val adapter = StorageAdapter()

    /**
     * Personal usage rows, rebuilt by loadAccountInfo; each carries a click lambda that opens the
     * matching screen.
     */
    private val capacityItems = mutableListOf<StorageBean>()

    /**
     * Member rows of the share space; left empty when there is no space, so refreshList then shows
     * only the family subtitle row.
     */
    private val familyItems = mutableListOf<StorageBean>()

    /**
     * These lambdas capture the activity itself, so they are only valid while the activity is
     * alive.
     */
    private val onShareSpaceClick = {
        ShareSpaceMgrActivity.launch(this)
    }

    private val onCloudSpaceClick = {
        CloudSpaceMainActivity.start(this)
    }

    private val onPrivacyClick = {
        PrivacyGestureStartHelper.checkLock(this)
    }

    private val onShareClick = {
        ShareMainActivity.launch(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_storage)
        setTintColor(R.color.gray_bg)
        findViewById<ImageView>(R.id.main_title_back_btn).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rl_storage_detail).adapter = adapter
        findViewById<RecyclerView>(R.id.rl_storage_detail).layoutManager = LinearLayoutManager(this)
        // EventBus rejects a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Order matters: the two row lists must be filled before refreshList reads them, and
        // syncStorage then refreshes asynchronously.
        loadAccountInfo()
        refreshFamilyInfo()
        refreshList()
        syncStorage()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun loadAccountInfo() {
        val accountInfo = AccountInfoManager.getInstance()
        // 已使用容量
        val used = accountInfo.getSpaceUsed()
        // 总容量
        val total = accountInfo.getLastSpaceTime()
        findViewById<TextView>(R.id.tv_capacity).text = FileSizeUtil.formatSize(total)
        findViewById<TextView>(R.id.tv_cap_use).text = FileSizeUtil.formatSize(used, false)
        // Cleared first so repeated resumes and syncs replace the three rows instead of appending
        // duplicates.
        capacityItems.clear()
        // The first argument follows the same row-position scheme used for family rows: 1 first, 2
        // middle, 3 last.
        capacityItems.add(StorageBean(
            1, getString(R.string.storage_used_backup), accountInfo.getCloudUsedSpace(), "", onCloudSpaceClick))
        capacityItems.add(StorageBean(
            2, getString(R.string.storage_used_privacy), accountInfo.getPrivacyUsedSpace(), "", onPrivacyClick))
        capacityItems.add(StorageBean(
            3, getString(R.string.storage_used_share), accountInfo.getShareUsedSpace(), "", onShareClick))
    }

    private fun refreshFamilyInfo() {
        if (ShareSpaceManager.hasSpace()) {
            findViewById<TextView>(R.id.tv_capacity_sub).setText(R.string.storage_total_family)
            findViewById<TextView>(R.id.tv_cap_use_sub).setText(R.string.storage_used_family)
            // This local shadows the field. Every member starts as type 2 and applySpanCounts then
            // adjusts the ends, e.g. three members give types 1, 2, 3.
            val familyItems = ShareSpaceManager.getMembers()
                .map {
                    StorageBean(
                        2,
                        it.nickname,
                        it.used_size,
                        it.iconBase64,
                        onShareSpaceClick
                    )
                }.apply {
                    applySpanCounts(this)
                }

            // The this. prefix is needed to reach the field rather than the shadowing local.
            this.familyItems.clear()
            this.familyItems.addAll(familyItems)
        } else {
            findViewById<TextView>(R.id.tv_capacity_sub).setText(R.string.cloud_capacity_total)
            findViewById<TextView>(R.id.tv_cap_use_sub).setText(R.string.cloud_capacity_used)
            this.familyItems.clear()
        }
    }

    /**
     * lifecycleScope cancels the job when the activity is destroyed; any throwable is logged and
     * reported instead of crashing the screen.
     */
    private fun syncStorage() = lifecycleScope.launch {
        try {
            val accountInfo = fetchStorageInfo()
            if (accountInfo == null) {
                showRequestFailed()
                return@launch
            }
            // Reloads from AccountInfoManager, which fetchStorageInfo has just updated;
            // familyItems are reused as they are, not refetched.
            loadAccountInfo()
            refreshList()
        } catch (t: Throwable) {
            Logger.error(tag, t.toString())
            CrashReporter.reportException(Thread.currentThread(), t, null, null)
        }
    }

    private fun refreshList() {
        // Rows are ordered as self subtitle (type 0, no click), the personal rows, family subtitle
        // (type 0), then member rows.
        val items = mutableListOf<StorageBean>()

        val accountInfo = AccountInfoManager.getInstance()

        val selfTotalUsed = accountInfo.getSelfUsedCapacity()
        // The family subtitle shows the share space total from ShareSpaceManager, not a sum of the
        // member rows.
        val familySize = ShareSpaceManager.getUsed()
        items.add(
            StorageBean(
                0, getString(R.string.storage_used_subtitle_self), selfTotalUsed, "", null
            )
        )
        items.addAll(capacityItems)

        items.add(
            StorageBean(
                0, getString(R.string.storage_used_subtitle_family), familySize, "", null
            )
        )
        items.addAll(familyItems)

        adapter.submitList(items)
    }

    // The first and last family rows get their own types; a lone row gets type 4
    private fun applySpanCounts(familyItems: List<StorageBean>) {
        if (familyItems.count() == 1) {
            familyItems.first().type = 4
        } else {
            // With two members there is no middle row, giving 1 and 3; five members give 1, 2, 2,
            // 2, 3.
            familyItems.first().type = 1
            familyItems.last().type = 3
        }
    }

    private fun showRequestFailed() {
        Toast.makeText(this, R.string.net_request_fail, Toast.LENGTH_SHORT).show()
    }

    private suspend fun fetchStorageInfo(): ProfileHolder? =
        withContext(Dispatchers.Default) {
            // Serves as an out-parameter: queryStorageInfo writes its result code into it, and it
            // starts at 0.
            val resultCode = AtomicInteger(0)
            val resultInfo = try {
                val userInfo = SharkNetworkManager.getInstance()
                StorageInfoFetcher2.queryStorageInfo(
                    MobileInfoFactory.buildAccountMobileInfo(userInfo.getGuid()), resultCode
                )
            } catch (e: Exception) {
                null
            }

            // A result code of 0 means the request succeeded
            return@withContext if (resultCode.get() == 0) {
                // Stores the fetched profile in the shared account cache that loadAccountInfo and
                // refreshList read.
                AccountInfoManager.getInstance().updateFromProfile(resultInfo)
                resultInfo
            } else {
                // Any nonzero code yields null, which makes syncStorage show the failure toast and
                // skip the refresh.
                return@withContext null
            }
        }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the view updates below are allowed;
     * event ids other than 1 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShareAlbumEvent) {
        if (event.eventId == 1) {
            refreshFamilyInfo()
            refreshList()
        }
    }
}
