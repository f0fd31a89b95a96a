package com.tencent.gallerymanager.facedetect;

public class FaceFeatureNames {
    /**
     * Label for a feature code 100–106, the keys used in OpenCvFaceDetector maps; other codes give "".
     */
    static public String featureName(int feature) {
        switch (feature) {
            case 100:
                return "frontal face";
            case 101:
                return "eyes";
            case 102:
                return "left_eye";
            case 103:
                return "right_eye";
            case 104:
                return "nose";
            case 105:
                return "mouth";
            case 106:
                return "profile face";
            default:
                return "";

        }
    }
}
