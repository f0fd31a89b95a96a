/*
 * Sends one debug log file to a fixed upload address. upload2 reads the file and wraps its bytes
 * in a PostPackage whose PostComm header carries fixed product numbers, the logged-in account and
 * the device guid. It then serializes the package, TEA-encrypts the result with a constant key and
 * posts it through a PacketRequest. It returns true only when the HTTP response is successful, and
 * false for an unreadable or empty file or for any exception.
 */
package colorlog.upload

import BELNONOR.PostComm
import BELNONOR.PostPackage
import app.storage.TeaCrypto
import com.tencent.gallerymanager.net.device.AccountProvider
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.util.FileUtils
import common.foundation.network.config.CommonConfig
import common.foundation.network.http.HttpClient
import common.foundation.network.http.request.PacketRequest
import java.io.File

class LogUploader {

    companion object {

        /**
         * tea加密的key
         */
        private const val encryptKey = "TEA_KEY_PLACEHOLDER"

        private const val uploadUrl = "https://log-upload.example"

    }

    /**
     * 构造要上传的包体
     */
    private fun buildPostPackage(file: File): PostPackage? {

        val fileBytes = FileUtils.readFileBytes(file)
        // A null or zero-length read ends the upload here, so upload2 returns false without any
        // network call.
        if (fileBytes == null || fileBytes.isEmpty()) {
            return null
        }

        val postComm = PostComm()
        // 调试日志
        postComm.productId = 30
        postComm.product = 36
        postComm.imei = ""
        postComm.account = AccountInfoManager.getInstance().loginAccount
        postComm.guid = AccountProvider.getGuid()
        postComm.ext = ""

        val postPackage = PostPackage()
        postPackage.comm = postComm
        postPackage.data = fileBytes

        return postPackage
    }

    /**
     * 上传字节数组
     * @param content 字节数组内容
     */
    private fun uploadBytes(content: ByteArray): Boolean {
        try {
            // The cast sits inside the try, so a request that is not a PacketRequest also ends as
            // false instead of throwing.
            val httpRequest = HttpClient.newRequest().apply { setUrl(uploadUrl) } as PacketRequest
            httpRequest.config = CommonConfig.getConfig()
            httpRequest.setBody(content)
            val response = httpRequest.build().execute()
            return response.isSuccessful
        } catch (e: Exception) {
            return false
        }
    }


    fun upload2(file: File): Boolean {
        val postPackage = buildPostPackage(file) ?: return false

        val bytes = postPackage.toByteArray()

        val encryptContent = TeaCrypto.encryptWithKey(bytes, encryptKey.toByteArray())

        return uploadBytes(encryptContent)
    }
}
