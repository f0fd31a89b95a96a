/*
 * Immutable record of one face candidate: a score, an array of points and a final bounding box,
 * with getBoxEdge reading the box's four edges by index. The constructor rejects a null points
 * array or box. equals, hashCode and toString are built from all three fields.
 */
package face.model;

import android.graphics.PointF;
import android.graphics.RectF;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class FaceAnchor {
    private final float score;
    private final PointF[] pts;
    private final RectF finalBox;

    // Index 0..3 selects left, top, right, bottom of the final box; any other index yields 0.
    public final float getBoxEdge(int index) {
        float edge = 0.0f;
        switch (index) {
            case 0:
                edge = this.finalBox.left;
                break;
            case 1:
                edge = this.finalBox.top;
                break;
            case 2:
                edge = this.finalBox.right;
                break;
            case 3:
                edge = this.finalBox.bottom;
                break;
        }
        return edge;
    }

    public FaceAnchor(float score, PointF[] pts, RectF finalBox) {
        Intrinsics.checkNotNullParameter(pts, "pts");
        Intrinsics.checkNotNullParameter(finalBox, "finalBox");
        this.score = score;
        this.pts = pts;
        this.finalBox = finalBox;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it are seen by this anchor.
     */
    public final PointF[] getPts() {
        return this.pts;
    }

    public final float getScore() {
        return this.score;
    }

    /**
     * The points array is compared with Intrinsics.areEqual, which uses the array's Object.equals.
     * Two anchors are therefore equal only if they share the same array instance, not merely
     * arrays with equal contents. The box is compared with RectF's own equals.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof FaceAnchor) {
                FaceAnchor faceAnchor = (FaceAnchor) obj;
                if (Float.compare(this.score, faceAnchor.score) == 0 && Intrinsics.areEqual(this.pts, faceAnchor.pts) && Intrinsics.areEqual(this.finalBox, faceAnchor.finalBox)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Combines score bits, point-array contents and box hash using the usual multiplier 31.
     * Anchors that are equal share one array, so they always hash alike.
     */
    public int hashCode() {
        float score = this.score;
        int floatToIntBits = Float.floatToIntBits(score) * 31;
        PointF[] pts = this.pts;
        int hashCode = (floatToIntBits + (pts != null ? Arrays.hashCode(pts) : 0)) * 31;
        RectF finalBox = this.finalBox;
        return hashCode + (finalBox != null ? finalBox.hashCode() : 0);
    }

    public String toString() {
        return "FaceAnchor(score=" + this.score + ", pts=" + Arrays.toString(this.pts) + ", finalBox=" + this.finalBox + ")";
    }
}
