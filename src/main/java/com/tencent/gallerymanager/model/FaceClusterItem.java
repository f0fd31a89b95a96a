/*
 * Entry in a person-album list: itemType 0 marks a person header and type 1 marks one face image.
 * Equality matches headers by person id and images by their image info, and hashCode hashes the
 * same field, so equal entries land in the same hash bucket. The other fields hold cluster and
 * person names, tag, face count and hidden flag through plain getters and setters.
 */
package com.tencent.gallerymanager.model;

import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;

/**
 * 人物相册实体，描述某个头像或者是一张图片
 */
public class FaceClusterItem extends GalleryItem {

    /**
     * The cluster this entry was built from; null for entries made with the type-only constructor.
     */
    private OneFaceClusterInfo clusterInfo;

    private String clusterTag;
    private String clusterName;
    private String personId;
    private String personName;
    private boolean hidden = false;
    private int faceCount;

    public FaceClusterItem(int itemType, OneFaceClusterInfo clusterInfo) {
        // A null cluster passes a null image info instead of failing on the field read.
        super(itemType, (clusterInfo == null) ? null : clusterInfo.imageInfo);
        this.clusterInfo = clusterInfo;
    }

    /**
     * Leaves clusterInfo unset; with type 0, such an entry is compared by its person id.
     */
    public FaceClusterItem(int itemType) {
        super(itemType);
    }

    @Override
    public boolean isHeader() {
        return (itemType == 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof FaceClusterItem)) {
            return false;
        }

        FaceClusterItem other = (FaceClusterItem) o;

        // Different types never match, so a header and an image with the same key stay distinct.
        if (this.itemType != other.itemType) {
            return false;
        }

        // Two null ids count as equal, so two headers without a person id match each other.
        if (this.itemType == 0) {
            if (personId != null) {
                return personId.equals(other.personId);
            } else {
                return other.personId == null;
            }
        } else if (this.itemType == 1) {
            if (imageInfo != null) {
                return imageInfo.equals(other.imageInfo);
            } else {
                return other.imageInfo == null;
            }
        } else {
            // Any other type falls back to the parent's equality.
            return super.equals(o);
        }
    }

    /**
     * Computed as 31 * imageInfo hash + itemType (personId hash for type 0); for example, a hash of
     * 2 with type 1 gives 63. A null imageInfo or personId counts as 0.
     */
    @Override
    public int hashCode() {
        int result = (itemType == 0) ? (personId != null ? personId.hashCode() : 0)
                : (imageInfo != null ? imageInfo.hashCode() : 0);
        result = 31 * result + itemType;
        return result;
    }

    public String getPersonName() {
        return personName;
    }

    public String getPersonId() {
        return personId;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getClusterTag() {
        return clusterTag;
    }

    public OneFaceClusterInfo getClusterInfo() {
        return clusterInfo;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public void setClusterTag(String clusterTag) {
        this.clusterTag = clusterTag;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public void setSortOrder(int order) {
        // do nothing
    }
}
