/*
 * Immutable value for one member's entry in a shared space: a colour int, the used amount, the
 * uin, a text, a url, a master flag and a status code. Equality and hashing cover all seven
 * fields, and the two strings may be null. Two instances built from the same values are therefore
 * interchangeable in lists and hash-based collections.
 */
package com.tencent.gallerymanager.ui.main.sharespace;

import androidx.annotation.ColorInt;

import java.util.Objects;

public final class MemberSpaceItemInfo {
    private final int color;
    private final long used;
    private final long uin;
    private final String text;
    private final String url;
    private final boolean isMaster;
    private final int status;

    public final int getColor() {
        return this.color;
    }

    public final long getUsed() {
        return this.used;
    }

    public final long getUin() {
        return this.uin;
    }

    public final String getText() {
        return this.text;
    }

    public final String getUrl() {
        return this.url;
    }

    public final int getStatus() {
        return status;
    }

    public final boolean isMaster() {
        return this.isMaster;
    }

    public MemberSpaceItemInfo(@ColorInt int color, long used, long uin, String text, String url, boolean isMaster, int status) {
        super();
        this.color = color;
        this.used = used;
        this.uin = uin;
        this.text = text;
        this.url = url;
        this.isMaster = isMaster;
        this.status = status;
    }
    /**
     * The four status predicates test against 0 to 3. Any other status value makes all four false.
     */
    public final boolean isStatusZero() {
        return this.status == 0;
    }


    public final boolean isStatusOne() {
        return this.status == 1;
    }


    public final boolean isStatusTwo() {
        return this.status == 2;
    }


    public final boolean isStatusThree() {
        return this.status == 3;
    }

    /**
     * Ignores the receiver's fields and builds a fresh instance from the arguments alone.
     */
    public final MemberSpaceItemInfo copy(@ColorInt int color, long used, long uin, String text, String url, boolean isMaster, int status) {
        return new MemberSpaceItemInfo(color, used, uin, text, url, isMaster, status);
    }

    @Override
    public boolean equals(Object o) {
        // An identical reference returns true at once. Otherwise every field must match, and the
        // strings are compared null-safely through Objects.equals.
        if (this != o) {
            if (o instanceof MemberSpaceItemInfo) {
                MemberSpaceItemInfo other = (MemberSpaceItemInfo) o;
                if (this.color == other.color && this.used == other.used && this.uin == other.uin
                        && Objects.equals(this.text, other.text) && Objects.equals(this.url, other.url)
                        && this.isMaster == other.isMaster && this.status == other.status) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.color;
        // Long fields are folded to an int by xoring the high and low 32 bits. Example: used =
        // 2^32 + 5 gives (2^32 + 5) ^ 1, which truncates to 4.
        result = 31 * result + (int) (this.used ^ (this.used >>> 32));
        result = 31 * result + (int) (this.uin ^ (this.uin >>> 32));
        // A null text or url contributes 0, which matches the null-safe comparison in equals.
        result = 31 * result + (this.text != null ? this.text.hashCode() : 0);
        result = 31 * result + (this.url != null ? this.url.hashCode() : 0);
        result = 31 * result + (this.isMaster ? 1 : 0);
        result = 31 * result + this.status;
        return result;
    }

    @Override
    public String toString() {
        return "MemberSpaceItemInfo(color=" + this.color + ", used=" + this.used + ", uin=" + this.uin + ", text="
                + this.text + ", url=" + this.url + ", isMaster=" + this.isMaster + ", status=" + this.status + ")";
    }

}
