/*
 * Pairs a team's info with a member's info and a checked flag, which starts false.
 */
package com.tencent.gallerymanager.business.galsavia.bean;

public class TeamInfoHolder {
    public boolean checked = false;
    public TeamMemberInfoBean memberInfo;
    public TeamInfoBean teamInfo;
}
