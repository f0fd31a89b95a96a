/*
 * Extends the baby profile with cloud-side data: the linked uin and album id, a list of face
 * feature vectors and a set of face SHA strings. The constructors copy the basic fields from a
 * BabyAccount. They then fill features and shas through loadFaceItems, either from a face list
 * passed in or from the faces BabyAlbumManager holds for that baby id. saveBase64Image caches a
 * Base64 image as a JPEG in the face cover directory. getFeatureLists and toFloatArrays convert
 * features between float arrays and boxed lists. Parcelling carries uin, albumId and shas after
 * the parent's fields, but not features.
 */
package com.tencent.gallerymanager.business.babyalbum.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import crypto.digest.DigestUtil;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.data.feed.BabyFaceUtils;
import com.tencent.gallerymanager.prefs.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BabyCloudAccount extends BabyAccount implements Parcelable {
    /**
     * Distinct non-empty SHA strings taken from the face items. It is built from a HashSet, so its
     * order has no meaning.
     */
    public ArrayList<String> shas;
    //宝贝关联的uin
    public long uin;
    //宝贝关联的相册ID
    public int albumId;
    //宝贝特征列表
    public ArrayList<float[]> features;

    /**
     * Leaves all fields at their defaults; copy() fills them one by one.
     */
    public BabyCloudAccount() {
    }

    /**
     * The file name is the MD5 hex of the Base64 text, so the same text always maps to the same
     * file. A repeat call returns the existing path without decoding again. base64 must not be
     * null, because getBytes() would throw.
     */
    public static String saveBase64Image(String base64) {
        String text = DigestUtil.bytesMd5Hex(base64.getBytes());

        String rectFile = StoragePaths.getFaceCoverDir()
                + "label_rect_"
                + text
                + ".jpg";

        File imageFile = new File(rectFile);
        if (imageFile.exists()) {
            return imageFile.getAbsolutePath();
        }

        // Base64.decode throws IllegalArgumentException on malformed input, and nothing here
        // catches it.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            fos.write(bytes);
            fos.flush();

            return imageFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure deletes the partly written file, so a later call with the same text
            // does not find a broken cached image and return it.
            imageFile.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * A null list leaves features and shas untouched. Otherwise both are replaced, even by empty
     * lists. Example: three items where two prepare successfully and the SHAs are "a", "a" and ""
     * give two feature arrays and shas ["a"].
     */
    private void loadFaceItems(List<BabyFaceDbItem> array) {
        if (array != null) {
            ArrayList<float[]> ll = new ArrayList<>();
            HashSet<String> fss = new HashSet<>();
            for (BabyFaceDbItem item : array) {
                try {
                    // A feature array is added only when preparation reports success, but the SHA
                    // is collected either way. An exception skips the rest of that one item and
                    // moves on to the next.
                    boolean isok = BabyFaceUtils.prepareFeatures(item);
                    if (isok) {
                        ll.add(item.features);
                    }
                    String sha = BabyFaceUtils.getItemSha1(item);
                    if (!TextUtils.isEmpty(sha)) {
                        fss.add(sha);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            this.features = ll;
            this.shas = new ArrayList<>(fss);
        }
    }

    /**
     * Copies the basic fields without querying BabyAlbumManager, then takes faces only from the
     * given list.
     */
    public BabyCloudAccount(BabyAccount basic, ArrayList<BabyFaceDbItem> faces) {
        this(basic, false);
        loadFaceItems(faces);
    }

    public BabyCloudAccount(BabyAccount basic) {
        this(basic, true);
    }

    /**
     * A null basic leaves every field at its default. Faces are fetched from BabyAlbumManager only
     * when includeFace is set and the baby id is positive.
     */
    public BabyCloudAccount(BabyAccount basic, boolean includeFace) {
        if (basic != null) {
            this.babyName = basic.babyName;
            this.babyId = basic.babyId;
            this.babyGender = basic.babyGender;
            this.babyBirthday = basic.babyBirthday;
            this.babyBirthdayType = basic.babyBirthdayType;
            this.createTime = basic.createTime;
            this.modifyTime = basic.modifyTime;
            this.portrait = basic.portrait;
            if (basic.babyId > 0 && includeFace) {
                loadFaceItems(BabyAlbumManager.getInstance().getFacesByBabyId(basic.babyId));
            }
        }
    }

    /**
     * A shallow copy: features and shas are the same list objects as in the source, so changing
     * one copy's list changes the other's too.
     */
    public BabyCloudAccount copy() {
        BabyCloudAccount result = new BabyCloudAccount();
        result.babyName = this.babyName;
        result.babyId = this.babyId;
        result.babyBirthdayType = this.babyBirthdayType;
        result.babyBirthday = this.babyBirthday;
        result.babyGender = this.babyGender;
        result.modifyTime = this.modifyTime;
        result.portrait = this.portrait;
        result.createTime = this.createTime;

        result.uin = this.uin;
        result.albumId = this.albumId;
        result.features = this.features;
        result.shas = this.shas;

        return result;
    }

    /**
     * Example: uin 12345 and albumId 7 give "12345_7". If either value is zero, the result is "".
     */
    public String getAlbumKey() {
        if (this.uin != 0 && this.albumId != 0) {
            return uin + "_" + albumId;
        }
        return "";
    }

    /**
     * Returns null when there are no features. Null arrays are skipped, so the result can be
     * shorter than features or even empty.
     */
    public ArrayList<ArrayList<Float>> getFeatureLists() {
        if (this.features == null || this.features.isEmpty()) {
            return null;
        }

        ArrayList<ArrayList<Float>> result = new ArrayList<>();
        for (float[] array : this.features) {
            if (array == null) {
                continue;
            }
            ArrayList<Float> childs = new ArrayList<>();
            for (float feature : array) {
                childs.add(feature);
            }
            result.add(childs);
        }

        return result;
    }

    /**
     * The inverse of getFeatureLists. Null or empty inner lists are skipped, for example [[0.5,
     * 1.0], []] gives one array {0.5f, 1.0f}. A null Float element would throw when it is unboxed.
     */
    public static ArrayList<float[]> toFloatArrays(ArrayList<ArrayList<Float>> features) {
        if (features == null || features.isEmpty()) {
            return null;
        }

        ArrayList<float[]> result = new ArrayList<>();
        for (ArrayList<Float> ll : features) {
            if (ll == null || ll.isEmpty()) {
                continue;
            }
            float[] array = new float[ll.size()];
            for (int i = 0; i < ll.size(); i++) {
                array[i] = ll.get(i);
            }
            result.add(array);
        }
        return result;
    }

    @Override
    public String toString() {
        return "BabyCloudAccount{" +
                "uin=" + uin +
                ", albumId=" + albumId +
                ", features=" + features +
                ", shas=" + shas +
                "}" + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parent fields go first, then uin, albumId and shas. features is not written, so an
     * unparcelled instance has features null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.uin);
        dest.writeInt(this.albumId);
        dest.writeStringList(this.shas);
    }

    /**
     * Reads in the same order as writeToParcel. A null shas list that was written comes back as
     * null.
     */
    protected BabyCloudAccount(Parcel in) {
        super(in);
        this.uin = in.readLong();
        this.albumId = in.readInt();
        this.shas = in.createStringArrayList();
    }

    public static final Creator<BabyCloudAccount> CREATOR = new Creator<BabyCloudAccount>() {
        @Override
        public BabyCloudAccount createFromParcel(Parcel source) {
            return new BabyCloudAccount(source);
        }

        @Override
        public BabyCloudAccount[] newArray(int size) {
            return new BabyCloudAccount[size];
        }
    };
}
