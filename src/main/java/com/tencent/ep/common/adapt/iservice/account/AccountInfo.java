package com.tencent.ep.common.adapt.iservice.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bound login (QQ or WeChat) of a {@link MainAccountInfo}.
 */
public class AccountInfo implements Parcelable {

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    public String accountId;
    public String accountToken;
    public String nickName;
    public String unionId;

    public AccountInfo() {
    }

    protected AccountInfo(Parcel in) {
        accountId = in.readString();
        accountToken = in.readString();
        nickName = in.readString();
        unionId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeString(accountToken);
        dest.writeString(nickName);
        dest.writeString(unionId);
    }
}
