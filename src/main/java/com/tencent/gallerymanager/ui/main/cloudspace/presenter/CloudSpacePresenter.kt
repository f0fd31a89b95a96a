/*
 * Drives the cloud-space photo preview: it binds views from rootView, fills a fixed 24-cell grid
 * from CloudImageManager's query, and routes clicks to backup, login or the full cloud album. The
 * constructor runs initViews before loadCloudPhotos, so the adapter exists before any query result
 * reaches it. Query results are built into a fresh list inside the callback and swapped into
 * photoList on the UI thread. hasCloudData, set there, later decides whether an album click opens
 * AllCloudPhotoActivity or starts a backup. releaseActivity nulls the activity, after which the
 * callback skips every runOnUiThread step.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.cloud.core.cache.callback.ItemDeliverer
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo
import com.tencent.gallerymanager.model2.ListResult
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.privacy.sync.CloudImageManager
import com.tencent.gallerymanager.ui.callback.ViewClickCallback
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager
import com.tencent.gallerymanager.ui.main.account.freeze.FreezeDialogs
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.cloudspace.AllCloudPhotoActivity
import com.tencent.gallerymanager.ui.main.cloudspace.LoginTipHelper
import com.tencent.gallerymanager.ui.main.cloudspace.cards.GuideTipsReporter
import com.tencent.gallerymanager.ui.main.cloudspace.classify.CloudPhotoClassifyItem
import com.tencent.gallerymanager.ui.main.cloudspace.n.CloudSpaceAdapter
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity
import com.tencent.gallerymanager.ui.view.SpacingItemDecoration3
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.ToastUtils

/**
 * activity is a nullable var so releaseActivity can drop it. rootView must contain every id looked
 * up in initViews, because several lookups are dereferenced with !! or used as non-null.
 */
class CloudSpacePresenter(private var activity: Activity?, private val rootView: View) : View.OnClickListener {

    private var allCloudPhotoLayout: View? = null
    private var loadingView: LottieAnimationView? = null
    private var photoRecyclerView: RecyclerView? = null
    private var adapter: CloudSpaceAdapter? = null
    /**
     * Stays false until a successful query returns a non-empty item list. Both click paths read it
     * to choose between opening the album and starting a default backup.
     */
    private var hasCloudData: Boolean = false
    private var emptyContainer: View? = null
    private var emptyButton: TextView? = null
    private var backupTextView: TextView? = null

    /**
     * Backing list handed to the adapter. It is cleared when loadCloudPhotos starts and refilled
     * on the UI thread once a result arrives.
     */
    private val photoList = ArrayList<CloudPhotoClassifyItem>()

    /**
     * Shared handler for the album row and every grid cell. The checks run in order and each can
     * end the click: first the freeze dialog, then the optimizing toast. Only after both pass are
     * the click items reported and the login state checked. A logged-in user with no cloud data
     * gets a default backup whose progress goes through PhotoPickCallback.
     */
    private fun handleAllPhotoClick() {
        GuideTipsReporter.reportGuideClick()
        if (FreezeDialogs.instance.showFreezeDialogIfNeeded(activity as FragmentActivity?)) return
        if (CloudImageManager.getInstance().isOptimizing) {
            ToastUtils.showBottomTipByRes(R.string.cloud_space_opt_tips, ToastUtils.TipType.TYPE_ORANGE)
            return
        }
        ReportFacade.addItem(83930)
        ReportFacade.addItem(83912)
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            if (hasCloudData) {
                AllCloudPhotoActivity.start(activity)
            } else {
                GalleryActionUtils.startBackupDefault(activity, PhotoPickCallback())
            }
        } else {
            LoginTipHelper.companion.getInstance().showLoginTip(activity)
        }
    }

    init {
        initViews()
        loadCloudPhotos()
    }

    private fun initViews() {
        allCloudPhotoLayout = rootView.findViewById(R.id.ll_all_cloud_photo)
        val allCloudPhotoTextView = rootView.findViewById<TextView>(R.id.all_cloud_photo_text)
        loadingView = rootView.findViewById(R.id.photo_loading)
        photoRecyclerView = rootView.findViewById(R.id.cloud_space_cloud_photo)
        backupTextView = rootView.findViewById(R.id.cloud_space_tv_backup)
        rootView.findViewById<TextView>(R.id.photo_add_from_pc).setOnClickListener {
            SecureWebViewActivity.startWithOrientation(activity, 0, "", "https://tool.example/j/xcpc", "portrait")
            ReportFacade.addItem(85119)
        }
        // Reported during view setup, so once per presenter constructed, not per click.
        ReportFacade.addItem(85118)
        val layoutManager = NCGridLayoutManager(activity, 8)
        layoutManager.setModuleName("cloud_album_2")
        photoRecyclerView!!.layoutManager = layoutManager
        photoRecyclerView!!.setHasFixedSize(true)
        photoRecyclerView!!.addItemDecoration(SpacingItemDecoration3(0))
        adapter = CloudSpaceAdapter(activity)
        // Every cell click goes to handleAllPhotoClick whatever its position, so the grid acts as
        // one shortcut to the album or backup.
        adapter!!.setPhotoListener(object : ViewClickCallback {
            override fun onItemClick(view: View, position: Int) {
                handleAllPhotoClick()
            }
        })
        photoRecyclerView!!.adapter = adapter
        allCloudPhotoLayout!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                handleAllPhotoClick()
            }
        })

        PrefStore.getInstance().getInt("string_cloud_guide_backup_tips", 0)
        // The backup link and the empty-state button share one flow and differ only in report
        // items and callback. Both close the guide tip and refuse while optimizing. Both then open
        // the photo selector with 24 and two true flags, tracking success through
        // BackupTipsCallback or EmptyBackupCallback.
        backupTextView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ReportFacade.addItem(83912)
                ReportFacade.addItem(83931)
                GuideTipsReporter.reportGuideClose()
                if (CloudImageManager.getInstance().isOptimizing) {
                    ToastUtils.showBottomTipByRes(R.string.cloud_space_opt_tips, ToastUtils.TipType.TYPE_ORANGE)
                    return
                }
                GalleryActionUtils.openPhotoSelectorForBackup(activity, 24, true, true, BackupTipsCallback())

            }
        })
        // The query callback swaps the visibility of this container against backupTextView:
        // success hides the container and shows the link, failure does the reverse.
        emptyContainer = rootView.findViewById(R.id.backup_empty_contain)
        emptyButton = rootView.findViewById(R.id.backup_empty_btn)
        emptyButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                GuideTipsReporter.reportGuideClose()
                ReportFacade.addItem(83912)
                ReportFacade.addItem(84858)
                if (CloudImageManager.getInstance().isOptimizing) {
                    ToastUtils.showBottomTipByRes(R.string.cloud_space_opt_tips, ToastUtils.TipType.TYPE_ORANGE)
                    return
                }
                GalleryActionUtils.openPhotoSelectorForBackup(activity, 24, true, true, EmptyBackupCallback())
            }
        })
    }

    /**
     * Shows the loading animation, clears photoList and queries CloudImageManager, passing 0 and a
     * set of image and video file extensions. Every outcome yields exactly 24 cells: up to 24 real
     * photos padded with empty cells, or 24 empty cells when items is null or the query fails.
     */
    @SuppressLint("SetTextI18n")
    @Synchronized
    private fun loadCloudPhotos() {
        loadingView?.visibility = View.VISIBLE
        photoList.clear()
        CloudImageManager.getInstance().queryCloudImages(object : ItemDeliverer<CloudImageInfo> {
            override fun deliver(resultCode: Int, result: ListResult<CloudImageInfo>?) {
                // Hides loading at once unless an optimization is running. While optimizing, only
                // a non-empty result below hides it.
                if (activity != null && !CloudImageManager.getInstance().isOptimizing) {
                    activity!!.runOnUiThread {
                        loadingView?.visibility = View.GONE
                    }
                }
                val newItems = ArrayList<CloudPhotoClassifyItem>()
                // Success needs resultCode 0 and a non-null result. A result with null items still
                // counts as success for the report and the visibility swap, but it clears
                // hasCloudData and yields 24 empty cells.
                if (resultCode == 0 && result != null) {
                    ReportFacade.addItem(84856)
                    activity?.runOnUiThread {
                        emptyContainer?.visibility = View.INVISIBLE
                        backupTextView?.visibility = View.VISIBLE
                    }
                    val cloudPhotoDBWrapper = result.items
                    if (cloudPhotoDBWrapper != null) {
                        var size = cloudPhotoDBWrapper.size
                        // hasCloudData follows whether the item list is non-empty.
                        hasCloudData = size > 0
                        // This hides loading even while optimizing, which the check at the top of
                        // deliver does not do.
                        if (size > 0) {
                            if (activity != null) {
                                activity!!.runOnUiThread {
                                    loadingView?.visibility = View.GONE
                                }
                            }
                        }
                        val sizeMessage = "cloudPhotoDBWrapper.size : $size"
                        // Caps the cells at 24: exactly 24 are copied as they are, a longer list
                        // is cut to its first 24 by subList, and a shorter one is padded.
                        if (size == 24) {
                            for (wrapper in cloudPhotoDBWrapper) {
                                newItems.add(CloudPhotoClassifyItem(
                                    4,
                                    null, wrapper))
                            }
                        } else if (size > 24) {
                            for (wrapper in cloudPhotoDBWrapper.subList(0, 24)) {
                                newItems.add(CloudPhotoClassifyItem(
                                    4,
                                    null, wrapper))
                            }
                        } else {
                            for (wrapper in cloudPhotoDBWrapper) {
                                newItems.add(CloudPhotoClassifyItem(
                                    4,
                                    null, wrapper))
                            }
                            // pad the grid with empty cells up to 24 entries
                            size = 23 - size
                            // Worked example: 10 photos give size = 23 - 10 = 13, and the loop
                            // adds cells for i = 0..13, which is 14 empty cells, for 24 in total.
                            // With 0 photos it adds 24 empty cells.
                            if (size >= 0) {
                                var i = 0
                                while (true) {
                                    newItems.add(CloudPhotoClassifyItem(
                                        4,
                                        null, null))
                                    if (i == size) {
                                        break
                                    }
                                    i += 1
                                }
                            }
                        }
                    } else {
                        hasCloudData = false
                        for (i in 0..23) {
                            newItems.add(CloudPhotoClassifyItem(
                                4,
                                null, null))
                        }
                    }
                } else {
                    // On failure the loading view is hidden after 1000 ms rather than at once. It
                    // is hidden only if it is still visible, the activity is still held and no
                    // optimization is running.
                    ReportFacade.addItem(84857)
                    if (null != loadingView) {
                        loadingView!!.postDelayed(object : Runnable {
                            override fun run() {
                                if (activity != null && !CloudImageManager.getInstance().isOptimizing) {
                                    activity!!.runOnUiThread {
                                        if (null != loadingView
                                            && loadingView!!.visibility == View.VISIBLE) {
                                            loadingView?.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                        }, 1000)
                    }
                    for (i in 0..23) {
                        newItems.add(CloudPhotoClassifyItem(
                            4,
                                null, null))
                    }
                    activity?.runOnUiThread {
                        emptyContainer?.visibility = View.VISIBLE
                        backupTextView?.visibility = View.INVISIBLE
                    }
                }

                // newItems is fully built before posting and then swapped into photoList on the UI
                // thread. If the activity has been released, the results are dropped.
                val resetMessage = "updateAllCloudPhoto clear and reset data " + newItems.size
                if (activity != null) {
                    activity!!.runOnUiThread {
                        photoList.clear()
                        photoList.addAll(newItems)
                        adapter!!.setItems(photoList)
                        val notifyMessage = "updateAllCloudPhoto notifyDataSetChanged " + photoList.size
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }
        },
            0, ".png", ".jpg", ".jpeg", ".gif", ".mp4", ".3gp", ".mov"
        )
    }

    /**
     * Redraws the current cells without querying again, unlike refresh.
     */
    fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Afterwards, query callbacks apply no UI changes, and click handlers pass a null activity to
     * the starters they call.
     */
    fun releaseActivity() {
        if (activity != null) {
            activity = null
        }
    }

    /**
     * Starts a new query and then invalidates the RecyclerView. The new cells reach the adapter
     * through the callback's notifyDataSetChanged, not through this invalidate.
     */
    fun refresh() {
        loadCloudPhotos()
        photoRecyclerView?.invalidate()
    }

    /**
     * Handles clicks from whatever views register this presenter. The three album ids follow the
     * same login and hasCloudData branch as handleAllPhotoClick, but without its guide report,
     * freeze dialog and optimizing check, and they use OnClickCallback for backup progress. Any
     * other id only reports 83912.
     */
    override fun onClick(v: View) {
        ReportFacade.addItem(83912)
        val clickMessage = "onClick v.id : ${v.id}"
        when (v.id) {
            R.id.all_cloud_photo_text, R.id.cloud_space_cloud_photo, R.id.ll_all_cloud_photo -> {
                ReportFacade.addItem(83930)
                if (AccountInfoManager.getInstance().isLoggedIn()) {
                    if (hasCloudData) {
                        AllCloudPhotoActivity.start(activity)
                    } else {
                        GalleryActionUtils.startBackupDefault(activity, OnClickCallback())
                    }
                } else {
                    LoginTipHelper.companion.getInstance().showLoginTip(activity)
                }
            }
            else -> {
            }
        }
    }

    companion object {
        private val TAG = CloudSpacePresenter::class.java.simpleName
    }
}
