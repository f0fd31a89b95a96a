/*
 * Reports a lost connection either as a tip through TransmitTipsManager or as a modal dialog, and
 * handleNetworkState picks which one from its failType. The dialog checks connectivity again when
 * its button is clicked and when it is dismissed, and posts a tip if the device is still offline.
 * sendNoNetworkTip picks the tip type by comparing the text with two string resources, so callers
 * must pass one of those exact strings.
 */
package com.tencent.gallerymanager.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.TextButtonDialog;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;

// 网络检测对话框
public class NetworkDialogs {

    public static void showNoNetworkDialog(Activity activity) {
        // This text matches the second branch of sendNoNetworkTip, so tips posted from this dialog
        // use type 22.
        final String NO_NETWORK_TIP = GalleryActionUtils.getStringRes(R.string.no_network_go_to_check); //顶部标签提示文本
        String nextTime = GalleryActionUtils.getStringRes(R.string.album_storage_full_add);
        final String negativeBtn = nextTime;//取消按钮
        DialogManager.DialogBuilder d = new DialogManager.DialogBuilder(activity, activity.getClass());
        d.setTitle(GalleryActionUtils.getStringRes(R.string.no_network_connect));
        d.setMessage(GalleryActionUtils.getStringRes(R.string.check_network_set));
        d.setNegativeButton(negativeBtn, null);

        // The builder's result is cast, so the dialog created for this id must be a
        // TextButtonDialog.
        TextButtonDialog dialog = (TextButtonDialog) d.createDialog(52);
        dialog.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            if (!NetworkUtils.isNetConnected(activity)) {
                sendNoNetworkTip(NO_NETWORK_TIP);
            }
             DialogManager.dismissDialog(activity.getClass());
         }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!NetworkUtils.isNetConnected(activity)) {
                    sendNoNetworkTip(NO_NETWORK_TIP);
                }
            }
        });
        dialog.show();
    }

    public static void sendNoNetworkTip(String tip) {
        // A no_network text is replaced by the go_to_check text and posted as type 21. Text that
        // matches neither resource posts nothing.
        if (GalleryActionUtils.getStringRes(R.string.no_network).equals(tip)) {
            final String NO_NETWORK_TIP = GalleryActionUtils.getStringRes(R.string.no_network_go_to_check); //顶部标签提示文本
            TransmitTipsManager.getInstance().addTaskWithInfo(67108864L, 21, 268, 0, NO_NETWORK_TIP);

        } else if (GalleryActionUtils.getStringRes(R.string.no_network_go_to_check).equals(tip)) {
            //顶部标签提示文本
            TransmitTipsManager.getInstance().addTaskWithInfo(134217728L, 22, 12, 0, tip);

        }
    }

    public static void handleNetworkState(Activity activity, int failType) {
        if (!NetworkUtils.isNetConnected(activity)) {
            String tip = GalleryActionUtils.getStringRes(R.string.no_network);
            // Only failType values 1 and 2 act while offline; any other value does nothing.
            if (failType == 1) {
                sendNoNetworkTip(tip);
            } else if (failType == 2) {
                showNoNetworkDialog(activity);
            }
        } else {
            // Once connected, both tip types are cleared whatever failType was.
            TransmitTipsManager.getInstance().removeTasksByType(21);
            TransmitTipsManager.getInstance().removeTasksByType(22);
        }
    }


}
