/*
 * Mutable holder for one team member's union id, team id, nickname, avatar URL, numeric role and
 * the two flags cloudAlbum and shareItem. Strings default to null, role to zero and the flags to
 * false; toString prints each field.
 */
package com.tencent.gallerymanager.business.galsavia.bean;

public class TeamMemberInfoBean {

    public String unionId;
    public String teamId;
    public String nickname;
    public String avatarUrl;
    public int role = 0;

    public boolean cloudAlbum = false;
    public boolean shareItem = false;

    @Override
    public String toString() {
        return "TeamMemberInfoBean{" +
                "unionId='" + unionId + '\'' +
                ", teamId='" + teamId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", role=" + role +
                ", cloudAlbum = " + cloudAlbum +
                ", shareItem = " + shareItem +
                '}';
    }
}
