/*
 * Singleton holding cached classification results: a flat image list, image lists keyed by string,
 * a list of scene result lists and group templates. removeImagesAndBuild deletes the given images
 * by key from every one of these lists and then rebuilds groups. It takes the images either from
 * all keyed lists or, when keys is empty, from the last scene result list. The rebuild uses
 * ClassifySummaryBuilder to pick a top group and fill the other groups with images.
 */
package com.tencent.gallerymanager.classify;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.service.category.ClassifySummaryBuilder;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.ClassifyPlaceholder;
import com.tencent.gallerymanager.service.classification.obj.ImageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ClassifyResultCache {
    private static volatile ClassifyResultCache sInstance;

    private ArrayList<String> keys;
    private ArrayList<AbsImageInfo> allImages;
    private HashMap<String, ArrayList<AbsImageInfo>> imagesByKey;
    private ArrayList<ImageList> sceneResults;
    private ArrayList<ClassifyGroup> groups;

    private ClassifyResultCache() {
    }

    /**
     * keys decides the source: when it has entries the keyed lists are merged; otherwise the last
     * scene list is used, e.g. index 2 of three lists. A new placeholder is returned in every
     * case.
     */
    private ClassifyPlaceholder buildResult() {
        if (keys != null && keys.size() > 0) {
            buildGroups(flattenImagesByKey());
        } else if (sceneResults != null && sceneResults.size() > 0) {
            int index = sceneResults.size() - 1;
            ImageList lastList = sceneResults.get(index);
            buildGroups(lastList.images);
        }
        return new ClassifyPlaceholder();
    }

    /**
     * Null when there are no group templates. Otherwise the top group, if findTopGroup finds one,
     * comes first, followed by the other groups after fillImages has given them images.
     */
    private ArrayList<ClassifyGroup> buildGroups(ArrayList<AbsImageInfo> images) {
        if (groups != null && groups.size() > 0) {
            ArrayList<ClassifyGroup> finished = new ArrayList<>();
            ClassifySummaryBuilder builder = ClassifySummaryBuilder.getInstance();
            ArrayList<ClassifyGroup> summaries = builder.copyGroups(groups);
            ClassifyGroup info = builder.findTopGroup(summaries);
            if (info != null) {
                finished.add(info);
            }

            ArrayList<ClassifyGroup> infos = builder.getOtherGroups(summaries);
            builder.fillImages(infos, images, false);

            if (infos != null && infos.size() > 0) {
                finished.addAll(infos);
            }
            return finished;
        }
        return null;
    }

    /**
     * Null for a missing or empty map; lists are appended in HashMap order, so the merged order is
     * not fixed and an image stored under two keys appears twice.
     */
    private ArrayList<AbsImageInfo> flattenImagesByKey() {
        ArrayList<AbsImageInfo> images = null;
        if (imagesByKey != null && imagesByKey.size() > 0) {
            images = new ArrayList<>();
            for (Map.Entry<String, ArrayList<AbsImageInfo>> entry : imagesByKey.entrySet()) {
                ArrayList<AbsImageInfo> list = entry.getValue();
                if (list != null && list.size() > 0) {
                    images.addAll(list);
                }
            }
        }
        return images;
    }


    public static ClassifyResultCache getInstance() {
        synchronized(ClassifyResultCache.class) {
            if (sInstance == null) {
                sInstance = new ClassifyResultCache();
            }
        }
        return sInstance;
    }


    /**
     * For each image to remove, scans from the end and deletes only the first match by key, so
     * keys [a, b, a] minus [a] leave [a, b]; removeImages and its keys must be non-null.
     */
    private final void removeImages(ArrayList<AbsImageInfo> images, ArrayList<AbsImageInfo> removeImages) {
        if (images != null && images.size() > 0) {
            for (AbsImageInfo removeImage : removeImages) {
                int index = images.size() - 1;
                for (; index >= 0; index--) {
                    AbsImageInfo image = images.get(index);
                    if (removeImage.getKey().equals(image.getKey())) {
                        images.remove(index);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A null or empty removal list skips deletion but still rebuilds.
     */
    public ClassifyPlaceholder removeImagesAndBuild(ArrayList<AbsImageInfo> removeImages) {
        if (removeImages != null && removeImages.size() > 0) {
            removeImages(allImages, removeImages);
            if (sceneResults != null && sceneResults.size() > 0) {
                for (ImageList result : sceneResults) {
                    removeImages(result.images, removeImages);
                }
            }
            if (imagesByKey != null && imagesByKey.size() > 0) {
                for (Map.Entry<String, ArrayList<AbsImageInfo>> entry : imagesByKey.entrySet()) {
                    removeImages(entry.getValue(), removeImages);
                }
            }
        }
        return buildResult();
    }
}
