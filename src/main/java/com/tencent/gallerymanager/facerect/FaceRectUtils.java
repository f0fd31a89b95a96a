/*
 * Merges all face rects recorded for an image into one box, then turns it into pixel coordinates
 * rotated back by the image's orientation.
 */
package com.tencent.gallerymanager.facerect;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.cloud.FaceClusterHelper;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 根据人脸聚类数据计算人脸区域的工具类
 */
public class FaceRectUtils {

    /**
     * Looks up the image's cluster entries by its key and grows the first entry's faceRect in
     * place to cover the rest. The returned object is that entry's own rect, or null when there
     * are no entries.
     */
    public static RectF getFaceUnionRect(ImageInfo imageInfo) {
        RectF rect = null;

        ArrayList<OneFaceClusterInfo> ofcis = FaceClusterHelper.getClusterInfosByPath(imageInfo.getKey());
        if (!CollectionUtils.isCollectionEmpty(ofcis)) {
            Iterator<OneFaceClusterInfo> iterator = ofcis.iterator();
            rect = iterator.next().faceRect;
            while (iterator.hasNext()) {
                RectF tmp = iterator.next().faceRect;
                rect.set(Math.min(rect.left, tmp.left), Math.min(rect.top, tmp.top),
                        Math.max(rect.right, tmp.right), Math.max(rect.bottom, tmp.bottom));
            }
        }
        return rect;
    }

    public static Rect getFaceRect(ImageInfo imageInfo) {
        RectF rect = getFaceUnionRect(imageInfo);
        if (rect != null) {
            int orientation = imageInfo.orientation;
            Matrix matrix = new Matrix();
            // The rotation by -orientation pivots on (0.5, 0.5), so the rect is handled as
            // fractions of the image before scaling. Example: orientation 180 turns
            // (0.1,0.2,0.3,0.4) into (0.7,0.6,0.9,0.8). With width 1000 and height 800 that is
            // about Rect(700, 480, 900, 640), since the int casts drop any fraction.
            matrix.setRotate(-orientation, 0.5f, 0.5f);
            matrix.mapRect(rect);
            return new Rect(((int)(rect.left * imageInfo.width)), ((int)(rect.top * imageInfo.height)), ((int)(
                    rect.right * imageInfo.width)), ((int)(rect.bottom * imageInfo.height)));
        }

        return null;
    }

}
