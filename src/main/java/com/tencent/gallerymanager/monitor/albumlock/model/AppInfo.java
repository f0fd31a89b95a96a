/*
 * Holds one installed package's details (name, label, icon, paths, version, size, system and lock
 * flags, and free-form texts) as a mutable bean that can be copied field by field and sent through
 * a Parcel. equals and hashCode depend on the package name alone, while the natural ordering is by
 * size, largest first. writeToParcel and the Parcel constructor must write and read the same
 * fields in the same order, because the Parcel carries no field names.
 */
package com.tencent.gallerymanager.monitor.albumlock.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppInfo implements Comparable, Parcelable {
    /**
     * Rebuilds an entry through the Parcel constructor. Parcelable requires this creator so that
     * entries can be passed between components.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
    public String category;
    public String description;
    public String displayName;
    public List<String> permissions;
    public String extraTextC;
    /**
     * Defaults to the empty string. equals and hashCode depend only on this value.
     */
    private String packageName = "";
    private String label = "";
    private Drawable icon;
    private String sourceDir = "";
    private String dataDir = "";
    private String versionName = "";
    private int versionCode;
    /**
     * Size of the package's source file in whole kilobytes. compareTo orders entries by this
     * value.
     */
    private long sizeKb;
    private boolean systemApp;
    private String extraTextA = "";
    private String extraTextB = "";
    private int extraInt = 0;
    private String installLocation = "";

    private boolean locked = false;
    private boolean extraFlag = false;

    public AppInfo() {
        category = "";
        locked = false;
        extraFlag = false;
        description = "";
        displayName = "";
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int compareTo(Object another) {
        AppInfo other = (AppInfo) another;
        if (sizeKb > other.sizeKb) {
            return -1;
        } else if (sizeKb == other.sizeKb) {
            return 0;
        }
        return 1;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof AppInfo) {
            AppInfo other = (AppInfo) obj;
            if (other.getPackageName() != null) {
                return this.packageName.equals(other.getPackageName());
            }
        }
        return false;
    }

    public void setSourceDir(String dir) {
        this.sourceDir = dir;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Makes a shallow copy. Strings, the icon Drawable and the permissions list are shared with
     * the source rather than duplicated, so a change to the shared list is seen through both
     * entries. A null source leaves this entry unchanged.
     */
    public void copyFrom(AppInfo other) {
        if (other == null) {
            return;
        }
        this.packageName = other.packageName;
        this.label = other.label;
        this.icon = other.icon;
        this.sourceDir = other.sourceDir;
        this.dataDir = other.dataDir;
        this.versionName = other.versionName;
        this.versionCode = other.versionCode;
        this.sizeKb = other.sizeKb;
        this.systemApp = other.systemApp;
        this.extraTextA = other.extraTextA;
        this.extraTextB = other.extraTextB;
        this.extraInt = other.extraInt;
        this.category = other.category;
        this.locked = other.locked;
        this.installLocation = other.installLocation;
        this.category = other.category;
        this.description = other.description;
        this.displayName = other.displayName;
        this.permissions = other.permissions;
        this.extraTextC = other.extraTextC;
    }

    @Override
    public int hashCode() {
        if (packageName != null) {
            return packageName.hashCode();
        }
        return 0;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLocked(boolean bLocked) {
        this.locked = bLocked;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSizeKb(long size) {
        this.sizeKb = size;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }


    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(label);
        if (icon != null) {
            try {
                BitmapDrawable bd = (BitmapDrawable) icon;
                if (bd == null || bd.getBitmap() == null) {
                    dest.writeInt(0);
                } else {
                    Bitmap bitmap = bd.getBitmap();
                    dest.writeInt(1);
                    dest.writeParcelable(bitmap, flags);
                }
            } catch (Exception e) {
                dest.writeInt(0);
            }

        } else {
            dest.writeInt(0);
        }

        // The remaining fields follow in the exact order the Parcel constructor reads them, so a
        // new field must be added at the same position in both places.
        dest.writeString(sourceDir);
        dest.writeString(dataDir);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(installLocation);
        dest.writeLong(sizeKb);
        dest.writeByte((byte) (systemApp ? 1 : 0));
        dest.writeString(extraTextA);
        dest.writeString(extraTextB);
        dest.writeInt(extraInt);
        dest.writeString(category);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (extraFlag ? 1 : 0));
        dest.writeString(description);
        dest.writeString(displayName);
        dest.writeStringList(permissions);
        dest.writeString(extraTextC);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. A string written as null comes
     * back null and replaces the empty-string default.
     */
    protected AppInfo(Parcel in) {
        packageName = in.readString();
        label = in.readString();
        // A marker of 1 means a Bitmap follows, and it is wrapped in a new BitmapDrawable.
        if (in.readInt() != 0) {
            Bitmap bitmap = in.readParcelable(getClass().getClassLoader());
            icon = new BitmapDrawable(bitmap);
        }
        sourceDir = in.readString();
        dataDir = in.readString();
        versionName = in.readString();
        versionCode = in.readInt();
        installLocation = in.readString();
        sizeKb = in.readLong();
        systemApp = in.readByte() != 0;
        extraTextA = in.readString();
        extraTextB = in.readString();
        extraInt = in.readInt();
        category = in.readString();
        locked = in.readByte() != 0;
        extraFlag = in.readByte() != 0;
        description = in.readString();
        displayName = in.readString();
        permissions = in.createStringArrayList();
        extraTextC = in.readString();
    }
}
