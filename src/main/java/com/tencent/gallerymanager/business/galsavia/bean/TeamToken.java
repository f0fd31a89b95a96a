/*
 * Holds a team login identity made of union id, open id, login key and team id, built either from
 * an AccountInfo or from a Parcel. writeToParcel and the Parcel constructor must keep the same
 * four-string order, and CREATOR hands parcel reading to that constructor.
 */
package com.tencent.gallerymanager.business.galsavia.bean;

import GalsaVia.AccountInfo;

import android.os.Parcel;
import android.os.Parcelable;

public class TeamToken implements Parcelable {
    public String unionId = "";
    public String openId = "";
    public String loginKey = "";
    public String teamId = "";

    @Override
    public int describeContents() {
        return 0;
    }

    public TeamToken() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unionId);
        dest.writeString(this.openId);
        dest.writeString(this.loginKey);
        dest.writeString(this.teamId);
    }

    /**
     * Copies AccountInfo's fields, mapping login_key into loginKey; a null info throws
     * NullPointerException on the first field access.
     */
    public TeamToken(AccountInfo info) {
        this.unionId = info.unionId;
        this.openId = info.openId;
        this.loginKey = info.login_key;
        this.teamId = info.teamId;
    }

    protected TeamToken(Parcel in) {
        this.unionId = in.readString();
        this.openId = in.readString();
        this.loginKey = in.readString();
        this.teamId = in.readString();
    }

    public static final Parcelable.Creator<TeamToken> CREATOR = new Parcelable.Creator<TeamToken>() {
        @Override
        public TeamToken createFromParcel(Parcel source) {
            return new TeamToken(source);
        }

        @Override
        public TeamToken[] newArray(int size) {
            return new TeamToken[size];
        }
    };
}
