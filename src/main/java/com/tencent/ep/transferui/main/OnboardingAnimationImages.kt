/*
 * Supplies Lottie with bitmaps decoded from base64 data URIs embedded in the animation JSON, and
 * returns null for anything else. Once release is called, every later request returns null.
 */
package com.tencent.ep.transferui.main

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieImageAsset
import com.tencent.ep.transfer.log.TransferLog

/**
 * Onboarding 动画资源解码器。
 *
 * 只解析 Lottie JSON 内自带的 data:image，不读取任何外链图片文件。
 */
class OnboardingAnimationImages : ImageAssetDelegate {

    companion object {
        private const val TAG = "OnboardingAnimationImages"
    }

    private var released = false

    override fun fetchBitmap(asset: LottieImageAsset): Bitmap? {
        if (released) return null
        val encoded = asset.fileName
        val comma = encoded.indexOf(',')
        // The name must start with "data:image/" and contain a comma, and the header before the
        // comma must mention ";base64". Only the text after the first comma is decoded.
        if (!encoded.startsWith("data:image/") || comma < 0) return null
        if (!encoded.substring(0, comma).contains(";base64")) return null
        return try {
            val bytes = Base64.decode(encoded.substring(comma + 1), Base64.DEFAULT)
            // inScaled false keeps the image's pixel size on any screen density. Undecodable bytes
            // make decodeByteArray return null.
            BitmapFactory.Options().let { options ->
                options.inScaled = false
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            }
        } catch (e: IllegalArgumentException) {
            TransferLog.e(TAG, "Invalid embedded onboarding image: ${asset.id}", e)
            null
        }
    }

    fun release() {
        released = true
    }
}
