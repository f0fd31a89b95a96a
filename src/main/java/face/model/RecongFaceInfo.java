/*
 * Immutable result record holding a box and a landmark as boxed Float arrays plus a score; the
 * constructor rejects null arrays.
 */
package face.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class RecongFaceInfo {
    private final Float[] box;
    private final Float[] landmark;
    private final float score;

    public RecongFaceInfo(Float[] box, Float[] landmark, float score) {
        Intrinsics.checkNotNullParameter(box, "box");
        Intrinsics.checkNotNullParameter(landmark, "landmark");
        this.box = box;
        this.landmark = landmark;
        this.score = score;
    }

    /**
     * Returns the stored array, so writes through it change this object.
     */
    public final Float[] getBox() {
        return this.box;
    }

    public final Float[] getLandmark() {
        return this.landmark;
    }

    public final float getScore() {
        return this.score;
    }

    /**
     * Both arrays are compared by reference through Intrinsics.areEqual, so instances built from
     * separate but identical arrays are not equal. Score uses Float.compare, which treats NaN as
     * equal to itself and 0.0 and -0.0 as different.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RecongFaceInfo) {
                RecongFaceInfo recongFaceInfo = (RecongFaceInfo) obj;
                if (Intrinsics.areEqual(this.box, recongFaceInfo.box) && Intrinsics.areEqual(this.landmark, recongFaceInfo.landmark) && Float.compare(this.score, recongFaceInfo.score) == 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Mixes box contents, landmark contents and score bits with multiplier 31; the null checks
     * never fire because the constructor rejects null arrays.
     */
    public int hashCode() {
        Float[] box = this.box;
        int hashCode = (box != null ? Arrays.hashCode(box) : 0) * 31;
        Float[] landmark = this.landmark;
        return (hashCode + (landmark != null ? Arrays.hashCode(landmark) : 0)) * 31 + Float.floatToIntBits(this.score);
    }

    public String toString() {
        return "RecongFaceInfo(box=" + Arrays.toString(this.box) + ", landmark=" + Arrays.toString(this.landmark) + ", score=" + this.score + ")";
    }
}
