/*
 * Mutable holder for one team album's fields. Strings default to empty, numbers to zero, and the
 * DownloadInfo and SignInfo references to null. toString prints every field in declaration order.
 */
package com.tencent.gallerymanager.business.galsavia.bean;

import GalsaVia.DownloadInfo;
import GalsaVia.SignInfo;

public class TeamAlbumInfoBean {

    public String teamId = "";
    public int albumId = 0;
    public String name = "";
    public long createDate = 0;
    public long modifyDate = 0;
    public DownloadInfo coverPic = null;
    public int photoNum = 0;
    public long albumSpace = 0;
    public SignInfo signInfo = null;

    @Override
    public String toString() {
        // A null coverPic or signInfo prints as the text null, because string concatenation turns
        // null references into that text.
        return "TeamAlbumInfoBean{" +
                "teamId='" + teamId + '\'' +
                ", albumId=" + albumId +
                ", name='" + name + '\'' +
                ", createDate=" + createDate +
                ", modifyDate=" + modifyDate +
                ", coverPic=" + coverPic +
                ", photoNum=" + photoNum +
                ", albumSpace=" + albumSpace +
                ", signInfo=" + signInfo +
                '}';
    }
}
