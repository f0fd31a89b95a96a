/*
 * Holds the outcome of one image classification pass and carries it between components as a
 * Parcelable. The outcome covers whether the engine ran, the scene scores, an id flag and value,
 * optional extra scores and timings. writeToParcel writes the fields in a fixed order, and the
 * Parcel constructor reads them back in exactly that order, so the two must always be changed
 * together. CREATOR rebuilds instances through that constructor.
 */
package com.tencent.gallerymanager.business.sceneclassify;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneAndIdClassifyRes implements Parcelable {


    public SceneAndIdClassifyRes() {
    }

    /**
     * 是否使用了识别引擎
     */
    public boolean engineUsed = false;

    /**
     * 场景分类结果
     */
    public float[] sceneScores;
    /**
     * 证件有无
     */
    public boolean hasIdResult = false;
    /**
     * 证件识别结果
     */
    public int idResult = 0;
    /**
     * 额外的分数
     */
    public boolean hasExtraScores = false;
    public float[] extraScores;

    /**
     * 解码图片耗时
     */
    public long costMillis = 0;

    /**
     * 识别内部各步骤耗时
     * 0 分类和识别耗时
     */
    public long timingMillis[] = new long[3];

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (this.engineUsed ? 1 : 0));
        // Android's writeFloatArray accepts null and createFloatArray returns null for it, so
        // scores left unset survive the round trip as null.
        dest.writeFloatArray(this.sceneScores);
        dest.writeByte((byte) (this.hasIdResult ? 1 : 0));
        dest.writeInt(this.idResult);
        dest.writeByte((byte) (this.hasExtraScores ? 1 : 0));
        dest.writeFloatArray(this.extraScores);
        dest.writeLong(this.costMillis);
        dest.writeLongArray(this.timingMillis);
    }

    /**
     * Reads must mirror writeToParcel field by field; one read out of order shifts every later
     * field.
     */
    protected SceneAndIdClassifyRes(Parcel in) {
        this.engineUsed = in.readByte() != 0;
        this.sceneScores = in.createFloatArray();
        this.hasIdResult = in.readByte() != 0;
        this.idResult = in.readInt();
        this.hasExtraScores = in.readByte() != 0;
        this.extraScores = in.createFloatArray();
        this.costMillis = in.readLong();
        // The array's length comes from what was written, not from the default of 3.
        this.timingMillis = in.createLongArray();
    }

    public static final Creator<SceneAndIdClassifyRes> CREATOR = new Creator<SceneAndIdClassifyRes>() {
        @Override
        public SceneAndIdClassifyRes createFromParcel(Parcel source) {
            return new SceneAndIdClassifyRes(source);
        }

        @Override
        public SceneAndIdClassifyRes[] newArray(int size) {
            return new SceneAndIdClassifyRes[size];
        }
    };
}
