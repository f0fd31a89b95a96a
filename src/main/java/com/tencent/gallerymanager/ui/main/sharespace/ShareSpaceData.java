/*
 * Immutable snapshot of a shared space: total capacity, used amount, remaining and expiry times, a
 * type code and the member entries. Equality and hashing cover every field. The member list is
 * compared through List.equals, which checks the elements in order using
 * MemberSpaceItemInfo.equals.
 */
package com.tencent.gallerymanager.ui.main.sharespace;

import java.util.List;
import java.util.Objects;

/**
 *空间数据
 */
public final class ShareSpaceData {
    // 空间总容量
    private final long total;
    // 已使用空间
    private final long used;
    // 剩余时间
    private final long remainTime;
    // 过期时间
    private final long expiredTime;
    // 空间成员
    private final List<MemberSpaceItemInfo> members;
    private final int type;

    public final long getTotal() {
        return this.total;
    }

    public final long getUsed() {
        return this.used;
    }

    public final long getRemainTime() {
        return this.remainTime;
    }

    public final long getExpiredTime() {
        return this.expiredTime;
    }

    public final List<MemberSpaceItemInfo> getMembers() {
        return this.members;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * The member list is kept by reference, as passed.
     */
    public ShareSpaceData(
            long total, long used, long remainTime, long expiredTime,
            List<MemberSpaceItemInfo> member, int type) {
        super();
        this.total = total;
        this.used = used;
        this.remainTime = remainTime;
        this.expiredTime = expiredTime;
        this.members = member;
        this.type = type;
    }

    /**
     * Builds a new instance only from the arguments; nothing is taken from the receiver.
     */
    public final ShareSpaceData copy(long total, long used, long remainTime, long expiredTime,
            List<MemberSpaceItemInfo> member, int type) {
        return new ShareSpaceData(total, used, remainTime, expiredTime, member, type);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ShareSpaceData) {
                ShareSpaceData other = (ShareSpaceData) o;
                // Two snapshots are equal only if all six fields match. Example: the same members
                // in a different order make them unequal.
                if (this.total == other.total && this.used == other.used && this.remainTime == other.remainTime
                        && this.expiredTime == other.expiredTime && Objects.equals(this.members, other.members)
                        && this.type == other.type) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by xoring its high and low words. The list's hash is used,
        // or 0 when the list is null.
        int result = (int) (this.total ^ (this.total >>> 32));
        result = 31 * result + (int) (this.used ^ (this.used >>> 32));
        result = 31 * result + (int) (this.remainTime ^ (this.remainTime >>> 32));
        result = 31 * result + (int) (this.expiredTime ^ (this.expiredTime >>> 32));
        result = 31 * result + (this.members != null ? this.members.hashCode() : 0);
        result = 31 * result + this.type;
        return result;
    }

    @Override
    public String toString() {
        // The list is printed under the label "member", the constructor's parameter name, and each
        // element appears through its own toString.
        return "ShareSpaceData(total=" + this.total + ", used=" + this.used + ", remainTime=" + this.remainTime
                + ", expiredTime=" + this.expiredTime + ", member=" + this.members + ", type=" + this.type + ")";
    }

}
