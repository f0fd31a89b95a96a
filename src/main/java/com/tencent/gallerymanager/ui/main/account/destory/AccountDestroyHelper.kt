/*
 * Drives the account-destroy screens: it shows the confirm and reminder dialogs, sends the
 * account-status request and wipes the user's local cloud data. confirmDestroy ties these
 * together. It calls setAccountStatus, and only when the server replies with ret 0 does it run
 * clearAllDB for the logged-in account and then log out with LogoutEventCallback. The other show
 * methods build dialogs through DialogBuilder whose buttons either open another screen or close
 * through the small listener objects in this package. Every dialog here ignores taps outside it,
 * so a button is the way out.
 */
package com.tencent.gallerymanager.ui.main.account.destory

import BELNONOR.SetAccountStatusReq
import BELNONOR.SetAccountStatusResp
import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.text.Spanned
import androidx.lifecycle.lifecycleScope
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.album.db.FeedInfoDao
import com.tencent.gallerymanager.album.db.ShareAlbumDao
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.backup.request.SharkSender
import com.tencent.gallerymanager.business.transferstation.TransferStationActivity
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase
import com.tencent.gallerymanager.cache.database.CloudClassifyImageCache
import com.tencent.gallerymanager.cache.database.CloudImageDao
import com.tencent.gallerymanager.cache.database.CloudRecycleDatabase
import com.tencent.gallerymanager.cache.database.CloudShareImageDao
import com.tencent.gallerymanager.cache.database.CloudTransferStationImageDao
import com.tencent.gallerymanager.cache.database.FaceClusterHeadDao
import com.tencent.gallerymanager.cache.database.PrivacyClassifyDao
import com.tencent.gallerymanager.cache.database.PrivacyImageDao
import com.tencent.gallerymanager.cloud.cache.CloudImageDownloader
import com.tencent.gallerymanager.cloud.cache.CloudImageLoader
import com.tencent.gallerymanager.cloud.cache.RecycleImageDownloader
import com.tencent.gallerymanager.cloud.cache.ShareSpaceLoader
import com.tencent.gallerymanager.cloud.cache.TransferStationLoader
import com.tencent.gallerymanager.net.http.SharkNetworkManager
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager.DialogBuilder
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity
import com.tencent.gallerymanager.ui.main.privacy.PrivacyGestureStartHelper
import com.tencent.gallerymanager.net.device.DeviceInfoUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own; all per-user state lives in the DAOs, databases and loaders it calls.
 */
object AccountDestroyHelper {

    // 清空所有DB
    suspend fun clearAllDB(context: Context, userId: String) {
        // Runs on the IO dispatcher. Each store reset below is started with async, so all eleven
        // run at once inside this scope, and withContext returns only after every child has
        // finished or one has failed.
        withContext(Dispatchers.IO) {
            // 相册相关
            val cloudAlbumDB = async {
                // The stores are reset through different calls (recreateTable, createTable,
                // resetTable, execute, release); this method relies only on each one returning
                // without throwing.
                CloudAlbumDatabase.getInstance(context, userId).recreateTable()
            }
            val cloudAlbumExtDB = async {
                ShareAlbumDao.getInstance(context, userId).createTable()
            }
            // 分类相关
            val cloudClassifyDB = async {
                CloudClassifyImageCache.getInstance(context, userId).execute()
            }
            val cloudFaceClusterDB = async {
                FaceClusterHeadDao.getInstance(context, userId).resetTable()
            }
            // 我的照片相关
            val cloudPhotoDB = async {
                CloudImageDao.getInstance(context, userId).release()
            }
            // 隐私相册相关
            val cloudPrivacyClassifyDB = async {
                PrivacyClassifyDao.getInstance(context, userId).execute()
            }
            val cloudPrivacyPhotoDB = async {
                PrivacyImageDao.getInstance(context, userId).release()
            }
            // 回收站相关
            val cloudRecyclePhotoDB = async {
                CloudRecycleDatabase.getInstance(context, userId).release()
            }
            // 传送门相关
            val cloudTransferStationDB = async {
                CloudTransferStationImageDao.getInstance(context, userId).release()
            }
            // 共享空间相关
            val cloudShareDB = async {
                CloudShareImageDao.getInstance(context, userId).release()
            }
            // 动态相关
            val feedInfoDB = async {
                FeedInfoDao.getInstance(context, userId).createTable()
            }
            try {
                // The tasks are awaited in launch order. The first task that threw rethrows here,
                // the scope cancels the rest and the exception leaves clearAllDB, so in that case
                // the singleton and sync-state resets below are skipped.
                cloudAlbumDB.await()
                cloudAlbumExtDB.await()
                cloudClassifyDB.await()
                cloudFaceClusterDB.await()
                cloudPhotoDB.await()
                cloudPrivacyClassifyDB.await()
                cloudPrivacyPhotoDB.await()
                cloudRecyclePhotoDB.await()
                cloudTransferStationDB.await()
                cloudShareDB.await()
                feedInfoDB.await()
            } finally {
                val message = "user: $userId clearTable error"
            }
            // 置空单例对象
            CloudAlbumDatabase.resetInstance()
            ShareAlbumDao.clearInstance()
            CloudClassifyImageCache.clearInstance()
            FaceClusterHeadDao.clearInstance()
            CloudImageDao.clearInstance()
            PrivacyClassifyDao.clearInstance()
            PrivacyImageDao.clearInstance()
            CloudRecycleDatabase.clearInstance()
            CloudTransferStationImageDao.clearInstance()
            CloudShareImageDao.clearInstance()
            FeedInfoDao.clearInstance()
            // 重置同步状态
            CloudImageLoader(null).clearSyncState(userId)
            CloudImageDownloader(null).clearSyncState(userId)
            RecycleImageDownloader(null).clearSyncState(userId)
            TransferStationLoader(null).clearSyncState(userId)
            ShareSpaceLoader(null).clearSyncState(userId)
        }
    }

    // 云端弹窗
    fun showCloudDialog(activity: BaseFragmentTintBarActivity) {
        // The setNegativeButton slot carries the open-cloud-space action, and the
        // setPositiveButton slot only closes the dialog.
        val builder = DialogBuilder(activity, activity::class.java).apply {
            setTitleRes(R.string.atd_dialog_cloud_title)
            setMessageRes(R.string.atd_dialog_cloud_subtitle)
            setNegativeButton(R.string.atd_dialog_common_positive, DialogInterface.OnClickListener { di, _ ->
                CloudSpaceMainActivity.start(activity)
                di.dismiss()
            })
            setPositiveButton(R.string.atd_dialog_common_negative, DismissClickListener)
        }
        builder.createDialog(2).apply {
            // Outside taps do not close the dialog, so the user must pick one of its buttons; the
            // same applies to every dialog below.
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    // 确定注销弹窗
    fun confirmDestroy(activity: AccountDestroyActivity) {
        // The confirm title is a format string filled with the current account's nickname.
        val title = String.format(activity.getString(R.string.atd_dialog_confirm_title),
                AccountInfoManager.getInstance().nickname)
        // The subtitle resource is parsed as HTML, so its markup shows as styled text.
        val message: Spanned = Html.fromHtml(activity.getString(R.string.atd_dialog_confirm_subtitle))
        val builder: DialogBuilder = DialogBuilder(activity, activity::class.java).apply {
            setTitle(title)
            setMessage(message)
            // This button starts the destroy flow; the other button closes the dialog through
            // DismissStatsClickListener.
            setNegativeButton(R.string.atd_dialog_confirm_positive, DialogInterface.OnClickListener { dialog, _ ->
                activity.lifecycleScope.launch {
                    activity.showLoading("注销中...")
                    // Local data is wiped and the user logged out only after the server accepts
                    // the status change; a failed request leaves local data untouched.
                    val success = setAccountStatus(1)
                    if (success) {
                        // The logged-in account is used as the userId and is read here, before
                        // logout runs in the next step.
                        clearAllDB(activity, AccountInfoManager.getInstance().loginAccount)
                        withContext(Dispatchers.Default) {
                            // logout runs on the Default dispatcher, and LogoutEventCallback posts
                            // an EventBus message when it completes.
                            AccountInfoManager.getInstance().logout(LogoutEventCallback)
                        }
                        ReportFacade.addItem(83693)
                    }
                    // The loading dialog closes on both outcomes. On failure the confirm dialog
                    // stays open, so the user can tap again to retry.
                    activity.dismissLoadingDialog()
                    if (success) {
                        activity.showDestroyedState()
                        dialog.dismiss()
                    } else {
                        activity.showRequestFailToast()
                    }
                }
                // Recorded on every tap as soon as launch returns, without waiting for the
                // request's result.
                ReportFacade.addItem(83689)
            })
            setPositiveButton(R.string.atd_dialog_confirm_negative, DismissStatsClickListener)
        }
        builder.createDialog(2).apply {
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    // 隐私相册弹窗
    fun showPrivacyDialog(activity: BaseFragmentTintBarActivity) {
        val builder = DialogBuilder(activity, activity::class.java).apply {
            setTitleRes(R.string.atd_dialog_privacy_title)
            setMessageRes(R.string.atd_dialog_privacy_subtitle)
            setNegativeButton(R.string.atd_dialog_common_positive, DialogInterface.OnClickListener { di, _ ->
                PrivacyGestureStartHelper.checkLock(activity)
                di.dismiss()
            })
            setPositiveButton(R.string.atd_dialog_common_negative, PrivacyDismissClickListener)
        }
        builder.createDialog(2).apply {
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /**
     * Builds a request with the device's mobile info, taken from the network GUID, and the given
     * status, then sends it on the Default dispatcher. It returns true only for a
     * SetAccountStatusResp whose ret is 0. For example, ret 0 gives true, ret -1 gives false, and
     * a null or other-typed reply also gives false. confirmDestroy passes 1.
     */
    suspend fun setAccountStatus(status: Int): Boolean {
        return withContext(Dispatchers.Default) {
            val setAccountStatusReq = SetAccountStatusReq()
            setAccountStatusReq.mobileInfo = DeviceInfoUtil.getMobileInfo(SharkNetworkManager.getInstance().getGuid())
            setAccountStatusReq.status = status
            // sendData blocks this Default-dispatcher thread until it returns; its result is
            // type-checked below before ret is read.
            val response = SharkSender.sendData(7625, setAccountStatusReq, SetAccountStatusResp())
            if (response is SetAccountStatusResp) {
                return@withContext response.ret == 0
            }
            return@withContext false
        }
    }

    // 传送门弹窗
    fun showTransferDialog(activity: BaseFragmentTintBarActivity) {
        val builder = DialogBuilder(activity, activity::class.java).apply {
            setTitleRes(R.string.atd_dialog_transfer_title)
            setMessageRes(R.string.atd_dialog_transfer_subtitle)
            setNegativeButton(R.string.atd_dialog_common_positive, DialogInterface.OnClickListener { di, _ ->
                TransferStationActivity.start(activity, "")
                di.dismiss()
            })
            setPositiveButton(R.string.atd_dialog_common_negative, TransferDismissClickListener)
        }
        builder.createDialog(2).apply {
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    // 会员弹窗
    fun showVipDialog(activity: BaseFragmentTintBarActivity) {
        val builder = DialogBuilder(activity, activity::class.java).apply {
            setTitleRes(R.string.atd_dialog_vip_title)
            setMessageRes(R.string.atd_dialog_vip_subtitle)
            // Only one button is set, and it just closes the dialog.
            setNegativeButton(R.string.i_known, VipDismissClickListener)
        }
        builder.createDialog(1).apply {
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    fun showWaitingDialog(data: String, activity: BaseFragmentActivity) {
        // data is substituted into the waiting subtitle's format string.
        val message = String.format(activity.getString(R.string.atd_dialog_waiting_subtitle), data)
        val builder = DialogBuilder(activity, activity::class.java).apply {
            setTitleRes(R.string.atd_dialog_waiting_title)
            setMessage(message)
            setNegativeButton(R.string.atd_dialog_waiting_positive, DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
                // Finishing the activity after dismissing the dialog leaves the destroy screen
                // entirely.
                activity.finish()
            })
            // ReloginClickListener closes the dialog and prompts the user to log in again.
            setPositiveButton(R.string.atd_dialog_waiting_negative, ReloginClickListener)
        }
        builder.createDialog(2).apply {
            setCanceledOnTouchOutside(false)
            show()
        }
        // Recorded each time this dialog is shown.
        ReportFacade.addItem(83694)
    }
}
