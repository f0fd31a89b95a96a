/*
 * Holds a baby's basic profile (id, name, gender, birthday, portrait path and timestamps) and
 * passes it between components as an Android Parcelable. getPortraitBase64 turns the portrait file
 * into Base64 text. Files whose path contains the face cover directory are sent as their stored
 * bytes. Other static images are decoded down to about 80dp, turned upright by their stored
 * orientation and re-encoded as JPEG. savePortraitFile decodes a chosen image at the same size and
 * writes it as a JPEG at the rect-label path, returning that path. writeToParcel and the Parcel
 * constructor must keep the same field order, and BabyCloudAccount appends its own fields after
 * them.
 */
package com.tencent.gallerymanager.business.babyalbum.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.gallerymanager.business.facecluster.ClusterImageUtil;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 宝贝基础信息
 */

public class BabyAccount implements Parcelable {
    //宝贝ID
    public int babyId;
    //昵称
    public String babyName = "";
    //性别
    public int babyGender;
    //生日
    public long babyBirthday;
    //生日类型
    public int babyBirthdayType;
    //封面图
    public String portrait = "";   //文件完整路径
    //创建
    public long createTime;
    //修改
    public long modifyTime;

    /**
     * Leaves every field at its default: babyName and portrait are empty strings and the numbers
     * are zero.
     */
    public BabyAccount() {

    }

    /**
     * Returns null when portrait is empty, the file is missing or an exception is caught. Returns
     * "" when the file exists but no bytes were produced, which happens when decoding fails or the
     * path is not a static image.
     */
    public String getPortraitBase64() {
        if (TextUtils.isEmpty(portrait)) {
            return null;
        }

        File core = new File(portrait);
        if (!core.exists()) {
            return null;
        }

        FileInputStream is = null;
        try {
            byte[] bytes = null;
            // Used as a plain substring test on the portrait path, so any path that contains this
            // directory string takes the raw-read branch.
            String baseCoverDir = StoragePaths.getFaceCoverDir();

            int len = 0;

            // 封面目录下的文件直接读取，其他图片解码缩放后重新压缩
            if (portrait.contains(baseCoverDir)) {
                File filePic = new File(portrait);
                is = new FileInputStream(filePic);
                // The buffer is sized from available() and filled by a single read call, with no
                // decoding or resizing.
                len = is.available();
                bytes = new byte[len];
                is.read(bytes, 0, len);
            } else {
                // Decodes a sampled bitmap bounded by 80dp in each direction, so an oversized
                // original is not loaded into memory in full.
                Bitmap bitmap = ImageUtils.decodeFileSampledToSize(portrait, GalleryActionUtils.dpToPxNoActivity(80.0F), GalleryActionUtils.dpToPxNoActivity(80.0F));
                if (bitmap != null) {
                    if (ImageInfoUtils.isStaticImagePath(portrait)) {
                        ImageInfo ii = new ImageInfo();
                        ii.path = portrait;
                        ImageInfoUtils.loadMetadata(ii, false);
                        int orientation = ii.orientation;
                        // A non-zero orientation is used directly as the rotation in degrees. The
                        // decoded bitmap is recycled once the rotated copy replaces it, so only
                        // one bitmap stays in memory.
                        if (orientation != 0) {
                            int degree = orientation;
                            Bitmap temp = ImageUtils.rotateBitmap(degree, bitmap, true);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            bitmap = temp;
                        }

                        ClusterImageUtil.getRectLabelDir(portrait);

                        if (bitmap != null) {
                            ByteArrayOutputStream bao = new ByteArrayOutputStream();
                            // Compresses to an in-memory JPEG at quality 95. len is taken from the
                            // resulting array so that the Base64 step below covers all of it.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bao);
                            bytes = bao.toByteArray();
                            len = bytes != null ? bytes.length : 0;
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
            }

            if (bytes != null) {
                // A flags value of 0 is Base64.DEFAULT, which wraps long output with line breaks.
                return Base64.encodeToString(bytes, 0, len, 0);

            }
            return "";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Only the cover-directory branch opens this stream, so in the other branch is is
            // still null here.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after one of the exceptions above has been caught and printed.
        return null;
    }

    /**
     * Returns null when the path is empty, the file is missing, decoding fails or the output file
     * cannot be opened. Once decoding succeeds, the finally block recycles the bitmap on every
     * path.
     */
    public String savePortraitFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }

        File core = new File(file);
        if (!core.exists()) {
            return null;
        }

        Bitmap bitmap = ImageUtils.decodeFileSampledToSize(file, GalleryActionUtils.dpToPxNoActivity(80.0F), GalleryActionUtils.dpToPxNoActivity(80.0F));
        if (bitmap != null) {
            // The output path is derived from the source file with index 0. FileOutputStream
            // truncates it, so an existing file at that path is overwritten.
            String rectFile = ClusterImageUtil.getRectLabelPath(file, 0);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(new File(rectFile));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                // The finally block still runs before the caller receives this path, closing the
                // stream and recycling the bitmap.
                return rectFile;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "BabyAccount{" +
                "babyId=" + babyId +
                ", babyName='" + babyName + '\'' +
                ", babyGender=" + babyGender +
                ", babyBirthday=" + babyBirthday +
                ", babyBirthdayType=" + babyBirthdayType +
                ", portrait='" + portrait + '\'' +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor below. A
        // subclass writes its extra fields after these.
        dest.writeInt(this.babyId);
        dest.writeString(this.babyName);
        dest.writeInt(this.babyGender);
        dest.writeLong(this.babyBirthday);
        dest.writeInt(this.babyBirthdayType);
        dest.writeString(this.portrait);
        dest.writeLong(this.createTime);
        dest.writeLong(this.modifyTime);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A null string that was
     * written comes back as null, not as the "" default.
     */
    protected BabyAccount(Parcel in) {
        this.babyId = in.readInt();
        this.babyName = in.readString();
        this.babyGender = in.readInt();
        this.babyBirthday = in.readLong();
        this.babyBirthdayType = in.readInt();
        this.portrait = in.readString();
        this.createTime = in.readLong();
        this.modifyTime = in.readLong();
    }

    /**
     * Required by Parcelable so that Android can rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<BabyAccount> CREATOR = new Creator<BabyAccount>() {
        @Override
        public BabyAccount createFromParcel(Parcel source) {
            return new BabyAccount(source);
        }

        @Override
        public BabyAccount[] newArray(int size) {
            return new BabyAccount[size];
        }
    };
}
