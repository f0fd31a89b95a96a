/*
 * Immutable in-memory record of the current account's shared space, as held by ShareSpaceManager:
 * totals, usage, remaining time, whether this account is the master, the uin, the member list and
 * the space id. Its equals decides whether ShareSpaceManager.setSpace treats an incoming value as
 * a change. A value that differs only in remaining time therefore counts as unchanged, and no
 * event is posted for it.
 */
package com.tencent.gallerymanager.ui.main.sharespace;

import BELNONOR.MemberSSInfo;

import java.util.List;
import java.util.Objects;

/**
 * 内存中保存的共享空间数据
 */
public final class ShareSpaceKeep {
    private final long total;
    private final long used;
    private final long remainTime;
    private final boolean isMaster;
    private final long uin;
    private final List<MemberSSInfo> members;
    private final String sharedSpaceId;

    public final long getTotal(){
        return this.total;
    }

    public final long getUsed() {
        return this.used;
    }

    public final long getRemainTime() {
        return this.remainTime;
    }

    public final boolean isMaster() {
        return this.isMaster;
    }

    public final long getUin() {
        return this.uin;
    }

    public final List<MemberSSInfo> getMembers() {
        return this.members;
    }

    public final String getSharedSpaceId() {
        return this.sharedSpaceId;
    }

    public ShareSpaceKeep(long total, long used, long remainTime, boolean isMaster, long uin, List<MemberSSInfo> members, String sharedSpaceId) {
        super();
        this.total = total;
        this.used = used;
        this.remainTime = remainTime;
        this.isMaster = isMaster;
        this.uin = uin;
        this.members = members;
        this.sharedSpaceId = sharedSpaceId;
    }

    /**
     * Returns a new instance built purely from the arguments.
     */
    public final ShareSpaceKeep copy(long total, long used, long remainTime, boolean isMaster, long uin, List<MemberSSInfo> members, String sharedSpaceId) {
        return new ShareSpaceKeep(total, used, remainTime, isMaster, uin, members, sharedSpaceId);
    }

    // remainTime is not part of equality
    @Override
    public boolean equals(Object o) {
        // The fields are compared in order and the method returns at the first mismatch. The
        // members and the id are compared null-safely.
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShareSpaceKeep)) {
            return false;
        }
        ShareSpaceKeep other = (ShareSpaceKeep) o;
        if (this.total != other.total) {
            return false;
        }
        if (this.used != other.used) {
            return false;
        }
        if (this.isMaster != other.isMaster) {
            return false;
        }
        if (this.uin != other.uin) {
            return false;
        }
        if (!Objects.equals(this.members, other.members)) {
            return false;
        }
        return Objects.equals(this.sharedSpaceId, other.sharedSpaceId);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals and leaves remainTime out, so equal objects hash
        // alike. Long.valueOf(x).hashCode() folds the high and low words just as the manual xor
        // does.
        return ((((Long.valueOf(this.total).hashCode() * 31 + Long.valueOf(this.used).hashCode()) * 31
                + Boolean.valueOf(this.isMaster).hashCode()) * 31 + Long.valueOf(this.uin).hashCode()) * 31
                + Objects.hashCode(this.members)) * 31 + Objects.hashCode(this.sharedSpaceId);
    }

    @Override
    public String toString() {
        // Unlike equals, toString includes remainTime, so two equal objects can print differently.
        return "ShareSpaceKeep(total=" + this.total + ", used=" + this.used + ", remainTime=" + this.remainTime
                + ", isMaster=" + this.isMaster + ", uin=" + this.uin + ", members=" + this.members
                + ", sharedSpaceId=" + this.sharedSpaceId + ")";
    }
}
