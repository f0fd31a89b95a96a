package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.managermember

/**
 * One row of the member list: the member's uin, avatar url and nickname, and whether the member
 * owns the album.
 */
data class MemberItem(
    val uin: Long,
    val userImg: String?,
    val name: String,
    val isOwner: Boolean
)
