/*
 * Runs the slimming flow for one PhotoCleanupManager. startCleanupByType opens a picker for one
 * cleanup type's images, and confirming a non-empty pick posts startSlimming 500 ms later on the
 * manager's handler. startSlimming shows a progress dialog, sets pendingResult and passes the
 * chosen images to replaceImages. The next onSelectionChanged clears the flag and schedules that
 * dialog to close two seconds later. mCleanDialog holds whichever dialog was created last, the
 * compress guide or the progress dialog, and report items are added at each step according to the
 * type.
 */
package com.tencent.gallerymanager.ui.main.cleanup.slimming

import android.app.Dialog
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ActivityStack
import com.tencent.gallerymanager.report.BeaconReporter
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.cloud.ImageManager
import com.tencent.gallerymanager.model.AbsImageInfo
import com.tencent.gallerymanager.model.ImageInfo
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager
import com.tencent.gallerymanager.ui.dialog.CompressDialog
import com.tencent.gallerymanager.ui.dialog.SlimmingDialog
import com.tencent.gallerymanager.ui.main.cleanup.core.CleanupObserver
import com.tencent.gallerymanager.ui.main.cleanup.core.PhotoCleanupManager
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener
import com.tencent.gallerymanager.util.UIUtil

/**
 * 处理极限瘦身的选择、压缩、清理流程
 */
class CleanupSlimmingHandler(private val mPhotoCleanup: PhotoCleanupManager) : CleanupObserver {
    /**
     * Set by startSlimming and cleared by the first onSelectionChanged after it, so only that
     * callback dismisses the dialog and reports; selection changes with no pending slimming run
     * are ignored.
     */
    private var pendingResult = false
    /**
     * Both show methods overwrite this with a new dialog, so a later dismiss acts on whichever was
     * created last; being lateinit, it is checked with isInitialized before the delayed dismiss.
     */
    private lateinit var mCleanDialog: Dialog

    /**
     * 展示压缩引导弹窗
     */
    private fun showCompressDialog(imageInfo: ImageInfo) {
        // With no top activity the method returns silently, and mCleanDialog keeps its earlier
        // value or stays uninitialized.
        val activity = ActivityStack.getInstance().topActivity ?: return
        //创建弹窗
        val builder = DialogManager.DialogBuilder(activity, activity.javaClass)
        mCleanDialog = builder.create(DialogManager.DialogBuilder.TYPE_COMPRESS)
        // Back closes this guide dialog, while the progress dialog uses BackKeyBlocker instead.
        mCleanDialog.setOnKeyListener(KeyDismissListener)
        mCleanDialog.setCanceledOnTouchOutside(false)
        // create returns a plain Dialog, so the image is set only when the builder actually
        // produced a CompressDialog.
        if (mCleanDialog is CompressDialog) {
            (mCleanDialog as CompressDialog).setImageInfo(imageInfo)
        }
        //设置已经显示过
        mCleanDialog.setOnShowListener(ShowFlagListener)
        mCleanDialog.show()
    }

    /**
     * 展示进度弹窗
     */
    private fun showSlimmingDialog(cancel: String, type: Int) {
        val activity = ActivityStack.getInstance().topActivity
        // Unlike showCompressDialog, this also gives up when the top activity is already
        // finishing.
        if (activity == null || activity.isFinishing) {
            return
        }
        val builder = DialogManager.DialogBuilder(activity, activity.javaClass)
        mCleanDialog = builder.create(DialogManager.DialogBuilder.TYPE_SLIMMING)
        // Back is consumed, so the only closing path shown here is the delayed dismiss in
        // photoCleanupDismissLater.
        mCleanDialog.setOnKeyListener(BackKeyBlocker)
        mCleanDialog.setCanceledOnTouchOutside(false)
        if (mCleanDialog is SlimmingDialog) {
            (mCleanDialog as SlimmingDialog).setCancel(cancel)
            (mCleanDialog as SlimmingDialog).setCancelListener(object : SlimmingDialog.CancelListener {
                // A null or empty cancel word does nothing; otherwise the manager's start is
                // called, one type-specific item is reported (two for type 1, none outside 0 to
                // 7), and 82691 is reported for every type.
                override fun onCancel4(cancelWord: String?) {
                    if (TextUtils.isEmpty(cancelWord)) {
                        return
                    }
                    mPhotoCleanup.start()
                    when (type) {
                        0 -> ReportFacade.addItem(80908)
                        1 -> {
                            ReportFacade.addItem(80896)
                            ReportFacade.addItem(82686)
                        }
                        2 -> ReportFacade.addItem(80900)
                        3 -> ReportFacade.addItem(80904)
                        4 -> ReportFacade.addItem(81499)
                        5 -> ReportFacade.addItem(82685)
                        6 -> ReportFacade.addItem(82683)
                        7 -> ReportFacade.addItem(81595)
                    }
                    ReportFacade.addItem(82691)
                }
            })
        }
        mCleanDialog.show()
    }

    /**
     * Data, size, count and removal updates need no handling here; only selection changes drive
     * the progress dialog.
     */
    override fun onDataChanged() {
    }

    override fun onSizeUpdated(type: Int, size: Long) {
    }

    override fun onCountUpdated(type: Int, count: Long) {
    }

    override fun onItemRemoved(type: Int, count: Long) {
    }

    /**
     * If selected is false, types 1, 5 and 6 each add one extra report item, and other types add
     * none; the dismiss is scheduled whether or not anything was selected.
     */
    override fun onSelectionChanged(type: Int, selected: Boolean) {
        if (!pendingResult) {
            return
        }
        photoCleanupDismissLater()
        pendingResult = false
        if (!selected) {
            when (type) {
                1 -> ReportFacade.addItem(82680)
                5 -> ReportFacade.addItem(82679)
                6 -> ReportFacade.addItem(82677)
            }
        }
    }

    /**
     * The dismiss runs two seconds later on the manager's handler and closes whatever mCleanDialog
     * refers to then, which can be a newer dialog than the one showing when this was posted.
     */
    private fun photoCleanupDismissLater() {
        //两秒后关闭弹窗
        mPhotoCleanup.handler.postDelayed({
            if (::mCleanDialog.isInitialized) {
                mCleanDialog.dismiss()
            }
        }, 2000)
    }

    /**
     * 执行清理，压缩
     *
     * @param cancelWord 进度弹窗的取消文案
     * @param infos      需要清理的文件
     * @param type       清理类型
     */
    fun startSlimming(cancelWord: String, infos: ArrayList<ImageInfo>, type: Int) {
        ReportFacade.addItem(80912)
        // The dialog is shown and pendingResult set before replaceImages, so even an
        // onSelectionChanged delivered during that call finds the flag set; the flag is set even
        // when showSlimmingDialog returned early without an activity.
        showSlimmingDialog(cancelWord, type)
        pendingResult = true
        mPhotoCleanup.replaceImages(type, infos)
    }

    /**
     * 打开对应清理类型的选择页
     *
     * @param type 清理类型
     */
    fun startCleanupByType(type: Int) {
        // A null image list for the type ends the call, while an empty list still opens the
        // picker.
        val imageInfos = mPhotoCleanup.getImages(type) ?: return
        if (ActivityStack.getInstance().topActivity == null) {
            return
        }
        // Each branch configures the shared SelectPhotoManager and opens a picker; on confirm,
        // filterImageInfos keeps only ImageInfo entries, an empty result does nothing, and
        // otherwise startSlimming is posted 500 ms later.
        val selectPhotoManager = SelectPhotoManager.getInstance()
        when (type) {
            0 -> {
                selectPhotoManager
                        .setAlbumName(UIUtil.getString(R.string.album_slim_comfirm_clean))
                        .setShowStatusBar(false)
                        .setMultiSelect(true)
                        .setAllowPreview(false)
                        .setPresetImages(ArrayList(imageInfos))
                        .setEnableSwipe(true)
                        .startCloudSelect(ActivityStack.getInstance().topActivity, object : SelectListener() {
                            override fun onConfirm(selectActivity: FragmentActivity, selectList: List<AbsImageInfo>) {
                                val infoList = ImageInfo.filterImageInfos(selectList)
                                if (infoList.size < 1) {
                                    return
                                }
                                // Posted instead of called directly, so startSlimming runs outside
                                // this confirm callback, at least 500 ms later.
                                mPhotoCleanup.handler.postDelayed({
                                    startSlimming(UIUtil.getString(R.string.album_slim_clean), infoList, type)
                                    ReportFacade.addItem(80907)
                                }, 500)
                            }

                            // Cancelling the picker changes nothing: no dialog, flag or report.
                            override fun onCancel() {}
                        })
                // This report is added as soon as the picker opens, before any confirm.
                ReportFacade.addItem(80906)
            }
            1 -> {
                //压缩弹窗
                if (imageInfos.isNotEmpty() && PrefStore.getInstance().getBoolean("C_F_D", true)) {
                    // This runs only while the "C_F_D" flag is still true (default true, set false
                    // by ShowFlagListener once the guide shows) and the list is non-empty; the
                    // guide shows the first image and is posted 500 ms later, after the picker
                    // below has been started.
                    mPhotoCleanup.handler.postDelayed({ showCompressDialog(imageInfos[0]) }, 500)
                }
                selectPhotoManager
                        .setAlbumName(UIUtil.getString(R.string.album_slim_comfirm_compress))
                        .setShowStatusBar(false)
                        .setMultiSelect(true)
                        .setAllowPreview(false)
                        .setPresetImages(ArrayList(imageInfos))
                        .setEnableSwipe(true)
                        .startCloudSelect(ActivityStack.getInstance().topActivity, object : SelectListener() {
                            override fun onConfirm(selectActivity: FragmentActivity, selectList: List<AbsImageInfo>) {
                                val infoList = ImageInfo.filterImageInfos(selectList)
                                if (infoList.size < 1) {
                                    return
                                }

                                mPhotoCleanup.handler.postDelayed({
                                    startSlimming(UIUtil.getString(R.string.album_slim_opt), infoList, type)
                                    ReportFacade.addItem(80895)
                                }, 500)
                            }

                            override fun onCancel() {}
                        })
                ReportFacade.addItem(80894)
                ReportFacade.addItem(82674)
            }
            // Type 4 uses a group picker fed by getGroups(4); the image list fetched above is used
            // only for the null check.
            4 -> {
                selectPhotoManager
                        .setMultiSelect(true)
                        .setAlbumName(UIUtil.getString(R.string.cleanup))
                        .setAllowPreview(false)
                        .startGroupSelect(ActivityStack.getInstance().topActivity, mPhotoCleanup.getGroups(4),
                                object : SelectListener() {
                                    override fun onConfirm(selectActivity: FragmentActivity, selectList: List<AbsImageInfo>) {
                                        val infoList = ImageInfo.filterImageInfos(selectList)

                                        if (infoList.size < 1) {
                                            return
                                        }
                                        mPhotoCleanup.handler.postDelayed({
                                            startSlimming(UIUtil.getString(R.string.album_slim_clean), infoList, type)
                                            ReportFacade.addItem(81496)
                                        }, 500)
                                    }

                                    override fun onCancel() {}
                                })
                ReportFacade.addItem(81495)
            }
            7 -> {
                selectPhotoManager
                        .setAlbumName(UIUtil.getString(R.string.album_slim_comfirm_clean))
                        .setShowStatusBar(false)
                        .setMultiSelect(true)
                        .setAllowPreview(false)
                        .setPresetImages(ArrayList(imageInfos))
                        .setEnableSwipe(true)
                        .startCloudSelect(ActivityStack.getInstance().topActivity, object : SelectListener() {
                            override fun onConfirm(selectActivity: FragmentActivity, selectList: List<AbsImageInfo>) {
                                val infoList = ImageInfo.filterImageInfos(selectList)

                                if (infoList.size < 1) {
                                    return
                                }
                                // For example, 50 candidates among 200 timeline images give
                                // candidateRatio 0.25, and picking 10 gives 10 / 50 = 0.2; the
                                // second ratio counts selectList before filtering, not infoList.
                                mPhotoCleanup.handler.postDelayed({
                                    // 上报候选图片占比和实际选择占比
                                    val allImages = ImageManager.getInstance()
                                            .getLocalImages("xx_media_type_timeline_no_screenshot")!!
                                    val total = allImages.size
                                    // The total > 0 check avoids dividing by zero, and the range
                                    // check reports only ratios in (0, 1], so an empty candidate
                                    // list (ratio 0) is skipped.
                                    if (total > 0) {
                                        val candidateRatio = imageInfos.size.toFloat() / total
                                        if (candidateRatio <= 1 && candidateRatio > 0) {
                                            BeaconReporter.reportBlurClean(candidateRatio,
                                                    selectList.size.toFloat() / imageInfos.size)
                                        }
                                    }
                                    startSlimming(UIUtil.getString(R.string.album_slim_clean), infoList, type)
                                    ReportFacade.addItem(81594)
                                }, 500)
                            }

                            override fun onCancel() {}
                        })
                ReportFacade.addItem(81593)
            }
            else -> {
                // This branch covers every type not matched above, including 2, 3, 5 and 6; its
                // picker has no setEnableSwipe call, and the last argument to startSevenDaySelect
                // is true only for type 5.
                if (type == 6) {
                    ReportFacade.addItem(82671)
                } else if (type == 5) {
                    ReportFacade.addItem(82673)
                }
                selectPhotoManager
                        .setAlbumName(UIUtil.getString(R.string.album_slim_comfirm_clean))
                        .setShowStatusBar(false)
                        .setMultiSelect(true)
                        .setAllowPreview(false)
                        .setPresetImages(ArrayList(imageInfos))
                        .startSevenDaySelect(ActivityStack.getInstance().topActivity, object : SelectListener() {
                            override fun onConfirm(selectActivity: FragmentActivity, selectList: List<AbsImageInfo>) {
                                val infoList = ImageInfo.filterImageInfos(selectList)

                                if (infoList.size < 1) {
                                    return
                                }
                                mPhotoCleanup.handler.postDelayed({
                                    startSlimming(UIUtil.getString(R.string.album_slim_clean), infoList, type)
                                    if (type == 2) {
                                        ReportFacade.addItem(80899)
                                    } else if (type == 3) {
                                        ReportFacade.addItem(80903)
                                    }
                                }, 500)
                            }

                            override fun onCancel() {
                            }
                        }, type == 5)
                // Only types 2 and 3 add a report here, after the picker opens; types 5 and 6 were
                // reported before it opened.
                if (type == 2) {
                    ReportFacade.addItem(80898)
                } else if (type == 3) {
                    ReportFacade.addItem(80902)
                }
            }
        }
    }

}
