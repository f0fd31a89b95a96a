/*
 * Groups photos by visual similarity and returns one photo per group. Each item joins the first
 * existing group holding any member whose feature scores at least similarThreshold against it, or
 * else starts a new group, so the result depends on input order. Features are decoded once per
 * path into featureCache during one groupSimilar call, then released with finish and cleared.
 * Groups of two or more are reduced by the supplied RepresentativePicker.
 */
package com.tencent.gallerymanager.story;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaItem;
import com.tencent.qqimagecompare.QQImageFeatureHSV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimilarPhotoGrouper {

    HashMap<String, QQImageFeatureHSV> featureCache = new HashMap<String, QQImageFeatureHSV>();
    RepresentativePicker picker;
    /**
     * Minimum compareFeatures score for two photos to count as similar; a missing feature scores 0
     * and so never matches.
     */
    private int similarThreshold = 75;
    private ImageFeatureHelper extractor = new ImageFeatureHelper();

    public SimilarPhotoGrouper(RepresentativePicker picker) {
        this.picker = picker;
    }

    /**
     * Decodes the feature for a path at most once while it stays in the map; the map is freed at
     * the end of groupSimilar.
     */
    private QQImageFeatureHSV getFeature(String path) {
        QQImageFeatureHSV ans = featureCache.get(path);
        if (ans == null) {
            byte[] featureBytes = extractor.getCachedFeatureBytes(path);
            ans = ImageFeatureHelper.deserializeFeature(featureBytes);
            featureCache.put(path, ans);
        }
        return ans;
    }

    /**
     * 在information中选出具有代表性的几张图片。
     */
    public List<WxMediaItem> groupSimilar(List<WxMediaItem> information) {
        List<List<WxMediaItem>> group = new ArrayList<List<WxMediaItem>>();
        for (WxMediaItem item : information) {
            String path1 = item.filePath;
            boolean hasClass = false;
            // Each item is scored against members of earlier groups, so n photos need up to
            // n(n-1)/2 comparisons, e.g. when none are similar.
            for (List<WxMediaItem> clazz : group) {
                for (WxMediaItem clazzHead : clazz) {
                    String path2 = clazzHead.filePath;
                    if (ImageFeatureHelper.compareFeatures(getFeature(path1), getFeature(path2))
                            >= similarThreshold) {
                        hasClass = true;
                        break;
                    }
                }

                if (hasClass) {
                    clazz.add(item);
                    break;
                }
            }
            if (!hasClass) {
                List<WxMediaItem> clazz = new ArrayList<WxMediaItem>();
                clazz.add(item);
                group.add(clazz);
            }
        }
        // Releases every decoded feature before picking; the map is emptied so the next call
        // decodes again.
        for (QQImageFeatureHSV feature : featureCache.values()) {
            if (feature != null) {
                feature.finish();
            }
        }
        featureCache.clear();

        List<WxMediaItem> ans = new ArrayList<WxMediaItem>();
        // Output keeps group creation order; singleton groups are returned as they are without
        // calling the picker.
        for (List<WxMediaItem> clazz : group) {
            if (clazz.size() > 1) {
                ans.add(picker.pickRepresentative(clazz));
            } else {
                ans.add(clazz.get(0));
            }
        }
        return ans;
    }

    public interface RepresentativePicker {

        public WxMediaItem pickRepresentative(List<WxMediaItem> sameClassMedias);
    }
}
