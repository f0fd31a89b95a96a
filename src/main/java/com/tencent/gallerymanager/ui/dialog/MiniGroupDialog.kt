/*
 * Shows the mini group albums in a full-width, bottom-anchored dialog and shares the given images
 * into the album the user taps. Tapping the entry with an empty id starts TextActivity to name a
 * new album, and createAlbum later sends that name to MiniGroupAlbumApi, inserts the returned
 * album into the shared list and refreshes the adapter on the UI thread. The origin toggle flips
 * isOrigin, which is read only when a share starts. Sharing checks the network, hands the images
 * to MiniGroupUploadDialog and closes this dialog.
 */
package com.tencent.gallerymanager.ui.dialog

import android.app.Activity
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.minigroup.MiniGroupAlbum
import com.tencent.gallerymanager.minigroup.MiniGroupAlbumApi
import com.tencent.gallerymanager.minigroup.TextActivity
import com.tencent.gallerymanager.model.AbsImageInfo
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.ui.adapter.MiniGroupAlbumAdapter
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog
import com.tencent.gallerymanager.util.DensityUtil
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.util.ToastUtil

class MiniGroupDialog(val activity: Activity, val list: MutableList<MiniGroupAlbum>,
                      val absImageInfos: ArrayList<AbsImageInfo>) : BaseDialog(activity),
        View.OnClickListener {

    private val mAlbumList: RecyclerView
    private val mAdapter : MiniGroupAlbumAdapter
    /**
     * Passed to shareImages; starts false and flips on each tap of the origin icon or its label.
     */
    private var isOrigin = false

    init {
        mWindow.setContentView(R.layout.dialog_mini_group_share)
        val attributes = mWindow.attributes
        attributes.gravity = Gravity.BOTTOM
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        mWindow.attributes = attributes


        mAdapter = MiniGroupAlbumAdapter(list,object : MiniGroupAlbumAdapter.OnAlbumClickListener {
            override fun onAlbumClick(albumId: String) {
                // an empty id is the "create new album" entry
                if (albumId.isEmpty()) {
                    TextActivity.start(activity,activity.getString(R.string.album_create_new),"")
                    ReportFacade.report(83564)
                }else {
                    checkNetAndShare(albumId)
                    ReportFacade.report(83566)
                }
            }
        })

        mAlbumList = mWindow.findViewById(R.id.rv_mini_group_list)
        // Horizontal and not reversed, so adapter position 0 is the leftmost item, which the
        // offsets below rely on.
        mAlbumList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mAlbumList.addItemDecoration(ItemOffsetDecoration())
        mAlbumList.adapter = mAdapter

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(R.id.iv_mp_origin).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_mp_origin).setOnClickListener(this)
    }

    class ItemOffsetDecoration : RecyclerView.ItemDecoration() {

        /**
         * Gives a 20dp margin at both ends and 10dp between items. With three items, position 0
         * gets left 20, position 1 gets left 10, and position 2 gets left 10 and right 20. With
         * one item, only the first branch runs, so it gets no right margin.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val space20 = DensityUtil.dpToPx(20f)
            val space10 = DensityUtil.dpToPx(10f)
            if (parent.getChildAdapterPosition(view) == 0) {
                // first
                outRect.left = space20
            } else if (parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1) {
                // last
                outRect.left = space10
                outRect.right = space20
            } else {
                outRect.left = space10
            }
        }
    }

    private fun checkNetAndShare(albumId: String) {
        // Without a network the dialog stays open, so the user can retry.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            ToastUtil.showRes(R.string.no_network, ToastUtil.TipType.TYPE_ORANGE)
            return
        }

        // The upload dialog is shown before shareImages starts; this dialog is dismissed
        // afterwards.
        var dialog = MiniGroupUploadDialog(activity)
        dialog.show()
        dialog.shareImages(absImageInfos,albumId,isOrigin)

        dismiss()
    }


    companion object {
        @JvmStatic
        fun show(activity: Activity, list: MutableList<MiniGroupAlbum>, absImageInfos: ArrayList<AbsImageInfo>): MiniGroupDialog {
            val dialog = MiniGroupDialog(activity,list,absImageInfos)
            dialog.show()
            return dialog
        }
    }

    fun createAlbum(text: String) {
        // Empty names are ignored and no request is sent.
        if (text.isEmpty()) return

        MiniGroupAlbumApi.createAlbum(text,"",object: MiniGroupAlbumApi.CreateAlbumCallback {
            override fun onResult(album: MiniGroupAlbum?) {
                if (null == album) {
                    // The callback may arrive off the main thread, so the toast is posted to the
                    // UI thread.
                    activity?.runOnUiThread(object : Runnable{
                        override fun run() {
                            ToastUtil.showText(activity?.getString(R.string.album_create_error),1)
                        }
                    })
                }else {
                    ReportFacade.report(83565)
                    // Index 1 keeps whatever sits at index 0 in front.
                    list?.add(1,album)
                    activity?.runOnUiThread(object : Runnable{
                        override fun run() {
                            mAdapter.notifyDataSetChanged()
                        }
                    })
                }
            }

        })
    }

    override fun onClick(v: View?) {
        // The icon and its label share one toggle, so either of them flips the same flag.
        if (v?.id == R.id.iv_mp_origin || v?.id == R.id.tv_mp_origin) {
            isOrigin = !isOrigin
            if (isOrigin) {
                findViewById<ImageView>(R.id.iv_mp_origin).setImageResource(R.mipmap.icon_blue_enable)
                ReportFacade.report(83610)
            }else {
                findViewById<ImageView>(R.id.iv_mp_origin).setImageResource(R.mipmap.icon_gray_diable)
            }
        }
    }
}
