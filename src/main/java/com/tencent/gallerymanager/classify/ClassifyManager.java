/*
 * Process-wide facade over a single ClassifyEngine that stays null until initClassifier or
 * addWxImages creates it and starts its asynchronous init. Until then the queries return null,
 * false or STATE_IDLE, while the two scene-result setters still save the result through the static
 * ClassifyEngine.saveSceneResult. Group queries take the group list from the
 * ClassifySummaryBuilder singleton, let the engine insert place groups or count summaries, and
 * write the list back with updateGroups before returning it. Image additions and removals go to
 * the report layer's saveClassifyAccurate2 together with a callback that updates the engine and
 * reports the action.
 */
package com.tencent.gallerymanager.classify;

import androidx.annotation.WorkerThread;

import com.tencent.gallerymanager.business.sceneclassify.SceneAndIdClassifyRes;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.service.category.ClassifyEngine;
import com.tencent.gallerymanager.service.category.ClassifySummaryBuilder;
import com.tencent.gallerymanager.service.category.ImageListUtils;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGroup;
import com.tencent.gallerymanager.ui.main.classification.ClassifyReporter;
import com.tencent.gallerymanager.ui.main.selectphoto.filter.ListFilter;

import java.util.ArrayList;

public class ClassifyManager {
    /**
     * Created on the first getInstance call and never reassigned afterwards.
     */
    private static volatile ClassifyManager sInstance;
    /**
     * Null until initClassifier runs; each public method that uses it either checks it for null
     * first or, in addWxImages, creates it.
     */
    private ClassifyEngine classifier;

    /**
     * Takes the class lock on every call; the null test inside the lock ensures only one instance
     * is ever built.
     */
    public static ClassifyManager getInstance() {
        synchronized (ClassifyManager.class) {
            if (sInstance == null) {
                sInstance = new ClassifyManager();
            }
        }
        return sInstance;
    }

    private ClassifyManager() {
    }

    /**
     * Passed as the callback from addImagesAndClassify, which has already checked that the engine
     * exists. Only who values accepted by isSecretType reach the engine, but the face action is
     * reported for every who.
     */
    private void classifyAndNotify(final int who, ArrayList<AbsImageInfo> images) {
        if (ImageListUtils.isSecretType(who)) {
            // 添加到分类结果里面
            classifier.addClassifyIds(images, who);
        }
        ClassifyReporter.reportFaceAction(who);
    }

    /**
     * Counterpart of classifyAndNotify for removeImagesAndClassify: secret types are removed from
     * the engine's results, and the move action is reported in all cases.
     */
    private void removeAndNotify(final int who, ArrayList<AbsImageInfo> images) {
        if (ImageListUtils.isSecretType(who)) {
            // 从分类结果中删除
            classifier.removeClassifyIds(images, who);
        }
        ClassifyReporter.reportMoveAction(who);
    }

    /**
     * 微信图片加入分类管理器
     */
    public void addWxImages(ArrayList<ImageInfo> wxImages) {
        // Creating the engine here lets images that arrive before any explicit init still reach
        // addClassifyAsync; a null or empty list creates the engine but queues nothing.
        if (classifier == null) {
            initClassifier();
        }
        if (wxImages != null && wxImages.size() > 0) {
            String message = "addWxImagesClassify size=" + wxImages.size();
            classifier.addClassifyAsync(wxImages);
        }
    }

    /**
     * Returns false, recording nothing, when no engine exists yet.
     */
    public boolean setIdClassifyResult(String path, int type) {
        if (classifier != null) {
            classifier.classifyPath(path, type);
            return true;
        }
        return false;
    }

    /**
     * Without an engine the scene result is still saved through the static saveSceneResult, yet
     * false is returned, so false does not mean the result was lost.
     */
    public boolean setSceneClassifyResult(String path, SceneAndIdClassifyRes wxResult, int type) {
        if (classifier != null) {
            classifier.classifyWithResult(path, wxResult, type);
            return true;
        } else {
            ClassifyEngine.saveSceneResult(path, wxResult);
        }
        return false;
    }

    /**
     * Marks the old path invalid in the engine for this type; false when there is no engine to
     * tell.
     */
    public boolean updateIdClassify(String oldPath, int type) {
        if (classifier != null) {
            classifier.markPathInvalid(oldPath, type);
            return true;
        }
        return false;
    }

    /**
     * 回调图片的 id 和 scene 分类结果
     */
    public boolean callBackIdAndSceneResult(String path, SceneAndIdClassifyRes wxResult, int type) {
        // Same fallback as setSceneClassifyResult: with no engine the result is saved statically
        // and false is returned; with one, handleWxResult processes it.
        if (classifier != null) {
            String message = "callBackIdAndSceneClassifyResult path=" + path + "";
            classifier.handleWxResult(path, wxResult, type);
            return true;
        } else {
            ClassifyEngine.saveSceneResult(path, wxResult);
        }
        return false;
    }

    public boolean addImageToClassify(ImageInfo image) {
        // Images carrying flag 16 are turned away before the engine is consulted.
        if (ImageInfoUtils.hasFlag(image, 16)) {
            return false;
        }
        // Same test as isClassifyReady: a request is made only when the engine exists and has left
        // STATE_IDLE.
        if (classifier != null && classifier.getState() != ClassifyEngine.STATE_IDLE) {
            classifier.requestClassify(image);
            return true;
        }
        return false;
    }

    /**
     * Unlike getClassifyGroups this also runs insertPlaceGroups, in the order insert place groups,
     * count summaries, then store the list back through updateGroups.
     */
    @WorkerThread
    public ArrayList<ClassifyGroup> getClassifyGroupsWithWorker() {
        if (classifier != null) {
            ArrayList<ClassifyGroup> groups = ClassifySummaryBuilder.getInstance().getGroups();
            classifier.insertPlaceGroups(groups);
            classifier.countSummaries(groups);
            ClassifySummaryBuilder.getInstance().updateGroups(groups, true);
            return groups;
        }
        return null;
    }

    /**
     * Counts summaries on the builder's current groups without inserting place groups; null when
     * there is no engine.
     */
    public ArrayList<ClassifyGroup> getClassifyGroups() {
        if (classifier != null) {
            ArrayList<ClassifyGroup> groups = ClassifySummaryBuilder.getInstance().getGroups();
            classifier.countSummaries(groups);
            ClassifySummaryBuilder.getInstance().updateGroups(groups, true);
            return groups;
        }
        return null;
    }

    public ArrayList<AbsImageInfo> getAllClassifiedImages() {
        if (classifier != null) {
            return classifier.getAllImages();
        }
        return null;
    }


    /**
     * Null both when the engine is missing and when who is not a secret type, unlike
     * getImagesById, which accepts any id.
     */
    public ArrayList<AbsImageInfo> getClassifiedImages(int who) {
        if (classifier != null) {
            if (ImageListUtils.isSecretType(who)) {
                return classifier.getClassifyList(who);
            }
        }
        return null;
    }

    public ArrayList<AbsImageInfo> getClassifiedImagesCallback(int who, ListFilter listFilter) {
        // The filter is given exactly what getClassifiedImages returned, and that same list is
        // returned after the filter call.
        ArrayList<AbsImageInfo> images = getClassifiedImages(who);
        if (listFilter != null) {
            listFilter.filter(images);
        }
        return images;
    }

    public short getClassifyState() {
        if (classifier != null) {
            return classifier.getState();
        }
        // STATE_IDLE without an engine, so callers cannot tell a missing engine from an idle one.
        return ClassifyEngine.STATE_IDLE;
    }

    /**
     * Inserts place groups but skips countSummaries, then writes the list back and returns it.
     */
    public ArrayList<ClassifyGroup> getSortedClassifyGroups() {
        if (classifier != null) {
            ArrayList<ClassifyGroup> groups = ClassifySummaryBuilder.getInstance().getGroups();
            classifier.insertPlaceGroups(groups);
            ClassifySummaryBuilder.getInstance().updateGroups(groups, true);
            return groups;
        }
        return null;
    }


    /**
     * Images of one category, any type; null when there is no engine.
     */
    public ArrayList<AbsImageInfo> getImagesById(int classifyId) {
        if (classifier != null) {
            return classifier.getClassifyList(classifyId);
        }
        return null;
    }

    /** Images carrying one tag; a tag id is a category id (see getImagesById). */
    public ArrayList<AbsImageInfo> getImagesByTag(int tagId) {
        return getImagesById(tagId);
    }

    public ArrayList<AbsImageInfo> getImagesByPath(String key) {
        if (classifier != null) {
            // Looks up the images stored under one key; null without an engine.
            return classifier.getImagesByKey(key);
        }
        return null;
    }


    public void initClassifier() {
        // Repeated calls keep the first engine. The engine exists at once but its init runs
        // asynchronously, so readiness is checked through isClassifyReady or getClassifyState.
        if (classifier == null) {
            classifier = new ClassifyEngine();
            classifier.initClassifyAsync();
        }
    }


    public boolean isClassifyReady() {
        if (classifier != null && classifier.getState() != ClassifyEngine.STATE_IDLE) {
            return true;
        }
        return false;
    }

    public boolean isClassifyFinished() {
        if (classifier != null) {
            // Answers with the engine's isClassifying result; false without an engine.
            return classifier.isClassifying();
        }
        return false;
    }

    public void addImagesAndClassify(ArrayList<AbsImageInfo> images, final int who) {
        // Nothing happens for a missing engine or a null or empty list; true is passed here and
        // false in removeImagesAndClassify, with classifyAndNotify as the callback.
        if (classifier != null && images != null && images.size() > 0) {
            com.tencent.gallerymanager.v.datareport.page.ClassifyReporter.saveClassifyAccurate2(images, who, true,
                    () -> classifyAndNotify(who, images));
        }
    }


    public void removeImagesAndClassify(ArrayList<AbsImageInfo> images, final int who) {
        // Same guards as addImagesAndClassify, with false and removeAndNotify as the callback.
        if (classifier != null && images != null && images.size() > 0) {
            com.tencent.gallerymanager.v.datareport.page.ClassifyReporter.saveClassifyAccurate2(images, who, false,
                    () -> removeAndNotify(who, images));
        }
    }

    public void resetClassify() {
        if (classifier != null) {
            // The reset runs asynchronously and the engine object stays, so classifier is still
            // non-null afterwards.
            classifier.resetAsync();
        }
    }

}
