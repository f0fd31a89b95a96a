package com.tencent.gallerymanager.scan.pclogin

/**
 * 扫码登录确认请求的结果：[LoginSuccess] 为服务器已受理，[LoginFailure] 为请求失败（返回码与原因）。
 */
sealed class LoginResult {

    object LoginSuccess : LoginResult()

    class LoginFailure(val code: Int, val reason: String) : LoginResult()
}
