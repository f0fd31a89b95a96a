// Stand-in for the native face tagging engine (media.face.detection.tagging.FaceTagger): the engine is not shipped, so tag gives null (no tags).
package media.face.detection.tagging;

import android.graphics.Bitmap;

public class FaceTagger {
    public int[] tag(Bitmap bitmap) {
        return null;
    }

    public void release() {
    }
}
