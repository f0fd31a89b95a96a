/*
 * Gives callers static, serialized access to one shared face detector and one shared face tagger,
 * both kept in static fields and guarded by the monitor of the INSTANCE singleton. detectFaces and
 * clusterFaces both use the detector, while tagBitmap uses the tagger. Each of these recreates its
 * component if a release call has set it to null, so release and later use may come in any order.
 * FaceResult carries the arrays and numbers produced for one detected face.
 */
package face.detection;

import android.graphics.Bitmap;

import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;

import media.face.detection.tagging.FaceTagger;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class FaceManager {
    public static final FaceManager INSTANCE = new FaceManager();

    /**
     * Created when the class loads; only releaseDetector sets it to null, after which the next
     * detectFaces or clusterFaces call builds a new one.
     */
    private static MnnFaceDetector detector = new MnnFaceDetector();

    /**
     * Same lifecycle as detector, but it is cleared by releaseTagger and rebuilt by tagBitmap.
     */
    private static FaceTagger tagger = new FaceTagger();

    private FaceManager() {
    }

    /**
     * Returns null for a null bitmap without taking the lock; otherwise returns whatever the
     * detector yields, which may itself be null.
     */
    public static final FaceResult[] detectFaces(Bitmap bitmap) {
        FaceResult[] detectFaces = null;
        if (bitmap == null) {
            return null;
        }
        // Holding the INSTANCE monitor across the check, create and call steps stops a concurrent
        // release from freeing the detector while it is in use. It also makes detection calls from
        // several threads run one at a time.
        synchronized (INSTANCE) {
            if (detector == null) {
                detector = new MnnFaceDetector();
            }
            MnnFaceDetector faceDetector2 = detector;
            if (faceDetector2 != null) {
                detectFaces = faceDetector2.detectFaces(bitmap);
            }
        }
        return detectFaces;
    }

    /**
     * Both arguments must be non-null or checkNotNullParameter throws. A null answer from
     * clusterLabels is replaced by an empty array, so callers always get a non-null result.
     */
    public static final int[] clusterFaces(ArrayList<OneFaceClusterInfo> oneFaceList, int[] labels) {
        Intrinsics.checkNotNullParameter(oneFaceList, "oneFaceList");
        Intrinsics.checkNotNullParameter(labels, "labels");
        int[] result;
        synchronized (INSTANCE) {
            if (detector == null) {
                detector = new MnnFaceDetector();
            }
            MnnFaceDetector faceDetector2 = detector;
            if (faceDetector2 == null || (result = faceDetector2.clusterLabels(oneFaceList, labels)) == null) {
                result = new int[0];
            }
        }
        return result;
    }

    /**
     * Frees the detector's resources and clears the field, so the next detectFaces or clusterFaces
     * call builds a fresh detector. A second call in a row finds null and only clears the field
     * again.
     */
    public static final void releaseDetector() {
        synchronized (INSTANCE) {
            MnnFaceDetector faceDetector2 = detector;
            if (faceDetector2 != null) {
                faceDetector2.release();
            }
            detector = null;
            Unit unit = Unit.INSTANCE;
        }
    }

    public static final void releaseTagger() {
        synchronized (INSTANCE) {
            FaceTagger faceTagger = tagger;
            if (faceTagger != null) {
                faceTagger.release();
            }
            tagger = null;
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Uses two different fallbacks. A null bitmap gives {-1, -1} without touching the lock or the
     * tagger, while a null answer from the tagger gives an empty array, so a caller can tell the
     * two cases apart by length.
     */
    public static final int[] tagBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return new int[]{-1, -1};
        }
        int[] result;
        synchronized (INSTANCE) {
            if (tagger == null) {
                tagger = new FaceTagger();
            }
            FaceTagger faceTagger = tagger;
            if (faceTagger == null || (result = faceTagger.tag(bitmap)) == null) {
                result = new int[0];
            }
        }
        return result;
    }

    /**
     * Mutable holder for one face. faceShapes, features and landmarks start unset and must be
     * assigned before their getters or toString are used; otherwise those throw an
     * UninitializedPropertyAccessException naming the field. The setters reject null.
     */
    public static final class FaceResult {
        public float[] faceShapes;
        public float[] features;
        /**
         * frame and score stay 0 until they are set.
         */
        private long frame;
        public float[] landmarks;
        private float score;

        /**
         * Puts separator between neighbours but not before the first value, e.g. {1.0, 2.5} with
         * "," gives "1.0,2.5"; an empty array gives an empty string.
         */
        private final String join(CharSequence separator, float[] values) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (float value : values) {
                if (first) {
                    first = false;
                } else {
                    sb.append(separator);
                }
                sb.append(value);
            }
            String joined = sb.toString();
            Intrinsics.checkNotNullExpressionValue(joined, "sb.toString()");
            return joined;
        }

        public final float[] getFaceShapes() {
            float[] values = this.faceShapes;
            if (values != null) {
                return values;
            }
            // throwUninitializedPropertyAccessException always throws, so the following throw null
            // is never reached; it only lets the method end without a return statement.
            Intrinsics.throwUninitializedPropertyAccessException("faceshapes");
            throw null;
        }

        public final float[] getFeatures() {
            float[] values = this.features;
            if (values != null) {
                return values;
            }
            Intrinsics.throwUninitializedPropertyAccessException("features");
            throw null;
        }

        public final long getFrame() {
            return this.frame;
        }

        public final float[] getLandmarks() {
            float[] values = this.landmarks;
            if (values != null) {
                return values;
            }
            Intrinsics.throwUninitializedPropertyAccessException("landmarks");
            throw null;
        }

        public final float getScore() {
            return this.score;
        }

        public final void setFaceShapes(float[] faceShapes) {
            Intrinsics.checkNotNullParameter(faceShapes, "<set-?>");
            this.faceShapes = faceShapes;
        }

        public final void setFeatures(float[] features) {
            Intrinsics.checkNotNullParameter(features, "<set-?>");
            this.features = features;
        }

        public final void setFrame(long frame) {
            this.frame = frame;
        }

        public final void setLandmarks(float[] landmarks) {
            Intrinsics.checkNotNullParameter(landmarks, "<set-?>");
            this.landmarks = landmarks;
        }

        public final void setScore(float score) {
            this.score = score;
        }

        /**
         * Builds a multi-line dump: the lengths of faceShapes and features, each followed by its
         * comma-joined values, then the landmark values, then score and frame, one item per line.
         * It throws if any of the three arrays is unset, so it cannot print a half-filled result.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("faceshapes size:");
            float[] shapeSizeValues = this.faceShapes;
            if (shapeSizeValues == null) {
                Intrinsics.throwUninitializedPropertyAccessException("faceshapes");
                throw null;
            } else {
                sb.append(shapeSizeValues.length);
                sb.append(" ");
                float[] shapeJoinValues = this.faceShapes;
                if (shapeJoinValues == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("faceshapes");
                    throw null;
                } else {
                    sb.append(join(",", shapeJoinValues));
                    sb.append('\n');
                    sb.append("features size:");
                    float[] featureSizeValues = this.features;
                    if (featureSizeValues == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("features");
                        throw null;
                    } else {
                        sb.append(featureSizeValues.length);
                        sb.append(" ");
                        float[] featureJoinValues = this.features;
                        if (featureJoinValues == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("features");
                            throw null;
                        } else {
                            sb.append(join(",", featureJoinValues));
                            sb.append('\n');
                            sb.append("landmarks: ");
                            float[] landmarkValues = this.landmarks;
                            if (landmarkValues == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("landmarks");
                                throw null;
                            } else {
                                sb.append(join(",", landmarkValues));
                                sb.append('\n');
                                sb.append("score: ");
                                sb.append(this.score);
                                sb.append('\n');
                                sb.append("frame: ");
                                sb.append(this.frame);
                                sb.append('\n');
                                String text = sb.toString();
                                Intrinsics.checkNotNullExpressionValue(text, "sb.toString()");
                                return text;
                            }
                        }
                    }
                }
            }
        }
    }
}
