package com.tencent.gallerymanager.transmitcore.slice;

import BELVELIA.AgentInfo;

/**
 * String fields default to "" rather than null. agentInfo and extraData start as null.
 */
public class SliceInfo {
    // 分片类型
    public SliceType type = SliceType.SLICE;

    // 指令返回码
    public int pkgRet = 0;

    // cos文件名
    public String fileName = "";

    // 文件路径
    public String filePath = "";

    // 文件的sha值
    public String sha = "";

    // 片在文件中的位置
    public long packetPos = 0;

    // 片大小
    public int packetSize = 0;

    // 加密密钥
    public String encryptKey = "";

    // 加密数据长度
    public int encryptLen = 0;

//       额外数据
    public byte[] extraData;

//    文件总大小
    public long fileSize;

//  是否压缩过
    public boolean isCompressed;

    // uploadId
    public String uploadId = "";

    // 校验和
    public String checksum = "";

    // 代理信息
    public AgentInfo agentInfo;

    public SliceInfo() {

    }

    /**
     * Prints only some fields. type, extraData, fileSize, isCompressed, uploadId, checksum and
     * agentInfo are left out.
     */
    @Override
    public String toString() {
        return "SliceInfo{" +
                "pkgRet=" + pkgRet +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", sha='" + sha + '\'' +
                ", packetPos=" + packetPos +
                ", packetSize=" + packetSize +
                ", encryptKey='" + encryptKey + '\'' +
                ", encryptLen=" + encryptLen +
                '}';
    }
}
