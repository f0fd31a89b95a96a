package com.tencent.ep.common.adapt.iservice.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The host's logged-in account as the VIP modules see it: the main account id and uin, and the
 * QQ and WeChat logins bound to it (null when not bound).
 */
public class MainAccountInfo implements Parcelable {

    public static final Creator<MainAccountInfo> CREATOR = new Creator<MainAccountInfo>() {
        @Override
        public MainAccountInfo createFromParcel(Parcel in) {
            return new MainAccountInfo(in);
        }

        @Override
        public MainAccountInfo[] newArray(int size) {
            return new MainAccountInfo[size];
        }
    };

    public long uin;
    public String accountId;
    public String openId;
    public String nickName;
    public AccountInfo qqAccount;
    public AccountInfo wxAccount;

    public MainAccountInfo() {
    }

    protected MainAccountInfo(Parcel in) {
        uin = in.readLong();
        accountId = in.readString();
        openId = in.readString();
        nickName = in.readString();
        qqAccount = in.readParcelable(AccountInfo.class.getClassLoader());
        wxAccount = in.readParcelable(AccountInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uin);
        dest.writeString(accountId);
        dest.writeString(openId);
        dest.writeString(nickName);
        dest.writeParcelable(qqAccount, flags);
        dest.writeParcelable(wxAccount, flags);
    }
}
