/*
 * Finds faces in a bitmap and turns each into a 256-value feature vector, then groups such vectors
 * into cluster labels. detectFaces feeds a 320x320 resample of the bitmap to the detection
 * session. decodeDetections decodes boxes and five landmarks against lazily loaded prior boxes and
 * filters them, and nonMaxSuppression removes overlaps. alignFace warps each face to 112x112, and
 * extractFeatures runs the recognition session on batches of up to five faces. The constructor
 * builds both interpreters and sessions, which every later call shares; release frees the
 * interpreters. clusterLabels works separately on stored vectors, merging labels of faces from
 * different images whose dot product passes a threshold.
 */
package face.detection;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.tencent.facecluster.bean.MatNative;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.onlinedepend.model.FaceClusterDepConfig;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.mnn.ForwardType;
import com.tencent.mnn.ImageProcessor;
import com.tencent.mnn.Interpreter;

import common.foundation.platform.app.base.context.AppContextHolder;
import face.model.FaceAnchor;
import face.model.RecongFaceInfo;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.opencv.android.Utils;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public final class MnnFaceDetector {

    /**
     * Minimum face score (channel 1 of the conf output) for a prior to be decoded at all; the
     * constructor sets 0.92.
     */
    private final double scoreThreshold;
    /**
     * Cap on decoded anchors kept, highest scores first, before suppression; set to 500.
     */
    private final int maxCandidates;
    /**
     * Dot product above which two faces from different images share a label; features are
     * L2-normalised, so this is a cosine similarity, set to 0.54.
     */
    private final double similarityThreshold;
    /**
     * Cap on faces kept after suppression; set to 100.
     */
    private final int maxFaceCount;
    /**
     * A box survives suppression only if its overlap ratio with the kept box is at most this value
     * (0.40).
     */
    private final double nmsThreshold;
    private final Interpreter detector;
    private final Interpreter.Session detectSession;
    /**
     * Default input tensor of the recognition session, resized to the batch size on every
     * extractFeatures call.
     */
    private final Interpreter.Session.Tensor recognizeInput;
    private final Interpreter recognizer;
    private final Interpreter.Session recognizeSession;
    /**
     * Holds the 5875 prior boxes from PriorBoxLoader, read on first use; each is [cx, cy, w, h] as
     * fractions of the image.
     */
    private final Lazy priorBoxesLazy;
    /**
     * Holds the detection session's input tensor, which OutputTensorLoader resizes once to
     * 1x3x320x320.
     */
    private final Lazy outputTensorLazy;
    /**
     * Box decoding scales centre offsets by the first value and log-size offsets by the second.
     */
    private final float[] variances = new float[]{0.1f, 0.2f};

    /**
     * Only entries that are -1, or -9 (treated as -1), start a search; each is compared with every
     * face from a different imageInfo. On a match, unlabeled sides get the next free label, and
     * both faces take the smaller of the two labels. faceInfo needs an entry for every label
     * index. Example: labels [-1,-1,0] gives next label 1; faces 0 and 1 match, so both become 1
     * and the next label is 2. If face 0 then matches face 2, both become 0, while face 1 keeps 1.
     */
    public final int[] clusterLabels(ArrayList<OneFaceClusterInfo> faceInfo, int[] labels) {
        // Works on a copy, so the caller's array is left unchanged.
        int[] resultArr = Arrays.copyOf(labels, labels.length);
        Number maxLabel = ArraysKt.maxOrNull(resultArr);
        // next free label: one above the current maximum, or 0 when there is none
        int maxIndex;
        if (maxLabel != null && (maxIndex = maxLabel.intValue()) >= 0) {
            maxIndex++;
        } else {
            maxIndex = 0;
        }
        String indexMessage = "nextMaxIndex: " + maxIndex + " labels size: " + resultArr.length;
        int index = 0;

        for (int length = resultArr.length; index < length; ++index) {
            // -9 is turned into -1 here, so the returned array never holds -9 for an entry that
            // was searched.
            if (resultArr[index] == -9) {
                resultArr[index] = -1;
            } else if (resultArr[index] != -1) {
                continue;
            }

            int index1 = 0;

            for (int length1 = resultArr.length; index1 < length1; ++index1) {
                // The label of index can change inside this loop, so later pairs see its new
                // label; pairs that already share a label are skipped.
                if (index != index1 && !Objects.equals(faceInfo.get(index).imageInfo, faceInfo.get(index1).imageInfo) && (resultArr[index] == -1 || resultArr[index] != resultArr[index1])) {
                    float[] features1 = faceInfo.get(index).vector;
                    float[] features2 = faceInfo.get(index1).vector;
                    double dot = this.dotProduct(features1, features2);
                    if (dot > this.similarityThreshold) {
                        int left = resultArr[index];
                        int right = resultArr[index1];
                        if (left < 0) {
                            left = maxIndex;
                        }

                        if (right < 0) {
                            right = maxIndex;
                        }

                        // Taking the minimum keeps an existing label over a fresh one. Only when
                        // the fresh label is used does maxIndex advance.
                        int merged = Math.min(left, right);
                        resultArr[index] = merged;
                        resultArr[index1] = merged;
                        if (merged == maxIndex) {
                            ++maxIndex;
                        }

                        String matchMessage = "dot: " + dot + " index: " + merged;
                    }
                }
            }
        }

        return resultArr;
    }

    /**
     * Returns null when the detection session is missing or its outputs or priors can't be
     * decoded, and an empty array when no face passes. Otherwise it returns one result per face
     * that also got a feature.
     */
    public FaceManager.FaceResult[] detectFaces(Bitmap bitmap) {
        StringBuffer timeLog = new StringBuffer();
        float inMat_width = (float) bitmap.getWidth();
        float inMat_height = (float) bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scales bitmap pixels into a 320x320 space, then inverts that. For a 640x480 bitmap the
        // inverse is scale(2, 1.5), so tensor point (160,160) maps to bitmap pixel (320,240).
        matrix.setScale(1.0F / inMat_width, 1.0F / inMat_height);
        matrix.postScale(320.0F, 320.0F);
        matrix.invert(matrix);
        ImageProcessor.ImageProcessorConfig config = new ImageProcessor.ImageProcessorConfig();
        config.setFilter(ImageProcessor.FilterType.BILINEAL);
        // Per-channel means are subtracted and no normal factor is set, so values stay in pixel
        // units.
        config.setMean(new float[]{104.0F, 117.0F, 123.0F, 0.0F});
        config.setDestFormat(ImageProcessor.ImageFormat.BGR);
        if (this.detectSession == null) {
            return null;
        } else {
            // The first call to getOutputTensor resizes the input to 1x3x320x320 and reshapes the
            // session before the bitmap is written into it.
            ImageProcessor.ImageProcessorConfig.convertBitmap(bitmap, this.getOutputTensor(), config, matrix);

            long detectStart = System.currentTimeMillis();
            this.detectSession.run();

            // Passing the bitmap size makes decoded boxes and landmarks come back in bitmap
            // pixels.
            List<FaceAnchor> faceAnchorList = this.decodeDetections(this.detectSession, inMat_width, inMat_height);
            FaceManager.FaceResult[] result;
            if (faceAnchorList != null) {
                List<FaceAnchor> keptFaces = this.nonMaxSuppression(faceAnchorList);
                StringBuffer checkLog = timeLog.append(" check(" + keptFaces.size() + ") run: ")
                        .append(System.currentTimeMillis() - detectStart);
                long recogStart = System.currentTimeMillis();
                ArrayList<RectF> face_box = new ArrayList<RectF>();
                ArrayList<Float[]> landmarks_list = new ArrayList<Float[]>();
                ArrayList<Mat> resultFeaturesList = new ArrayList<Mat>();
                ArrayList<Float> confidence_list = new ArrayList<Float>();
                ArrayList<Mat> face_mat = new ArrayList<>();
                ArrayList<FaceAnchor> anchorFixList = new ArrayList<>();
                ArrayList<RecongFaceInfo> faceInfoList = new ArrayList<>();

                for (FaceAnchor anchor : keptFaces) {
                    Float[] rects = new Float[4];
                    for (int i = 0; i < 4; i++) {
                        // Edges 0 to 3 are left, top, right and bottom, the order collectResults
                        // uses to build a RectF.
                        rects[i] = anchor.getBoxEdge(i);
                    }
                    Float[] pts = new Float[10];
                    for (int i = 0; i < 10; i++) {
                        pts[i] = 0.0F;
                    }
                    for (int i = 0; i < 5; i++) {
                        // Landmarks are stored interleaved as x0,y0,...,x4,y4, the layout
                        // alignFace expects.
                        pts[i * 2] = anchor.getPts()[i].x;
                        pts[i * 2 + 1] = anchor.getPts()[i].y;
                    }
                    RecongFaceInfo recongFaceInfo2 = new RecongFaceInfo(rects, pts, anchor.getScore());
                    Mat mat = new Mat();
                    // The whole bitmap is converted into a new Mat again for every face.
                    Utils.bitmapToMat(bitmap, mat);
                    Mat recMat = new Mat();
                    alignFace(mat, recMat, recongFaceInfo2);
                    anchorFixList.add(anchor);
                    faceInfoList.add(recongFaceInfo2);
                    face_mat.add(recMat);
                    // recognize aligned faces in batches of five
                    if (face_mat.size() == 5) {
                        // collectResults appends to the shared output lists, and the three batch
                        // lists are then cleared to start the next batch of five.
                        collectResults(face_mat, anchorFixList, faceInfoList, face_box, landmarks_list, resultFeaturesList, confidence_list);
                        anchorFixList.clear();
                        face_mat.clear();
                        faceInfoList.clear();
                    }
                }

                // The last, partial batch of one to four faces is run here.
                if (face_mat.size() > 0) {
                    collectResults(face_mat, anchorFixList, faceInfoList, face_box, landmarks_list, resultFeaturesList, confidence_list);
                }

                checkLog.append(" recog time: ").append(System.currentTimeMillis() - recogStart).append('\n').toString();

                // face_box only grows for faces that received a feature, so the four output lists
                // stay index-aligned and can be shorter than keptFaces.
                int faceCount = face_box.size();
                FaceManager.FaceResult[] faceResultList = new FaceManager.FaceResult[faceCount];

                for (int i = 0; i < faceCount; ++i) {
                    RectF rect = face_box.get(i);
                    Mat featureMat = resultFeaturesList.get(i);
                    Float[] landmarks = landmarks_list.get(i);
                    float floatValue = ((Number) confidence_list.get(i)).floatValue();
                    FaceManager.FaceResult obj = new FaceManager.FaceResult();

                    float[] rectFArr = new float[4];
                    rectFArr[0] = rect.left;
                    rectFArr[1] = rect.top;
                    rectFArr[2] = rect.right;
                    rectFArr[3] = rect.bottom;
                    obj.setFaceShapes(rectFArr);
                    // Each feature Mat is 1x256 (one row), so column j holds element j.
                    float[] featureArr = new float[256];

                    for (int j = 0; j < 256; ++j) {
                        featureArr[j] = (float) featureMat.get(0, j)[0];
                    }
                    obj.setFeatures(featureArr);
                    obj.setLandmarks(ArraysKt.toFloatArray(landmarks));
                    obj.setScore(floatValue);
                    faceResultList[i] = obj;
                }

                result = faceResultList;
            } else {
                result = null;
            }

            return result;
        }
    }


    /**
     * Maps the five landmarks onto fixed reference positions, using a similarity transform
     * (rotation, uniform scale, translation), and writes a 112x112 face into src_face_mat. If no
     * transform is found, it crops the face box grown by 22 pixels instead.
     */
    private final void alignFace(Mat src_mat, Mat src_face_mat, RecongFaceInfo recObject) {
        float src_point[] = new float[]{30.2946f,51.6963f,65.5318f,51.5014f,48.0252f,71.7366f,33.5493f,92.3655f,62.7299f,92.2041f};
        for (int i = 0; i<5; i++){
            // Adding 8 to each x centres the reference points, which span a 96-pixel-wide layout,
            // in the 112-pixel-wide output.
            src_point[0+i*2] += 8.0f;
        }
        // Size takes width then height, so this is 5 rows of (x, y).
        Mat temp = new Mat(new Size(2, 5), CvType.CV_32FC1);
        temp.put(0, 0, src_point);
        float[] landmarkPoints = ArraysKt.toFloatArray(recObject.getLandmark());
        Mat face_mat = new Mat(new Size(2, 5), CvType.CV_32FC1);
        face_mat.put(0, 0, landmarkPoints);
        // Method 4 is OpenCV's LMEDS robust estimator. It returns an empty Mat when estimation
        // fails, which the next check detects.
        Mat tform = Calib3d.estimateAffinePartial2D(face_mat, temp, new Mat(), 4);
        double size = (double)112;
        if (tform.rows() == 0) {
            // no transform found: crop an enlarged face box instead
            int x = Math.max((int) (recObject.getBox()[0] - 22), 0);
            int y = Math.max((int) (recObject.getBox()[1] - 22), 0);
            // Right and bottom are clamped to the last pixel. Example: box (10,30,100,150) in a
            // 200x200 image gives x=0, y=8, right=121, bottom=171, so the ROI is 122x164 and is
            // then stretched to 112x112.
            int width = Math.min((int) (recObject.getBox()[2] + 22 - 1), src_mat.cols() - 1);
            int height = Math.min((int) (recObject.getBox()[3] + 22 - 1), src_mat.rows() - 1);
            int width_sub = width - x + 1;
            int height_sub = height - y + 1;
            Rect roi = new Rect(x, y, width_sub, height_sub);
            Imgproc.resize(new Mat(src_mat, roi), src_face_mat, new Size(size, size), 0.0, 0.0, Imgproc.INTER_LINEAR);
        } else {
            Imgproc.warpAffine(src_mat, src_face_mat, tform, new Size(size, size));
        }

    }

    /**
     * Runs recognition on one batch and appends box, feature, landmarks and score for each face to
     * the four output lists. The loop stops at the shorter of the batch and the returned features,
     * so a failed or short recognition adds fewer entries.
     */
    private final void collectResults(ArrayList<Mat> alignBatch,
                                      ArrayList<FaceAnchor> anchorBatch,
                                      ArrayList<RecongFaceInfo> infoBatch,
                                      ArrayList<RectF> faceBounds,
                                      ArrayList<Float[]> landmsList,
                                      ArrayList<Mat> face_feature,
                                      ArrayList<Float> confidenceList) {
        ArrayList<Mat> alignFeatures = this.extractFeatures(alignBatch);
        for(int i = 0; i< alignBatch.size() && i< alignFeatures.size();i++) {
            FaceAnchor anchor = anchorBatch.get(i);

            RectF bounds = new RectF(anchor.getBoxEdge(0), anchor.getBoxEdge(1), anchor.getBoxEdge(2), anchor.getBoxEdge(3));
            Mat mat = alignFeatures.get(i);
            face_feature.add(mat);
            faceBounds.add(bounds);
            landmsList.add(infoBatch.get(i).getLandmark());
            confidenceList.add(infoBatch.get(i).getScore());

        }
    }

    /**
     * Loops over vec1's length, so vec2 must be at least as long. Each product is taken in float
     * before it is added to the double sum.
     */
    private final double dotProduct(float[] vec1, float[] vec2) {
        double sum = 0.0;
        int index = 0;

        for(int length = vec1.length; index < length; ++index) {
            sum += (double) (vec1[index] * vec2[index]);
        }

        return sum;
    }

    /**
     * Checks that loc, landms and conf have last dimensions 4, 10 and 2 and the same anchor count,
     * otherwise it returns null. Anchor k reads prior k, so the count must not exceed the 5875
     * loaded priors. The result is sorted by descending score and holds at most maxCandidates
     * anchors.
     */
    private final List<FaceAnchor> decodeDetections(Interpreter.Session detectSession, float wh_ratio_w, float wh_ratio_h) {
        // Prior boxes that could not be read give no detection this time; the next call reads again.
        try {
            getPriorBoxes();
        } catch (IllegalStateException e) {
            return null;
        }
        List<FaceAnchor> faceAnchorList = new ArrayList<>();
        Interpreter.Session.Tensor locTensor = detectSession.getOutput("loc");
        int[] locShape = locTensor != null ? locTensor.getShape() : null;
        if (locShape != null && locShape.length >= 3 && locShape[2] == 4) {
            Interpreter.Session.Tensor landmsTensor = detectSession.getOutput("landms");
            int[] landmsShape = landmsTensor != null ? landmsTensor.getShape() : null;
            if (landmsShape != null && landmsShape.length >= 3 && landmsShape[2] == 10) {
                Interpreter.Session.Tensor confTensor = detectSession.getOutput("conf");
                int[] confShape = confTensor != null ? confTensor.getShape() : null;
                if (confShape == null || confShape.length < 3 || confShape[2] != 2) {
                    return null;
                }

                if (!(locShape[1] == landmsShape[1]) || !(locShape[1] == confShape[1])) {
                    return null;
                }

                float[] locData = locTensor.getFloatData();
                float[] landmsData = landmsTensor.getFloatData();
                float[] confData = confTensor.getFloatData();

                if (locData != null && landmsData != null && confData != null) {
                    int count = confShape[1];

                    int k;
                    for(k = 0; k < count; ++k) {
                        // Each anchor has two conf values, and the second is the face score.
                        if (confData[k * 2 + 1] > this.scoreThreshold) {
                            float[] loc = new float[4];
                            for(int n1 = 0; n1 < 4; n1++){
                                loc[n1] = 0;
                            }
                            // Centre = prior centre + offset*0.1*prior size, and size = prior
                            // size*exp(offset*0.2); corners follow and are scaled to pixels.
                            // Example: prior (0.5,0.5,0.1,0.1), offsets (1,0,0,0), 640x480 image
                            // gives (294.4, 216, 358.4, 264).
                            loc[0] = this.getPriorBoxes()[k][0] + locData[(k*4 + 0)] * variances[0] * this.getPriorBoxes()[k][2] ;
                            loc[1] = this.getPriorBoxes()[k][1] + locData[k*4 + 1] * variances[0] * this.getPriorBoxes()[k][3] ;
                            loc[2] = this.getPriorBoxes()[k][2] * (float)Math.exp(locData[k*4 + 2] * variances[1]) ;
                            loc[3] = this.getPriorBoxes()[k][3] * (float)Math.exp(locData[k*4 + 3] * variances[1]);
                            loc[0] = loc[0] - loc[2]/2;
                            loc[1] = loc[1] - loc[3]/2;
                            loc[2] = loc[0] + loc[2];
                            loc[3] = loc[1] + loc[3];
                            loc[0] = loc[0] * wh_ratio_w;
                            loc[1] = loc[1] * wh_ratio_h;
                            loc[2] = loc[2] * wh_ratio_w;
                            loc[3] = loc[3] * wh_ratio_h;


                            float[] landms2 = new float[10];

                            for(int n1 = 0; n1 < 10; n1++){
                                landms2[n1] = 0;
                            }
                            // decode landmarks relative to the prior box
                            landms2[0] = (landms2[0] + this.getPriorBoxes()[k][0] + landmsData[k*10 + 0] * this.variances[0] * this.getPriorBoxes()[k][2]) ;
                            landms2[1] = (landms2[1] + this.getPriorBoxes()[k][1] + landmsData[k*10 + 1] * this.variances[0] * this.getPriorBoxes()[k][3]) ;
                            landms2[2] = (landms2[2] + this.getPriorBoxes()[k][0] + landmsData[k*10 + 2] * this.variances[0] * this.getPriorBoxes()[k][2]) ;
                            landms2[3] = (landms2[3] + this.getPriorBoxes()[k][1] + landmsData[k*10 + 3] * this.variances[0] * this.getPriorBoxes()[k][3]) ;
                            landms2[4] = (landms2[4] + this.getPriorBoxes()[k][0] + landmsData[k*10 + 4] * this.variances[0] * this.getPriorBoxes()[k][2]) ;
                            landms2[5] = (landms2[5] + this.getPriorBoxes()[k][1] + landmsData[k*10 + 5] * this.variances[0] * this.getPriorBoxes()[k][3]) ;
                            landms2[6] = (landms2[6] + this.getPriorBoxes()[k][0] + landmsData[k*10 + 6] * this.variances[0] * this.getPriorBoxes()[k][2]) ;
                            landms2[7] = (landms2[7] + this.getPriorBoxes()[k][1] + landmsData[k*10 + 7] * this.variances[0] * this.getPriorBoxes()[k][3]) ;
                            landms2[8] = (landms2[8] + this.getPriorBoxes()[k][0] + landmsData[k*10 + 8] * this.variances[0] * this.getPriorBoxes()[k][2]) ;
                            landms2[9] = (landms2[9] + this.getPriorBoxes()[k][1] + landmsData[k*10 + 9] * this.variances[0] * this.getPriorBoxes()[k][3]) ;

                            // scale landmarks to image size
                            for(int n1 = 0; n1 < 10; n1++){
                                if(n1%2==0){
                                    landms2[n1] *= wh_ratio_w;
                                }else {
                                    landms2[n1] *= wh_ratio_h;
                                }
                            }



                            // a, b and c are the side lengths between point 2 and point 1, point 2
                            // and point 0, and point 0 and point 1. The two fractions below are
                            // the law-of-cosines cosines at points 0 and 1.
                            float a = (float)Math.sqrt((landms2[4] - landms2[2])*(landms2[4] - landms2[2]) + (landms2[5] - landms2[3])*(landms2[5] - landms2[3]));
                            float b = (float)Math.sqrt((landms2[4] - landms2[0])*(landms2[4] - landms2[0]) + (landms2[5] - landms2[1])*(landms2[5] - landms2[1]));
                            float c = (float)Math.sqrt((landms2[0] - landms2[2])*(landms2[0] - landms2[2]) + (landms2[1] - landms2[3])*(landms2[1] - landms2[3]));
                            // skip faces whose eyes-nose triangle has an obtuse angle at either eye
                            if(!((b*b+c*c-a*a)/(2*b*c)<0) && !((a*a+c*c-b*b)/(2*a*c)<0)) {
                                // the nose must lie horizontally between the mouth corners and between the eyes
                                boolean noseOutside = landms2[4] < landms2[6] && landms2[4] < landms2[8]
                                        || landms2[4] > landms2[6] && landms2[4] > landms2[8]
                                        || landms2[4] < landms2[0] && landms2[4] < landms2[2]
                                        || landms2[4] > landms2[0] && landms2[4] > landms2[2];
                                // The box must lie fully inside the bitmap and be at least 16
                                // pixels wide and tall. For example, a 15.9-pixel-wide box is
                                // dropped.
                                if (!noseOutside && !(loc[0] < 0.0F) && !(loc[1] < 0.0F) && !(loc[2] > wh_ratio_w) && !(loc[3] > wh_ratio_h) && !(Math.abs(loc[0] - loc[2]) < 16.0F) && !(Math.abs(loc[1] - loc[3]) < 16.0F)) {
                                    RectF face_box = new RectF(loc[0], loc[1], loc[2], loc[3]);
                                    PointF[] landmark_points = new PointF[5];

                                    for (int l = 0; l < 5; ++l) {
                                        landmark_points[l] = new PointF();
                                    }

                                    for (int l = 0; l < 5; ++l) {
                                        landmark_points[l].x = landms2[l * 2];
                                        landmark_points[l].y = landms2[l * 2 + 1];
                                    }

                                    FaceAnchor faceAnchor = new FaceAnchor(confData[k * 2 + 1], landmark_points, face_box);
                                    faceAnchorList.add(faceAnchor);
                                }
                            }
                        }
                    }

                    // Sorting by descending score lets the trim below and nonMaxSuppression treat
                    // earlier anchors as stronger.
                    if (faceAnchorList.size() > 1) {
                        CollectionsKt.sortWith(faceAnchorList, new ScoreComparator<>());
                    }

                    if (faceAnchorList.size() > this.maxCandidates) {
                       // Removes the anchors beyond the first maxCandidates, so only the
                       // highest-scored ones remain.
                       faceAnchorList.removeAll(CollectionsKt.slice(faceAnchorList, RangesKt.until(this.maxCandidates, faceAnchorList.size())));
                    }



                    return faceAnchorList;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }

    }


    /**
     * Returns null for a null interpreter. A null detection session makes detectFaces return null,
     * and a null recognition session makes extractFeatures return an empty list.
     */
    private final Interpreter.Session createSession(Interpreter interpreter) {
        Interpreter.ScheduleConfig config = new Interpreter.ScheduleConfig();
        config.setNumThreads(2);
        config.setForwardType(ForwardType.FORWARD_CPU.getType());
        return interpreter != null ? interpreter.createSession(config) : null;
    }

    /**
     * Greedy suppression over a list already sorted by descending score. It keeps the first
     * remaining box, then retains only boxes whose overlap ratio with it is at most nmsThreshold.
     * Finally it trims to maxFaceCount.
     */
    private final List<FaceAnchor> nonMaxSuppression(List<FaceAnchor> faceRectList) {
        ArrayList<FaceAnchor> keptFaces = new ArrayList<>();
        if (faceRectList.isEmpty()) {
            return keptFaces;
        } else {
            int count = faceRectList.size();
            ArrayList<Integer> remaining = new ArrayList<>(count);

            for(int i = 0; i < count; ++i) {
                remaining.add(i);
            }

            while(remaining.size() > 0) {
                int best = remaining.get(0).intValue();
                keptFaces.add(faceRectList.get(best));
                int[] idx = CollectionsKt.toIntArray(remaining);
                remaining.clear();

                // best is compared with itself too. Its overlap ratio of 1 exceeds the threshold,
                // so it always leaves remaining and the loop ends.
                for (int k : idx) {
                    float xx1 = Math.max((faceRectList.get(best)).getBoxEdge(0), (faceRectList.get(k)).getBoxEdge(0));
                    float yy1 = Math.max((faceRectList.get(best)).getBoxEdge(1), (faceRectList.get(k)).getBoxEdge(1));
                    float xx2 = Math.min((faceRectList.get(best)).getBoxEdge(2), (faceRectList.get(k)).getBoxEdge(2));
                    float yy2 = Math.min((faceRectList.get(best)).getBoxEdge(3), (faceRectList.get(k)).getBoxEdge(3));
                    // Sizes count pixels inclusively (+1). Example: (0,0,9,9) and (5,0,14,9)
                    // overlap 5x10=50 of 100+100-50, a ratio of 0.33, so the second box is
                    // retained.
                    float w = Math.max(xx2 - xx1 + (float)1, 0.0F);
                    float h = Math.max(yy2 - yy1 + (float)1, 0.0F);
                    float inter_area = w * h;
                    float rec_area1 = ((faceRectList.get(best)).getBoxEdge(2) - (faceRectList.get(best)).getBoxEdge(0) + (float)1) * ((faceRectList.get(best)).getBoxEdge(3) - (faceRectList.get(best)).getBoxEdge(1) +1);
                    float rec_area2 = ((faceRectList.get(k)).getBoxEdge(2) - (faceRectList.get(k)).getBoxEdge(0) + (float)1) * ((faceRectList.get(k)).getBoxEdge(3) - (faceRectList.get(k)).getBoxEdge(1) + (float)1);
                    if ((inter_area / (rec_area1 + rec_area2 - inter_area) <= this.nmsThreshold)) {
                        remaining.add(k);
                    }
                }
            }

            if (keptFaces.size() > this.maxFaceCount) {
                keptFaces.removeAll(CollectionsKt.slice(keptFaces, RangesKt.until(this.maxFaceCount, keptFaces.size())));
            }

            return keptFaces;
        }
    }



    /**
     * Returns one L2-normalised 1x256 Mat per face, in input order. The list is empty if the
     * session is missing or the output is not [n,256].
     */
    private final ArrayList<Mat> extractFeatures(List<? extends Mat> matList) {
        ArrayList<Mat> resultFeaturesList= new ArrayList<>();
        ImageProcessor.ImageProcessorConfig imageConfig = new ImageProcessor.ImageProcessorConfig();
        imageConfig.setFilter(ImageProcessor.FilterType.BILINEAL);
        imageConfig.setMean(new float[]{127.5F, 127.5F, 127.5F, 0.0F});
        // Together with the 127.5 mean, multiplying by 1/127.5 maps pixel values 0..255 to -1..1.
        imageConfig.setNormal(new float[]{0.007843138F, 0.007843138F, 0.007843138F, 0.0F});
        imageConfig.setDestFormat(ImageProcessor.ImageFormat.BGR);
        Interpreter.Session session = this.recognizeSession;
        if (session != null) {
            Interpreter.Session.Tensor recognizeInput = this.recognizeInput;
            if (recognizeInput != null) {
                // The input is resized to the batch size and the session reshaped before data is
                // written; the sizes here are always 1 to 5.
                recognizeInput.resize(new int[]{matList.size(), 3, 112, 112});
            }
            session.reshape();
            int matCount = matList.size();
            ArrayList<MatNative> nativeMats = new ArrayList<>(matCount);

            for(int i = 0; i < matCount; ++i) {
                Mat faceMat = matList.get(i);
                // Only the native data address and size are passed, so the Mats in matList must
                // stay alive until convertMats returns.
                nativeMats.add(new MatNative(faceMat.dataAddr(), faceMat.cols(), faceMat.rows()));
            }

            ImageProcessor.ImageProcessorConfig.convertMats(nativeMats, 112, 112, 3, this.recognizeInput, imageConfig);
            session.run();
            Interpreter.Session.Tensor outputTensor = session.getOutput("feature");
            if (outputTensor != null) {
                float[] outputData = outputTensor.getFloatData();
                if (outputData!=null){
                    int[] outputShape = outputTensor.getShape();
                    if(outputShape!=null && outputShape.length>=2 && outputShape[1]==256){
                        for(int s=0; s<outputShape[0];s++){
                            Mat inputimg = new Mat(1, 256,  CvType.CV_32FC1);
                            Mat outputimg = new Mat();
                            inputimg.put(0, 0, ArraysKt.sliceArray(outputData, RangesKt.until(s*256, s*256 + outputShape[1])));
                            // Norm type 4 is NORM_L2 with alpha 1, giving unit-length vectors, so
                            // dot products in clusterLabels lie in -1..1.
                            Core.normalize(inputimg, outputimg, 1.0D, -1.0D, 4);
                            resultFeaturesList.add(outputimg);
                        }
                    }
                }
            }
        }


        return resultFeaturesList;
    }


    /**
     * Releases both native interpreters when they exist; the fields keep their references
     * afterwards.
     */
    public final void release() {
        Interpreter interpreter = this.detector;
        if (interpreter != null) {
            interpreter.release();
        }

        interpreter = this.recognizer;
        if (interpreter != null) {
            interpreter.release();
        }

    }

    private final Interpreter.Session.Tensor getOutputTensor() {
        return (Interpreter.Session.Tensor)this.outputTensorLazy.getValue();
    }

    /**
     * Can throw IllegalStateException from PriorBoxLoader. The lazy value is then not stored, so a
     * later call tries the read again.
     */
    private final float[][] getPriorBoxes() {
        return (float[][])this.priorBoxesLazy.getValue();
    }

    /**
     * Loads the detection and recognition models from the configured model directory and creates a
     * CPU session for each. Either session may be null if its interpreter is null, and the later
     * methods check for that.
     */
    public MnnFaceDetector() {
        Interpreter.Factory factory = Interpreter.factory;
        this.detector = factory.createInterpreter(new StringBuilder().append(FaceClusterDepConfig.getModelDir()).append("RFBFaceDetector_320_fp16.mnn").toString());
        this.detectSession = this.createSession(this.detector);
        this.outputTensorLazy = LazyKt.lazy(new OutputTensorLoader());
        this.recognizer = factory.createInterpreter(new StringBuilder().append(FaceClusterDepConfig.getModelDir()).append("input5_v3_resnet_fp16.mnn").toString());
        this.recognizeSession = this.createSession(this.recognizer);
        Interpreter.Session recognizeSession = this.recognizeSession;
        this.recognizeInput = recognizeSession != null ? recognizeSession.getInput(null) : null;

        this.priorBoxesLazy = LazyKt.lazy(MnnFaceDetector.PriorBoxLoader.INSTANCE);
        this.scoreThreshold = 0.92D;
        this.similarityThreshold = 0.54D;
        this.nmsThreshold = 0.40D;
        this.maxFaceCount = 100;
        this.maxCandidates = 500;

    }

    // lazily prepares the detector input tensor for a 1x3x320x320 image
    final class OutputTensorLoader extends Lambda<Interpreter.Session.Tensor> implements Function0<Interpreter.Session.Tensor> {
        @Override
        public final Interpreter.Session.Tensor invoke() {
            Interpreter.Session session = MnnFaceDetector.this.detectSession;
            Interpreter.Session.Tensor inputTensor = session != null ? session.getInput(null) : null;
            if (inputTensor != null) {
                // The resize only takes effect once the session is reshaped, which the next step
                // does before the tensor is returned.
                inputTensor.resize(new int[]{1, 3, 320, 320});
            }

            Interpreter.Session reshapeSession = MnnFaceDetector.this.detectSession;
            if (reshapeSession != null) {
                reshapeSession.reshape();
            }

            return inputTensor;
        }

        OutputTensorLoader() {
            super(0);
        }
    }

    // reads the prior boxes from priorV3.txt, one space-separated box per line; missing lines become zero boxes
    static final class PriorBoxLoader extends Lambda<float[][]> implements Function0<float[][]> {
        public static final MnnFaceDetector.PriorBoxLoader INSTANCE = new MnnFaceDetector.PriorBoxLoader();

        @Override
        public final float[][] invoke() {
            List<String> source;
            try {
                // The asset is copied into the cache first, and the resulting file is read as
                // UTF-8 lines.
                source = FilesKt.readLines(new File(FileUtils.copyAssetToCache(AppContextHolder.context, "priorV3.txt", true)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException("prior boxes could not be read", e);
            }

            float[][] priorBoxes;
            // A read failure is thrown, so nothing is cached and the next access reads again. For
            // an empty file every prior becomes a zero box, and decodeDetections finds no face
            // because of its 16-pixel minimum size.
            if (source == null || source.isEmpty()) {
                priorBoxes = new float[5875][];

                for (int i = 0; i < 5875; ++i) {
                    float[] box = new float[4];
                    for (int j = 0; j < 4; ++j) {
                        box[j] = 0.0F;
                    }

                    priorBoxes[i] = box;
                }
            } else {
                priorBoxes = new float[5875][];

                for (int i = 0; i < 5875; ++i) {
                    float[] box;
                    if (i >= source.size()) {
                        box = new float[4];
                        for (int j = 0; j < 4; ++j) {
                            box[j] = 0.0F;
                        }
                    } else {
                        // Each line is split on single spaces, and every piece is parsed as a
                        // float giving cx, cy, w and h.
                        List<String> parts = StringsKt.split(source.get(i), new String[]{" "}, false, 0);
                        Collection<Float> values = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
                        for (String part : parts) {
                            values.add(Float.parseFloat(part));
                        }
                        box = CollectionsKt.toFloatArray(values);
                    }

                    priorBoxes[i] = box;
                }
            }

            return priorBoxes;
        }

        PriorBoxLoader() {
            super(0);
        }
    }

    // orders face anchors by descending score
    public static final class ScoreComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T t1, T t2) {
            // Comparing t2 against t1 reverses the natural order, so the highest score comes
            // first; elements must be FaceAnchor.
            return ComparisonsKt.compareValues(((FaceAnchor)t2).getScore(), ((FaceAnchor)t1).getScore());
        }
    }
}
