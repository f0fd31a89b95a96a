/*
 * Parcelable payload for a software update push, holding text content, version bounds, download
 * and patch URLs, an MD5 string, flags and nested parcelable objects for patch, product version,
 * silent download, tips and timing. The superclass writes and reads its part first. writeToParcel
 * and the Parcel constructor must keep exactly the same field order, or every later value is read
 * into the wrong field.
 */
package com.tencent.gallerymanager.galrodor.business.softupdate;

import MConch.TimeCtrl;
import MConch.TipsInfo;

import BELNONOR.Patch;
import BELNONOR.ProductVer;
import BELNONOR.SilentDownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.update.PushNotifyBase;

public class SoftUpdateGalroDor extends PushNotifyBase {

    /**
     * Used by Android to rebuild instances from a Parcel through the protected constructor.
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
    /**
     * These defaults hold only for the no-arg constructor; the Parcel constructor replaces each
     * field with what was read.
     */
    public String content = "";
    public int versionCode = 0;
    public ProductVer productVersion = null;
    public int minVersion = 0;
    public int maxVersion = 0;
    public String downloadUrl = "";
    public String fileMd5 = "";
    public Patch patch = null;
    public String patchUrl = "";
    public boolean enabled = true;
    public int priority;
    public SilentDownload silentDownload = null;
    public TipsInfo tipsInfo = null;
    public TimeCtrl timeCtrl = null;

    public SoftUpdateGalroDor() {
    }

    protected SoftUpdateGalroDor(Parcel in) {
        super(in);
        this.content = in.readString();
        this.versionCode = in.readInt();
        this.productVersion = in.readParcelable(ProductVer.class.getClassLoader());
        this.minVersion = in.readInt();
        this.maxVersion = in.readInt();
        this.downloadUrl = in.readString();
        this.fileMd5 = in.readString();
        this.patch = in.readParcelable(Patch.class.getClassLoader());
        this.patchUrl = in.readString();
        // Parcel has no boolean write here, so enabled is carried as a byte: 1 for true, 0 for
        // false.
        this.enabled = in.readByte() != 0;
        this.silentDownload = in.readParcelable(SilentDownload.class.getClassLoader());
        this.tipsInfo = in.readParcelable(TipsInfo.class.getClassLoader());
        this.timeCtrl = in.readParcelable(TimeCtrl.class.getClassLoader());
        // Priority is read last because writeToParcel writes it last, even though it is declared
        // earlier.
        this.priority = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.content);
        dest.writeInt(this.versionCode);
        // Nested objects are written with flags 0 and read back with their own class loader in the
        // constructor.
        dest.writeParcelable(this.productVersion, 0);
        dest.writeInt(this.minVersion);
        dest.writeInt(this.maxVersion);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.fileMd5);
        dest.writeParcelable(this.patch, 0);
        dest.writeString(this.patchUrl);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.silentDownload, 0);
        dest.writeParcelable(this.tipsInfo, 0);
        dest.writeParcelable(this.timeCtrl, 0);
        dest.writeInt(this.priority);
    }
}
