/*
 * Process-wide holder for the current shared space. setSpace replaces a single static
 * ShareSpaceKeep, and static getters read it, with fallback values when nothing is held. setSpace
 * posts a ShareAlbumEvent whose first argument reports the outcome. It is 1 when a new or
 * different space is stored, 0 when an existing space is cleared, and -1 when null arrives and no
 * space was held.
 */
package com.tencent.gallerymanager.ui.main.sharespace;

import BELNONOR.MemberSSInfo;

import com.tencent.gallerymanager.event2.ShareAlbumEvent;

import kotlin.collections.CollectionsKt;

import java.util.List;

/**
 * 共享空间存储管理
 */
public final class ShareSpaceManager {
    private static ShareSpaceKeep space = null;
    public static final ShareSpaceManager INSTANCE = new ShareSpaceManager();

    private ShareSpaceManager() {

    }


    public static final boolean hasSpace() {
        return space != null;
    }

    public final ShareSpaceKeep getSpace() {
        return space;
    }

    /**
     *  将共享空间保持在内存中
     *  如果空间发生变化，则发送通知
     */
    public final void setSpace(ShareSpaceKeep _space) {

        if(_space != null){ //有新空间
            ShareSpaceKeep oldSpace = space;
            // Because && binds tighter than ||, this reads as "no old space, or an old space that
            // is not equal". An equal space, for example one differing only in remainTime, is not
            // stored and posts nothing.
            if(oldSpace != null && !oldSpace.equals(_space) || oldSpace == null){ //新空间与之前空间不一致，更新历史数据
                space = _space;
                ShareAlbumEvent.postShareAlbum(1, 0);
            }

        }else{ //如果没有共享空间
            if(space != null){ //如果有历史共享空间数据，则更新内存数据，并发通知
                space = null;
                ShareAlbumEvent.postShareAlbum(0, 0);
            }else{ //如果之前也没有共享空间，则不做任何更新，并发通知
                ShareAlbumEvent.postShareAlbum(-1, 0);
            }
        }
    }

    /**
     *  获取成员列表信息
     *  如果无空间，则返回空
     */
    public static final List<MemberSSInfo> getMembers() {
        // With no space an empty list is returned instead of null, so callers can iterate without
        // checking.
        return space != null ? space.getMembers() : CollectionsKt.emptyList();
    }

    public static final long getUsed() {
        return space != null ? space.getUsed() : 0L;
    }

    /**
     * 获取空间UIN
     */
    public static final long getUin() {
        // -1 stands for no space here, unlike getUsed, which falls back to 0.
        return space != null ? space.getUin() : -1L;
    }

    /**
     * 获取空间ID
     */
    public static final String getSharedSpaceId() {
        String result;
        // A stored space whose id is null also yields the empty string.
        if (space != null) {
            String id = space.getSharedSpaceId();
            if (id != null) {
                result = id;
                return result;
            }
        }

        result = "";
        return result;
    }

    /**
     * 如果当前账号是空间的主人
     */
    public static final boolean isMaster() {
        return space != null ? space.isMaster() : false;
    }
}
