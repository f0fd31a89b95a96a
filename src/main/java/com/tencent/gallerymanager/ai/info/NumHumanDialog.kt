/*
 * Bottom sheet that lists virtual faces in a four-column grid, lets the user pick one and hands
 * the choice to the caller. setData fills the adapter from a list, marking item 0 specially and
 * preselecting the face whose id is stored in preferences. Tapping a face goes through an
 * agreement dialog and a permission check before setFace either selects it or, for item 0, opens
 * photo selection. The confirm button passes the selected item to selectConfirmClick, the manage
 * entry forwards the count limits and template to the management screen, and the payment check
 * updates the adapter's tip once it answers.
 */
package com.tencent.gallerymanager.ai.info

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.gallerymanager.util.DensityUtil
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ai.manage.AiHumanManageActivity
import com.tencent.gallerymanager.ai.select.AigcAgreeDialog
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.statistics.report.ReportHelper
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog
import com.tencent.gallerymanager.ui.view.BaseBottomDialog
import com.tencent.gallerymanager.util.ResourceUtils
import com.tencent.gallerymanager.util.ToastUtil2
import org.greenrobot.eventbus.EventBus

class NumHumanDialog(private val activity: BaseFragmentActivity, private val minCount: Int, private val maxCount: Int,
                     val templateId: Int, val templateName: String): BaseBottomDialog(activity) {
    private lateinit var faceViewer: RecyclerView
    private lateinit var confirmButton: View
    private lateinit var cancleButton: TextView
    private lateinit var manageEntry: TextView
    /**
     * May be null; every use goes through a safe call, so a missing manager means the pay state is
     * never checked and the tip stays as it is.
     */
    private var humanPayManage: HumanPayManager? = HumanPayManager.SingletonHolder.get()
    private val faceAdapter = FaceInfo()

    override fun initView() {
        faceViewer = findViewById(R.id.rv_human_list)
        confirmButton = findViewById(R.id.tv_confirm_select)
        confirmButton.setOnClickListener {
            // setFace clears the old selection before setting a new one, so at most one item is
            // expected to be selected; if none is, the click does nothing and the callback is not
            // called.
            val index = faceAdapter.getItems().indexOfFirst {
                it.isSelected
            }
            if (index == -1) {
                return@setOnClickListener
            }
            val selectedItem = faceAdapter.getItems()[index]
            selectConfirmClick(selectedItem)
            toastUtil.setIcon(R.drawable.icon_success_tips)
            toastUtil.setGravity(Gravity.BOTTOM, 0, DensityUtil.dp2px(context, 150f))
            toastUtil.setText("已切换写真人物")
            toastUtil.setDuration(3000)
        }
        cancleButton = findViewById(R.id.tv_cancel)
        cancleButton.setOnClickListener {
            dismiss()
        }
        manageEntry = findViewById(R.id.human_manage_entry)
        manageEntry.setOnClickListener {
            // The bundle carries this dialog's count limits and template to the management screen,
            // which is opened before the dialog closes.
            val bundle = Bundle()
            bundle.putInt("min_count_key", minCount)
            bundle.putInt("max_count_key", maxCount)
            bundle.putInt("target_template_id_key", templateId)
            bundle.putString("target_template_name_key", templateName)
            bundle.putString("origin", "1")
            AiHumanManageActivity.GO(context, bundle)
            dismiss()
            ReportHelper.report(85413, "2")
        }
        faceViewer.layoutManager = GridLayoutManager(context, 4)
        faceViewer.adapter = faceAdapter
        // Each face tap runs the agreement dialog, then the permission check, then the selection;
        // a denied permission ends the chain without any feedback.
        faceAdapter.setOnFaceClick { position ->
            AigcAgreeDialog.show(activity, true) {
                ResourceUtils.checkPermission(activity, 3, false, false,
                        object : ResourceUtils.ResultCallback {
                            override fun onPermissionDenied() {
                            }

                            @RequiresApi(Build.VERSION_CODES.P)
                            override fun onPermissionGranted() {
                                val payedIds = PrefStore.getInstance().getString("ai_photo_check_list", "")
                                // Only a tap on item 0 with a non-empty stored check list asks
                                // whether to restore, and a stored "null" string counts as empty.
                                // Confirming restores the last photos, while the other two
                                // callbacks run setFace and then clear the stored list.
                                if (!(payedIds == "null" || payedIds == "") && position == 0) {
                                    ButtonDialog.showDialog(activity, ResourceUtils.getString(R.string.tips), "是否恢复上次添加的照片",
                                            ResourceUtils.getString(R.string.confirm), { _,i ->
                                        AiHumanRepository.instance.restoreLastPhotos()
                                    }, ResourceUtils.getString(R.string.cancel),
                                            { _,_ -> setFace(position)
                                                AiHumanRepository.instance.setCheckList(null)
                                            }, { setFace(position)
                                        AiHumanRepository.instance.setCheckList(null) })

                                } else {
                                    setFace(position)
                                }
                                ReportHelper.report(85414, "2")
                            }

                        })
            }
        }
        humanPayManage?.checkPayState(activity) {
            // An unpaid state shows the tip with a count of 0; otherwise the manager's available
            // count is shown.
            if (humanPayManage?.isPaid() == false) {
                faceAdapter.updateTip(true, 0)
            } else {
                humanPayManage?.let {
                    val currentCount = it.getAvailableCount()
                    faceAdapter.updateTip(false, currentCount)
                }
            }
        }
    }

    override fun getContentViewId(): Int = R.layout.item_ai_num_human_dialog

    @RequiresApi(Build.VERSION_CODES.P)
    internal fun setFace(position: Int) {
        // Position 0 never becomes selected; it only opens photo selection.
        if (position == 0) {
            ReportHelper.report(85325, "")
            showAllFace()
        } else {
            val oldIndex = faceAdapter.getItems().indexOfFirst {
                it.isSelected
            }
            // A face that is not ready leaves the current selection untouched and sets up the
            // warning toast instead.
            if (faceAdapter.getItems()[position].isReady) {
                if (oldIndex > -1) {
                    faceAdapter.getItems()[oldIndex].isSelected = false
                    // The old and the new row are both notified with the same payload, so both are
                    // redrawn.
                    faceAdapter.notifyItemChanged(oldIndex, 1)
                }
                faceAdapter.getItems()[position].isSelected = true
                faceAdapter.notifyItemChanged(position, 1)
            } else {
                toastUtil.setIcon(R.drawable.icon_warn_tips)
                toastUtil.setGravity(Gravity.BOTTOM, 0, DensityUtil.dp2px(context, 150f))
                toastUtil.setText("当前虚拟形象正在生成中，无法切换")
                toastUtil.setDuration(3000)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun showAllFace() {
        AiHumanRepository.instance.openPhotoSelect(activity, minCount, maxCount, templateId, templateName)
    }

    fun setData(list: List<FaceInfo.FaceItem>) {
        // The adapter's list is cleared and rebuilt from new FaceItem objects, so the caller's
        // items are not shared with the adapter.
        faceAdapter.getItems().clear()
        val selectedId = PrefStore.getInstance().getString("select_create_human_id", "")
        val selectedIndex = list.indexOfFirst {
            it.humanId == selectedId
        }
        // With no stored id match, index 1 is preselected. For a list of 3 whose ids all differ
        // from the stored one, item 1 is selected and item 0 keeps only its first-item flag. A
        // one-item list ends with nothing selected.
        val realSelected = if (selectedIndex == -1) {
            1
        } else {
            selectedIndex
        }
        faceAdapter.getItems().addAll(list.mapIndexed { index, item ->
            FaceInfo.FaceItem(item.humanId, index == 0, item.avatar, index == realSelected, item.isReady)
        })
        faceAdapter.notifyDataSetChanged()
    }

    /**
     * Set by the caller; invoked with the selected item when confirm is pressed, and does nothing
     * by default.
     */
    var selectConfirmClick: (FaceInfo.FaceItem)->Unit = {}
    private val toastUtil = ToastUtil2(context, R.layout.common_toast_layout, "")

    override fun dismiss() {
        super.dismiss()
        // Checked first, so dismiss unregisters only when this dialog is actually registered with
        // the bus.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
