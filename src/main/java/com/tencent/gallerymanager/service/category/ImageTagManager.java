/*
 * Keeps per-image feature records in ImageTagRepository and derives tag IDs from them. An instance
 * loads every record, plus a threshold list, when it is constructed. The thresholds start as
 * defaults copied from TagThresholds.thresholds and are then overridden by stored rule scores.
 * attachYoutuTags looks up each item's sha among the loaded records and keeps the indices whose
 * weight reaches the threshold at the same index. The static methods work directly on the
 * repository: they insert scores, delete records of local images, and move a tag ID between a
 * record's ids and faceIds lists.
 */
package com.tencent.gallerymanager.service.category;

import BELVELIA.PhotoProfileItem;

import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.database.ImageTagRepository;
import com.tencent.gallerymanager.database.TagRuleRepository;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.FeatureInfo;
import com.tencent.gallerymanager.model.TagInfo;
import com.tencent.gallerymanager.service.classification.obj.ClassifyResult;

import java.util.ArrayList;

/**
 * tagInfos holds what ImageTagRepository.getAll returned in the constructor and is searched
 * linearly by findTagInfo. thresholds is indexed by tag ID: entry i is the minimum weight at index
 * i for tag i to pass.
 */
public class ImageTagManager {
    // 本地标签数据列表
    private ArrayList<FeatureInfo> tagInfos;
    // 判断识别后标签ID是否符合的分数值列表
    private ArrayList<Float> thresholds;

    public ImageTagManager() {
        tagInfos = ImageTagRepository.getInstance(AppContextHolder.context).getAll();
        // initThresholds reads the stored rules only here, so a new instance is needed to pick up
        // changed rules.
        initThresholds();
    }

    /**
     * 删除图片标签数据
     *
     * @param images 需要判断/移除的图片列表
     */
    public static void deleteTagInfos(ArrayList<AbsImageInfo> images) {
        // Null or empty input does nothing. Null entries and non-local images are skipped, so
        // their records remain. deleteByKeys still runs when no key was collected.
        if (images != null && images.size() > 0) {
            ArrayList<String> deleted = new ArrayList<>(images.size());
            for (AbsImageInfo imageInfo : images) {
                if (imageInfo != null && imageInfo.isLocal()) {
                    deleted.add(imageInfo.getKey());
                }
            }
            ImageTagRepository.getInstance(AppContextHolder.context).deleteByKeys(deleted);
        }
    }

    /**
     * Returns the first loaded record whose name equals key ignoring case. Returns null when key
     * is empty, nothing is loaded, or no name matches.
     */
    private FeatureInfo findTagInfo(String key) {
        FeatureInfo tagInfo = null;
        if (tagInfos != null && !TextUtils.isEmpty(key)) {
            for (FeatureInfo info : tagInfos) {
                if (key.equalsIgnoreCase(info.name)) {
                    tagInfo = info;
                    break;
                }
            }
        }
        return tagInfo;
    }

    /**
     * 读取保存的规则分数线
     *
     * @return 规则分数的集合
     */
    private ArrayList<ClassifyResult> loadRuleScores() {
        TagRuleRepository repository = TagRuleRepository.getInstance(AppContextHolder.context);
        ArrayList<TagInfo> ruleList = repository.getAllRules();
        ArrayList<ClassifyResult> rules = null;
        if (ruleList != null && ruleList.size() > 0) {
            rules = new ArrayList<>(ruleList.size());
            for (TagInfo info : ruleList) {
                if (info != null) {
                    try {
                        ClassifyResult rule = new ClassifyResult();
                        rule.index = info.code;
                        // The rule's code becomes the threshold index and its tag text is parsed
                        // as the score. A rule whose tag is not a number is logged and skipped,
                        // leaving the default threshold for that index.
                        rule.score = Float.parseFloat(info.tag);
                        rules.add(rule);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Returns null, not an empty list, when the repository has no rules; initThresholds checks
        // for both.
        return rules;
    }

    private ArrayList<Integer> getPassedTagIds(String key) {
        // Collects every index whose weight is at least the threshold at the same index. Example:
        // weights [0.2, 0.7, 0.5] with thresholds [0.3, 0.6, 0.5] give [1, 2]. The result is null
        // when no record matches or it has no weights, and an empty list when none passes.
        FeatureInfo info = findTagInfo(key);
        ArrayList<Integer> tagIds = null;
        if (info != null && info.weights != null && info.weights.size() > 0) {
            tagIds = new ArrayList<Integer>();
            // The loop stops at the shorter of the two lists, so weights beyond the threshold
            // count are ignored.
            for (int index = 0; index < info.weights.size() && index < thresholds.size(); index++) {
                if (info.weights.get(index) >= thresholds.get(index)) {
                    tagIds.add(index);
                }
            }
        }
        return tagIds;
    }

    /**
     * 读取阈值并使用新的阈值
     */
    private void initThresholds() {
        // Defaults come first so that rules can overwrite single entries by index.
        thresholds = new ArrayList<>(TagThresholds.thresholds.length);
        for (int i = 0; i < TagThresholds.thresholds.length; i++) {
            thresholds.add(TagThresholds.thresholds[i]);
        }

        ArrayList<ClassifyResult> rules = loadRuleScores();
        if (rules != null && rules.size() > 0) {
            for (ClassifyResult rule : rules) {
                int index = rule.index;
                // A rule whose code falls outside the default range is ignored, so the list never
                // grows beyond TagThresholds.thresholds.length.
                if (index >= 0 && index < thresholds.size()) {
                    thresholds.set(rule.index, rule.score);
                }
            }
        }

    }

    public static void addTagToImages(ArrayList<AbsImageInfo> images, int tagId) {
        // Images without a stored record are skipped, so the tag is not added for them. Each
        // changed record is queued once and all are written in one updateAll call. List entries
        // must be non-null, since getKey is called without a check.
        if (images != null && images.size() > 0) {
            ImageTagRepository tagHelper = ImageTagRepository.getInstance(AppContextHolder.context);
            ArrayList<FeatureInfo> updateTags = new ArrayList<>(images.size());
            for (AbsImageInfo imageInfo : images) {
                String key = imageInfo.getKey();
                FeatureInfo tagInfo = tagHelper.findByKey(key);
                if (tagInfo != null) {
                    if (tagInfo.ids == null) {
                        tagInfo.ids = new ArrayList<Integer>();
                        tagInfo.ids.add(tagId);
                        updateTags.add(tagInfo);
                    } else {
                        if (!tagInfo.ids.contains(tagId)) {
                            tagInfo.ids.add(tagId);
                            updateTags.add(tagInfo);
                        }
                    }
                    // 排除的Id列表
                    if (tagInfo.faceIds != null && tagInfo.faceIds.contains(tagId)) {
                        // Boxing the ID makes remove delete by value; remove(int) would instead
                        // remove the element at position tagId.
                        tagInfo.faceIds.remove(new Integer(tagId));
                        // A record already queued because its ids list changed is not queued a
                        // second time.
                        if (!updateTags.contains(tagInfo)) {
                            updateTags.add(tagInfo);
                        }
                    }
                }
            }

            if (updateTags.size() > 0) {
                tagHelper.updateAll(updateTags);
            }
        }
    }

    public static void saveTagScores(String key, float[] tagScores) {
        // Inserts a new record named by key, with the scores copied into a list. Nothing happens
        // for an empty key or an empty array.
        if (!TextUtils.isEmpty(key) && tagScores != null && tagScores.length > 0) {
            FeatureInfo tagInfo = new FeatureInfo();
            tagInfo.name = key;
            ArrayList<Float> scores = new ArrayList<Float>(tagScores.length);
            for (float v : tagScores) {
                scores.add(v);
            }
            tagInfo.scores = scores;
            ImageTagRepository tagHelper = ImageTagRepository.getInstance(AppContextHolder.context);
            tagHelper.insert(tagInfo);
        }
    }

    public static void excludeTagFromImages(ArrayList<AbsImageInfo> images, int tagId) {
        // Mirrors addTagToImages: the ID is added to faceIds and removed from ids. After either
        // call, the ID sits in only one of the two lists for each record found.
        if (images != null && images.size() > 0) {
            ImageTagRepository tagHelper = ImageTagRepository.getInstance(AppContextHolder.context);
            ArrayList<FeatureInfo> updateTags = new ArrayList<>(images.size());
            for (AbsImageInfo imageInfo : images) {
                String key = imageInfo.getKey();
                FeatureInfo tagInfo = tagHelper.findByKey(key);
                if (tagInfo != null) {
                    if (tagInfo.faceIds == null) {
                        tagInfo.faceIds = new ArrayList<Integer>();
                        tagInfo.faceIds.add(tagId);
                        updateTags.add(tagInfo);
                    } else {
                        if (!tagInfo.faceIds.contains(tagId)) {
                            tagInfo.faceIds.add(tagId);
                            updateTags.add(tagInfo);
                        }
                    }
                    // 从包含的Id列表中移除
                    if (tagInfo.ids != null && tagInfo.ids.contains(tagId)) {
                        // Removal by boxed value, as in addTagToImages.
                        tagInfo.ids.remove(new Integer(tagId));
                        if (!updateTags.contains(tagInfo)) {
                            updateTags.add(tagInfo);
                        }
                    }
                }
            }

            if (updateTags.size() > 0) {
                tagHelper.updateAll(updateTags);
            }
        }
    }

    /**
     * @param images 需要寻找tag id 的用户视频与图片的适配列表
     */
    public ArrayList<PhotoProfileItem> attachYoutuTags(ArrayList<PhotoProfileItem> images) {
        // Items are updated in place and the same list is returned. Each item's youtuTagList is
        // replaced and becomes null when its sha matches no loaded record. When no records are
        // loaded, including after release, items keep their existing lists.
        if (images != null && images.size() > 0) {
            if (tagInfos != null && tagInfos.size() > 0) {
                // 查找每张图片符合的分数线的标签列表
                for (PhotoProfileItem photoInfo : images) {
                    if (photoInfo != null) {
                        photoInfo.youtuTagList = getPassedTagIds(photoInfo.sha);
                    }
                }
            }
        }
        return images;
    }

    public void release() {
        // Clears and drops both lists. Afterwards attachYoutuTags returns its input unchanged, so
        // the instance can no longer tag anything.
        if (tagInfos != null) {
            tagInfos.clear();
            tagInfos = null;
        }

        if (thresholds != null) {
            thresholds.clear();
            thresholds = null;
        }
    }
}
