package com.tencent.gallerymanager.event;

/**
 * 备份状态变化：0 开始，1 一张照片上传完成，2 全部完成，3 失败，4 非 wifi 暂停，5 无网络，6 云空间已满，7 账号异常，
 * 8 开始上传（计数从 0 起），附带本轮已上传数和总数。
 */
public class BackupEvent {
    public final int type;
    public int uploadCount;
    public int totalCount;

    public BackupEvent(int type) {
        this.type = type;
    }
}
