package com.tencent.gallerymanager.ai.info

import android.content.DialogInterface
import android.view.View
import com.tencent.gallerymanager.ai.select.ImageCheckHelper
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.util.ResourceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShowSelectFaceDialog {
    private val noOpStringConsumer: (String) -> Unit = {}

    private class NoOpCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface?) {}
    }

    private class PositiveClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            ReportFacade.report(85369, "1")
        }
    }

    private inner class StartAiAction(val actionType: String) : () -> Unit {
        override fun invoke() {
            selectFaceViewModel.runAiTask({ }
            ) { state: Boolean, msg: String ->
                isCreating = false
                if (actionType == "from_rest") {
                    ReportFacade.report(85426)
                }
                ImageCheckHelper.startCheck(activity, state, msg, actionType) {
                    dismiss()
                    AiInfoManager.setCallback(null)
                }
            }
        }
    }

    private inner class StartClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Drops repeat taps while a start is in flight; every path that ends without starting
            // the AI task clears the flag again.
            if (this@ShowSelectFaceDialog.isCreating) return
            this@ShowSelectFaceDialog.isCreating = true
            //先去检查是否支付
            this@ShowSelectFaceDialog.humanPayManage?.checkPay(activity) {

                selectFaceViewModel.checkPrivacy(activity) { b ->
                    if (selectFaceViewModel.actionType() == "from_rest") {
                        // For "from_rest" the privacy result `b` is ignored; only the agree
                        // request decides whether the task starts.
                        selectFaceViewModel.requestAgree(
                            selectFaceViewModel.currentPhoto(), true
                        ) { state ->
                            if (state) {
                                agreeStartAi("from_rest")
                            } else {
                                isCreating = false
                            }
                        }
                        return@checkPrivacy
                    }
                    if (!b) {
                        isCreating = false
                        return@checkPrivacy
                    }
                    if (humanPayManage?.isPaid == true) {
                        agreeStartAi("from_normal")
                        return@checkPrivacy
                    }
                    PayTypeDialog(activity) {
                        if (humanPayManage?.isPaid == true) {
                            agreeStartAi("from_pay")
                        } else {
                            isCreating = false
                        }
                    }.show()
                    isCreating = false
                }
            }
            // Sent right on the click, before the pay and privacy callbacks resolve, e.g.
            // "3;10;12;" for selected;total;photos.
            ReportFacade.report(
                85367,
                (selectFaceViewModel.selectedCount().toString() + ";" + selectFaceViewModel.totalCount() + ";" + selectFaceViewModel.photos().size + ";")
            )
        }
    }

    inner class ResultListener : ResourceUtils.ResultCallback {

        override fun onSuccess() {
            val startTime = System.currentTimeMillis()
            selectFaceViewModel.detect { _, _, cover ->
                withContext(Dispatchers.Main) {
                    selectFaceViewModel.addCover(cover)
                    selectFaceViewModel.photos().forEachIndexed { _, photo ->
                        val item = adapter.faceItems().firstOrNull { it.photoId() == photo.info().id }
                        item?.let { faceItem ->
                            faceItem.valid = if (ImageCheckHelper.hasReason(photo.resp())) {
                                photo.resp()?.reason == "图片太小"
                            } else {
                                true
                            }
                            faceItem.score = ImageCheckHelper.getScore(photo.resp())
                            faceItem.checked = true
                        }
                    }
                    // Items with an empty photoId are left out of both counts; e.g. 8 photos with
                    // 3 faces show 5 in tvAiTitleNum.
                    val faceCount = adapter.faceItems().count { it.photoId() != "" && it.hasFace() }
                    val allPhotoCount = adapter.faceItems().count { it.photoId() != "" }

                    if (faceCount > 0) {
                        tipContainer.visibility = View.VISIBLE
                        tvNum.text = faceCount.toString()
                        ReportFacade.report(85370)
                    }

                    tvAiTitleNum.text = (allPhotoCount - faceCount).toString()
                    judgeCount(allPhotoCount - faceCount)

                    adapter.refresh(true)

                    // Counts from the start of onSuccess, so it includes the whole detect call.
                    val time = System.currentTimeMillis() - startTime
                    ReportFacade.report(
                        85366,
                        (selectFaceViewModel.selectedCount().toString() + ";" + selectFaceViewModel.totalCount() + ";" + selectFaceViewModel.photos().size + ";" + allPhotoCount + ";" + time)
                    )
                    // Detection is asynchronous, so the activity may be gone by now.
                    if (!activity.isDestroyed) {
                        showToast("照片检测完毕")
                    }
                }
            }
        }

        override fun onFailure() {}
    }
}
