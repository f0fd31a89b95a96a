/*
 * Mutable holder for a team's account id, team id, name, and total and used space, which can be
 * passed through an Android Parcel. writeToParcel writes the five fields in a fixed order. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two must
 * always change together.
 */
package com.tencent.gallerymanager.business.galsavia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TeamInfoBean implements Parcelable {
    public String accountId;
    public String teamId;
    public String teamName;
    public long totalSpace;
    public long usedSpace;

    @Override
    public String toString() {
        return "TeamInfoBean{" +
                "accountId='" + accountId + '\'' +
                ", teamId='" + teamId + '\'' +
                ", teamName='" + teamName + '\'' +
                ", totalSpace=" + totalSpace +
                ", usedSpace=" + usedSpace +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TeamInfoBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountId);
        dest.writeString(this.teamId);
        dest.writeString(this.teamName);
        dest.writeLong(this.totalSpace);
        dest.writeLong(this.usedSpace);
    }

    /**
     * Reads the three strings and then the two longs exactly as writeToParcel wrote them;
     * reordering either side would shift values into the wrong fields.
     */
    protected TeamInfoBean(Parcel in) {
        this.accountId = in.readString();
        this.teamId = in.readString();
        this.teamName = in.readString();
        this.totalSpace = in.readLong();
        this.usedSpace = in.readLong();
    }

    public static final Creator<TeamInfoBean> CREATOR = new Creator<TeamInfoBean>() {
        @Override
        public TeamInfoBean createFromParcel(Parcel source) {
            return new TeamInfoBean(source);
        }

        @Override
        public TeamInfoBean[] newArray(int size) {
            return new TeamInfoBean[size];
        }
    };
}
