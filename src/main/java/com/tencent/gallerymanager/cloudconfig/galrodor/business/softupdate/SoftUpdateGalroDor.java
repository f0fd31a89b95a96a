/*
 * Parcelable command carrying soft-update details: download url, version, build number, package
 * size, silent-download settings, tips and time control. writeToParcel writes the parent's fields
 * first and then each field in turn. The Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate;

import MConch.TimeCtrl;
import MConch.TipsInfo;

import BELNONOR.Patch;
import BELNONOR.ProductVer;
import BELNONOR.SilentDownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.business.update.PushNotifyBase;

public class SoftUpdateGalroDor extends PushNotifyBase {

    public String url = "";
    public int urlType = 0;
    public ProductVer version = null;
    public int buildNo = 0;
    public int pkgSize = 0;
    public String feature = "";
    public String market = "";
    public Patch patch = null;
    public String note = "";
    /**
     * Defaults to true for a new object. buildCmd overwrites it from the server info.
     */
    public boolean silentDownloadEnabled = true;
    public SilentDownload silentDownload = null;
    public TipsInfo tips = null;
    public TimeCtrl timeCtrl = null;
    /**
     * Copied from tips.askType by SoftUpdateChecker, and 0 when tips is absent.
     */
    public int askType;

    public SoftUpdateGalroDor() {
        super();
    }
    /**
     * Reads must match writeToParcel field for field and in the same order, starting with the
     * parent's part. Adding a field means changing both methods.
     */
    protected SoftUpdateGalroDor(Parcel in) {
        super(in);
        url = in.readString();
        urlType = in.readInt();
        // Each nested object is read with its own class's loader so the Parcel can find that
        // class. A null written by writeParcelable comes back as null.
        version = in.readParcelable(ProductVer.class.getClassLoader());
        buildNo = in.readInt();
        pkgSize = in.readInt();
        feature = in.readString();
        market = in.readString();
        patch = in.readParcelable(Patch.class.getClassLoader());
        note = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        silentDownloadEnabled = in.readByte() != 0;
        silentDownload = in.readParcelable(SilentDownload.class.getClassLoader());
        tips = in.readParcelable(TipsInfo.class.getClassLoader());
        timeCtrl = in.readParcelable(TimeCtrl.class.getClassLoader());
        askType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeInt(urlType);
        dest.writeParcelable(version, 0);
        dest.writeInt(buildNo);
        dest.writeInt(pkgSize);
        dest.writeString(feature);
        dest.writeString(market);
        dest.writeParcelable(patch, 0);
        dest.writeString(note);
        dest.writeByte((byte) (silentDownloadEnabled ? 1 : 0));
        dest.writeParcelable(silentDownload, 0);
        dest.writeParcelable(tips, 0);
        dest.writeParcelable(timeCtrl, 0);
        dest.writeInt(askType);
    }

    /**
     * Android requires this static CREATOR for a Parcelable. It rebuilds objects through the
     * protected constructor.
     */
    public static final Parcelable.Creator<SoftUpdateGalroDor> CREATOR = new Parcelable.Creator<SoftUpdateGalroDor>() {
        @Override
        public SoftUpdateGalroDor createFromParcel(Parcel in) {
            return new SoftUpdateGalroDor(in);
        }

        @Override
        public SoftUpdateGalroDor[] newArray(int size) {
            return new SoftUpdateGalroDor[size];
        }
    };
}
