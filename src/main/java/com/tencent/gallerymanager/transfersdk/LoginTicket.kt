package com.tencent.gallerymanager.transfersdk

/**
 * 宿主提供的当前账号登录票据
 */
class LoginTicket(val value: String)
