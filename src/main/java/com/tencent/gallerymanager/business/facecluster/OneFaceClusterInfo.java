/*
 * Describes one detected face: the cluster it belongs to, its feature vector, the image and
 * rectangle it came from, its index within that image and a creation time. It can be written to
 * and read from a Parcel. Equality and hashing use only the cluster id and the image path.
 */
package com.tencent.gallerymanager.business.facecluster;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.gallerymanager.model.ImageInfo;

public class OneFaceClusterInfo implements Parcelable {
    public int clusterId;
    public float[] vector;
    public ImageInfo imageInfo;
    public RectF faceRect;
    public int faceIndex;
    public long createTime;

    /**
     * The Parcelable factory reads through the protected constructor, in the same field order that
     * writeToParcel writes.
     */
    public static final Creator<OneFaceClusterInfo> CREATOR = new Creator<OneFaceClusterInfo>() {
        @Override
        public OneFaceClusterInfo createFromParcel(Parcel in) {
            return new OneFaceClusterInfo(in);
        }

        @Override
        public OneFaceClusterInfo[] newArray(int size) {
            return new OneFaceClusterInfo[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Comparing getClass means an instance of a subclass never equals an instance of this
        // class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        OneFaceClusterInfo clusterInfo = (OneFaceClusterInfo) obj;

        // Identity is clusterId plus image path only. Vector, faceRect, faceIndex and createTime
        // are ignored, so two faces of one image in one cluster count as equal. A null path
        // matches only another null path; a null imageInfo counts as a null path.
        return clusterId == clusterInfo.clusterId && (imageInfo != null && imageInfo.path != null
                ? clusterInfo.imageInfo != null && imageInfo.path.equals(clusterInfo.imageInfo.path)
                : clusterInfo.imageInfo == null || clusterInfo.imageInfo.path == null);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with 0 for a missing image or path, so equal objects
        // hash alike; for example, cluster 3 with a null path hashes to 93.
        return clusterId * 31 + (imageInfo != null && imageInfo.path != null ? imageInfo.path.hashCode() : 0);
    }

    public OneFaceClusterInfo() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor; adding a field
        // means changing both.
        dest.writeInt(clusterId);
        dest.writeFloatArray(vector);
        dest.writeParcelable(imageInfo, flags);
        dest.writeParcelable(faceRect, flags);
        dest.writeInt(faceIndex);
        dest.writeLong(createTime);
    }

    /**
     * Reads fields in the order they were written; the vector comes back null if null was written,
     * and the class loaders let the nested Parcelables be rebuilt.
     */
    protected OneFaceClusterInfo(Parcel in) {
        clusterId = in.readInt();
        vector = in.createFloatArray();
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        faceRect = in.readParcelable(RectF.class.getClassLoader());
        faceIndex = in.readInt();
        createTime = in.readLong();
    }

}
