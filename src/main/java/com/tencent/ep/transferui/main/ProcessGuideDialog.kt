package com.tencent.ep.transferui.main

import android.app.AlertDialog
import android.content.Context

/**
 * 首次使用的流程引导弹窗：说明“电脑端打开助手 → 手机扫码 → 开始传输”，
 * 「立即尝试」进入扫码，「查看帮助」打开二维码帮助说明。
 */
internal class ProcessGuideDialog(
    private val context: Context,
    private val onTry: () -> Unit,
    private val onHelp: () -> Unit,
) {
    fun show() {
        AlertDialog.Builder(context)
            .setTitle("如何备份到电脑")
            .setMessage("1. 在电脑上打开传输助手\n2. 用手机扫描电脑上的二维码\n3. 选择备份范围，开始传输")
            .setPositiveButton("立即尝试") { dialog, _ ->
                dialog.dismiss()
                onTry()
            }
            .setNeutralButton("查看帮助") { dialog, _ ->
                dialog.dismiss()
                onHelp()
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
