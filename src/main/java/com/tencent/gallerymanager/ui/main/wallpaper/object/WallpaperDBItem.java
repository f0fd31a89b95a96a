/*
 * Holds one wallpaper entry: its source URL or path, a thumbnail path, a nanoTime stamp used as
 * its id, an orientation value, two 3x3 matrices kept as text, and metadata for online items.
 * Static factories build entries from AbsImageInfo and turn them back into WallpaperImageInfo. The
 * matrix getters and setters convert between android.graphics.Matrix and a comma-separated string
 * of nine floats. The Parcelable code writes and reads the fields in one fixed order.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.object;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.storage.FileUtil;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.WallpaperImageInfo;

import java.util.ArrayList;
import java.util.List;

public class WallpaperDBItem implements Parcelable {
    public int sourceId;
    public String imageUrl;
    public String thumbnailPath;
    /**
     * fromImageInfo fills this from System.nanoTime(), which has an arbitrary origin and is only
     * comparable within one process run; toWallpaperImageInfo passes it on as wallpaperId.
     */
    public long timestamp;
    /**
     * Set from AbsImageInfo.orientation.
     */
    public int imageType;
    public float ratio;
    /**
     * Nine floats in Matrix.getValues order joined by commas, e.g. identity is
     * "1.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,1.0".
     */
    public String displayMatrixValues;
    public String cropMatrixValues;
    public String author;
    public boolean isOnline = false;
    public int width;
    public int height;

    public WallpaperDBItem() {
    }

    /**
     * A null input gives null, while an empty list gives an empty list; only path and orientation
     * are copied, so timestamp stays 0 here.
     */
    public static List<WallpaperDBItem> fromImageInfos(List<AbsImageInfo> imageInfos) {
        List<WallpaperDBItem> wallpaperDBItems = new ArrayList<>();
        if (imageInfos != null) {
            for (AbsImageInfo info : imageInfos) {
                WallpaperDBItem dbItem = new WallpaperDBItem();
                dbItem.imageUrl = info.path;
                dbItem.imageType = info.orientation;
                wallpaperDBItems.add(dbItem);
            }
            return wallpaperDBItems;
        }
        return null;
    }

    public static WallpaperDBItem fromImageInfo(AbsImageInfo info) {
        if (info != null) {
            WallpaperDBItem dbItem = new WallpaperDBItem();
            dbItem.imageUrl = info.path;
            dbItem.timestamp = System.nanoTime();
            dbItem.imageType = info.orientation;
            return dbItem;
        }
        return null;
    }

    /**
     * dbItem must not be null; the resulting path comes from thumbnailPath, not from imageUrl.
     */
    public static WallpaperImageInfo toWallpaperImageInfo(WallpaperDBItem dbItem) {
        WallpaperImageInfo info = new WallpaperImageInfo();
        info.path = dbItem.thumbnailPath;
        info.orientation = dbItem.imageType;
        info.wallpaperId = dbItem.timestamp;
        return info;
    }

    public Matrix getDisplayMatrix() {
        // A null or empty string yields null; otherwise at least nine numeric parts are needed, or
        // the loop throws ArrayIndexOutOfBoundsException or NumberFormatException.
        if (!TextUtils.isEmpty(displayMatrixValues)) {
            String[] splits = displayMatrixValues.split(",");
            float[] values = new float[9];
            for (int i = 0; i < 9; i++) {
                values[i] = Float.valueOf(splits[i]);
            }
            Matrix matrix = new Matrix();
            matrix.setValues(values);
            return matrix;
        }
        return null;
    }

    public String getPreviewUrl() {
        String url = null;
        // Any imageUrl containing "http" is returned without a file check; otherwise an existing
        // local imageUrl wins, then an existing thumbnail, else null.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("http"))
            url = imageUrl;
        else if (!TextUtils.isEmpty(imageUrl) && FileUtil.fileExists(imageUrl))
            url = imageUrl;
        else if (!TextUtils.isEmpty(thumbnailPath) && FileUtil.fileExists(thumbnailPath))
            url = thumbnailPath;
        return url;
    }

    public Matrix getCropMatrix() {
        if (!TextUtils.isEmpty(cropMatrixValues)) {
            String[] splits = cropMatrixValues.split(",");
            float[] values = new float[9];
            for (int i = 0; i < 9; i++) {
                values[i] = Float.valueOf(splits[i]);
            }
            Matrix matrix = new Matrix();
            matrix.setValues(values);
            return matrix;
        }
        return null;
    }

    public void setDisplayMatrix(Matrix matrix) {
        // A null matrix leaves the previously stored string unchanged.
        if (matrix != null) {
            float[] values = new float[9];
            matrix.getValues(values);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 9; i++) {
                sb.append(String.valueOf(values[i]));
                // The i < 8 test puts eight commas between the nine values, the exact format that
                // getDisplayMatrix splits.
                if (i < 8)
                    sb.append(",");
            }
            displayMatrixValues = sb.toString();
        }
    }

    /**
     * Same encoding as setDisplayMatrix, read back by getCropMatrix.
     */
    public void setCropMatrix(Matrix matrix) {
        if (matrix != null) {
            float[] values = new float[9];
            matrix.getValues(values);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 9; i++) {
                sb.append(String.valueOf(values[i]));
                if (i < 8)
                    sb.append(",");
            }
            cropMatrixValues = sb.toString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor field for field, or every
        // later value is read into the wrong field.
        dest.writeInt(this.sourceId);
        dest.writeString(this.imageUrl);
        dest.writeString(this.thumbnailPath);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.imageType);
        dest.writeFloat(this.ratio);
        dest.writeString(this.displayMatrixValues);
        dest.writeString(this.cropMatrixValues);
        dest.writeString(this.author);
        // Written as 1 or 0; the constructor treats any non-zero byte as true.
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected WallpaperDBItem(Parcel in) {
        this.sourceId = in.readInt();
        this.imageUrl = in.readString();
        this.thumbnailPath = in.readString();
        this.timestamp = in.readLong();
        this.imageType = in.readInt();
        this.ratio = in.readFloat();
        this.displayMatrixValues = in.readString();
        this.cropMatrixValues = in.readString();
        this.author = in.readString();
        this.isOnline = in.readByte() != 0;
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * Parcelable requires this public static CREATOR for unparcelling.
     */
    public static final Creator<WallpaperDBItem> CREATOR = new Creator<WallpaperDBItem>() {
        @Override
        public WallpaperDBItem createFromParcel(Parcel source) {
            return new WallpaperDBItem(source);
        }

        @Override
        public WallpaperDBItem[] newArray(int size) {
            return new WallpaperDBItem[size];
        }
    };
}
