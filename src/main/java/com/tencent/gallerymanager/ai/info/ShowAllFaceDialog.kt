/*
 * Bottom dialog that shows face groups in a four-column grid and passes the user's choice back
 * through faceClick. initView binds the views, wires the adapter, adds a lifecycle observer to the
 * host activity and subscribes to EventBus; dismiss removes both, so the two registrations live
 * only while the dialog is open. setData switches between the grid and the empty state and sets
 * the action buttons. FaceEvent types 1, 2, 4 and 6 ask AiHumanRepository to refresh this dialog.
 */
package com.tencent.gallerymanager.ai.info

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.event.FaceEvent
import com.tencent.gallerymanager.model.clean.ImageCleanManager
import com.tencent.gallerymanager.prefs.StoragePaths
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.ui.view.BaseBottomDialog
import com.tencent.gallerymanager.analytics.report.ReportFacade
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShowAllFaceDialog(
    private val activity: BaseFragmentActivity,
    private val minCount: Int,
    private val maxCount: Int
) : BaseBottomDialog(activity) {
    /**
     * Receives an adapter index, -10068 from the create-more button, or null from select-in-photo.
     * The default does nothing.
     */
    var faceClick: (Int?) -> Unit = {}
    private val takePhotoParent = File("${StoragePaths.getTakePhotoDirPath()}")
    private lateinit var close: View
    private val adapter = FaceAdapter()
    private lateinit var rvFaceList: RecyclerView
    private lateinit var selectTips: TextView
    private lateinit var emptyBg: View
    private lateinit var emptyText: View
    private lateinit var createMore: TextView
    private lateinit var selectInPhoto: TextView
    private lateinit var faceMask: View
    private var photoName = ""
    private var photoObserver: LifecycleEventObserver? = null
    override fun initView() {
        rvFaceList = findViewById(R.id.rv_faces)
        selectTips = findViewById(R.id.tv_select_tips)
        close = findViewById(R.id.more_menu_close)

        emptyBg = findViewById(R.id.v_bg)
        emptyText = findViewById(R.id.tv_tips)

        createMore = findViewById(R.id.tv_create_new_photos)
        selectInPhoto = findViewById(R.id.tv_select_photo_in_photo)
        faceMask = findViewById(R.id.iv_face_mask)

        // With minCount 3 and maxCount 9, the tip shows the range as 3~9.
        selectTips.text = "需选同个人物的$minCount~$maxCount" + "张照片"

        // Four columns per row.
        rvFaceList.layoutManager = GridLayoutManager(context, 4)
        rvFaceList.adapter = adapter
        close.setOnClickListener {
            if (isShowing) {
                dismiss()
            }
        }
        adapter.setFaceIndexListener {
            ReportFacade.report(85329, "1")
            faceClick(it)
        }

        // Once the activity resumes, have a newly taken photo scanned into the media store.
        photoObserver = LifecycleEventObserver { _, event ->
            val imagePath = File(takePhotoParent.absolutePath + File.separator + photoName)
            // Only ON_RESUME events are acted on, and only when a photo name is set. While
            // photoName is empty, imagePath points at the directory itself, so the emptiness check
            // must come first.
            if (photoName.isNotEmpty() && event == Lifecycle.Event.ON_RESUME) {
                if (imagePath.exists()) {
                    // Scans the file into the media store, then refreshes the clean manager so the
                    // new image is included.
                    activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                        data = Uri.fromFile(imagePath)
                    })
                    ImageCleanManager.getInstance().refresh()
                }
            }
        }
        // The observer is tied to the activity's lifecycle, not the dialog's. dismiss must remove
        // it, or it would keep running after the dialog closes.
        activity.lifecycle.addObserver(photoObserver!!)
        // EventBus throws if the same subscriber registers twice, so this guards against repeated
        // initView calls.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * MAIN delivery lets the refresh update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FaceEvent) {
        when (event.type) {
            1, 2, 4, 6 -> {
                AiHumanRepository.refresh(activity, minCount, this)
            }
            else -> {
            }
        }
    }

    /**
     * Reverses both registrations from initView. The null-safe let covers a dismiss before
     * initView has set the observer.
     */
    override fun dismiss() {
        super.dismiss()
        photoObserver?.let { activity.lifecycle.removeObserver(it) }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.item_ai_all_face
    }

    /**
     * An empty list shows the empty background and text and hides the grid and mask. Any other
     * list does the reverse. Click listeners are reassigned on each call and replace the earlier
     * ones.
     */
    fun setData(list: List<FaceAdapter.FaceItem>, hasFaceCanCreate: Boolean) {
        if (list.isEmpty()) {
            emptyBg.visibility = View.VISIBLE
            emptyText.visibility = View.VISIBLE
            rvFaceList.visibility = View.GONE
            faceMask.visibility = View.GONE
        } else {
            emptyBg.visibility = View.GONE
            emptyText.visibility = View.GONE
            rvFaceList.visibility = View.VISIBLE
            faceMask.visibility = View.VISIBLE
        }

        createMore.visibility = if (hasFaceCanCreate) View.VISIBLE else View.GONE
        createMore.setOnClickListener {
            ReportFacade.report(85329, "2")
            faceClick(-10068)
            ReportFacade.report(85372, "1")
        }

        selectInPhoto.setOnClickListener {
            ReportFacade.report(85329, "3")
            ReportFacade.report(85363, "1")
            faceClick(null)
        }

        // Replaces the adapter's items in full, so notifyDataSetChanged redraws the whole grid.
        adapter.items.clear()
        adapter.items.addAll(list)
        adapter.notifyDataSetChanged()
    }
}
