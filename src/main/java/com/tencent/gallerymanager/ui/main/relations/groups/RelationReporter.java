/*
 * Stores face relation data locally and exchanges it with a server through SharkSender requests.
 * Relation results and the map from face label to sample photo paths are written as JSON into the
 * "clip_file_cache" prefs, and the result count is also kept in PrefStore under "R_AI_M_S".
 * reportRelations runs on a pool thread. It loads or rebuilds the label-path map, builds relation
 * items and header photos from the cluster map, sends the relation report, and then splits the
 * header photos into pages of five. The face age and face similarity queries decode image files
 * through ImageUtils.decodeFileSampled with 500 by 500 arguments, and return 0 when anything
 * fails.
 */
package com.tencent.gallerymanager.ui.main.relations.groups;

import BELVELIA.ErrorLabelReportReq;
import BELVELIA.ErrorLabelReportResp;
import BELVELIA.GetRelationAnalysisReq;
import BELVELIA.GetRelationAnalysisResp;
import BELVELIA.HeaderPhoto;
import BELVELIA.LabelInfo;
import BELVELIA.PhotoRelationHeaderReportReq;
import BELVELIA.PhotoRelationReportReq;
import BELVELIA.PhotoRelationReportResp;
import BELVELIA.RelationItem;
import BELVELIA.RelationResult;

import BELNONOR.QueryYoutuFaceAgeReq;
import BELNONOR.QueryYoutuFaceAgeResp;
import BELNONOR.QueryYoutuFaceCompareReq;
import BELNONOR.QueryYoutuFaceCompareResp;

import android.graphics.Bitmap;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterData;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.business.facecluster.x.FaceClusterSyncTask;
import com.tencent.gallerymanager.database.ImageExtStore;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.PrefsUtil;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import app.storage.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class has no fields, so all shared state lives in the prefs
 * stores and the singletons it calls.
 */
public class RelationReporter {

    /**
     * Returns the cached label-to-paths map. When that map is null or empty and FaceClusterFacade
     * holds a non-empty face info map, it saves those clusters through FaceClusterSyncTask and
     * then reads the cache a second time. If the face info map is empty, the new empty map is
     * returned, and reportRelations then stops early.
     */
    private static ConcurrentHashMap<Integer, HashSet<String>> loadOrRebuildTagLabelPaths() {
        // 先加载标签信息
        ConcurrentHashMap<Integer, HashSet<String>> tagLabelPaths = loadTagLabelPaths();
        // 没有缓存的标签路径时，由人脸聚类数据重新生成
        if (tagLabelPaths == null || tagLabelPaths.size() < 1) {
            tagLabelPaths = new ConcurrentHashMap<>();
            ConcurrentHashMap<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>> oldClusterMap = FaceClusterFacade.getInstance().getFaceInfoMap();
            if (CollectionUtils.isMapNotEmpty(oldClusterMap)) {
                FaceClusterSyncTask.saveClusters(oldClusterMap);
                tagLabelPaths = loadTagLabelPaths();
            }
        }
        return tagLabelPaths;
    }



    /**
     * Reads the count written by saveRelationResults. It is 0 until results have been saved once.
     */
    public static int getRelationSampleCount() {
        return PrefStore.getInstance().getInt("R_AI_M_S", 0);
    }

    /**
     * 拉取关系数据分析
     */
    public static GetRelationAnalysisResp fetchRelationAnalysis() {
        // No retcode check is made here, so the caller receives whatever SharkSender.sendData
        // returns, cast to GetRelationAnalysisResp.
        GetRelationAnalysisReq req = new GetRelationAnalysisReq(DeviceInfoUtil.getMobileInfo());
        final GetRelationAnalysisResp resp = (GetRelationAnalysisResp) SharkSender.sendData(7599, req, new GetRelationAnalysisResp());
        return resp;
    }


    /**
     * 获取最终结果
     */
    public static ArrayList<RelationResult> getRelationResults() {
        // Returns the stored results as a list in HashMap iteration order, not in saved order.
        // Returns null when nothing is stored, when the stored map is empty, or when loading
        // throws.
        try {
            HashMap<Integer, RelationResult> results = loadRelationResults();
            if (results != null && results.size() > 0) {
                ArrayList<RelationResult> list = new ArrayList<>(loadRelationResults().values());
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the JSON array under "relation_result_key" into a map keyed by the label read as an
     * integer. Returns null when the prefs or the array are missing. It also returns null when any
     * element lacks "label" or "relation_type", because getString and getInt then throw
     * JSONException and the whole load is dropped.
     */
    public static HashMap<Integer, RelationResult> loadRelationResults() {
        try {
            PrefsUtil clipCachePrefs = PrefsUtil.getInstance(AppContextHolder.appContext, "clip_file_cache");
            if (clipCachePrefs == null) {
                return null;
            }
            JSONArray jsonArray = clipCachePrefs.getJSONArray("relation_result_key");
            if (jsonArray == null) {
                return null;
            }
            HashMap<Integer, RelationResult> result = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String label = obj.getString("label");
                int relationType = obj.getInt("relation_type");
                // Uses the same filter as saveRelationResults: empty labels and types below 0 are
                // skipped, while type 0 is kept.
                if (!TextUtils.isEmpty(label) && relationType > -1) {
                    try {
                        RelationResult relationResult = new RelationResult(label, relationType);
                        // Integer.valueOf throws NumberFormatException for a non-numeric label,
                        // and the inner catch drops only that entry. When two entries share a
                        // label, the later one wins, e.g. labels "7" and "7" leave a single key 7.
                        result.put(Integer.valueOf(relationResult.label), relationResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the whole stored array with the given list and is synchronized on the class. A null
     * list leaves the store unchanged. An empty list stores an empty array and a count of 0.
     */
    public static synchronized void saveRelationResults(ArrayList<RelationResult> results) {
        if (results == null) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (RelationResult relationResult : results) {
                String label = relationResult.label;
                int relationType = relationResult.relationType;
                if (!TextUtils.isEmpty(label) && relationType > -1) {
                    JSONObject obj = new JSONObject();
                    obj.put("label", relationResult.label);
                    obj.put("relation_type", relationResult.relationType);
                    jsonArray.put(obj);
                }
            }
            PrefsUtil clipCachePrefs = PrefsUtil.getInstance(AppContextHolder.appContext, "clip_file_cache");
            if (clipCachePrefs != null) {
                clipCachePrefs.putJSONArray("relation_result_key", jsonArray);
            }
            // The count is the input list size, not the number of entries written. For example,
            // three results where one has an empty label write two objects but store 3.
            PrefStore.getInstance().putInt("R_AI_M_S", results.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when decoding gives null or when the age query fails.
     */
    public static int getFaceAgeFromPath(String imgPath) {
        Bitmap bitmap = ImageUtils.decodeFileSampled(imgPath, 500, 500, false);
        return getFaceAge(bitmap);
    }

    /**
     * Sends the bitmap bytes in a QueryYoutuFaceAgeReq and returns the server age only for a
     * non-null response with retcode 0. Every other case gives 0, which callers cannot tell apart
     * from a reported age of 0.
     */
    public static int getFaceAge(Bitmap b) {
        if (b != null) {
            QueryYoutuFaceAgeReq faceAgeReq = new QueryYoutuFaceAgeReq();
            byte[] bytes = ImageUtils.bitmapToBytes(b);
            faceAgeReq.faceImg = bytes;
            final QueryYoutuFaceAgeResp faceAgeResp = (QueryYoutuFaceAgeResp) SharkSender.sendData(7595, faceAgeReq, new QueryYoutuFaceAgeResp());
            if (faceAgeResp != null && faceAgeResp.retcode == 0) {
                String message = "getFaceAge = " + faceAgeResp.age;
                return faceAgeResp.age;
            }
        }
        return 0;
    }

    /**
     * 鉴相似度
     */
    public static int getFaceSimilarRateFromPath(String main, String sub) {
        // Both files are decoded first. If either decode yields null, getFaceSimilarRate returns 0
        // without sending a request.
        Bitmap bm = ImageUtils.decodeFileSampled(main, 500, 500, false);
        Bitmap bs = ImageUtils.decodeFileSampled(sub, 500, 500, false);
        return getFaceSimilarRate(bm, bs);
    }

    /**
     * Returns the server similarity, narrowed to int by the cast, when the response has retcode 0.
     * A null bitmap, a null response or a non-zero retcode all give 0.
     */
    public static int getFaceSimilarRate(Bitmap mainBitmap, Bitmap subBitmap) {
        if (mainBitmap != null && subBitmap != null) {
            QueryYoutuFaceCompareReq req = new QueryYoutuFaceCompareReq();
            byte[] main = ImageUtils.bitmapToBytes(mainBitmap);
            byte[] sub = ImageUtils.bitmapToBytes(subBitmap);
            req.faceImg1 = main;
            req.faceImg2 = sub;
            final QueryYoutuFaceCompareResp compareResp = (QueryYoutuFaceCompareResp) SharkSender.sendData(7594, req, new QueryYoutuFaceCompareResp());
            if (compareResp != null && compareResp.retcode == 0) {
                String message = "getFaceSimilarRate = " + compareResp.similarity;
                return (int) compareResp.similarity;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Rebuilds the label-to-paths map from "photo_path_json_key", using each array index as the
     * label. For example, [null, ["a"], ["b","c"]] yields {1:{a}, 2:{b,c}}. The result is never
     * null: a missing object, a missing or empty array, or a JSONException gives an empty or
     * partly filled map.
     */
    public static ConcurrentHashMap<Integer, HashSet<String>> loadTagLabelPaths() {
        ConcurrentHashMap<Integer, HashSet<String>> result = new ConcurrentHashMap<>();
        PrefsUtil clipCachePrefs = PrefsUtil.getInstance(AppContextHolder.appContext, "clip_file_cache");
        JSONObject jsonObj = clipCachePrefs.getJSONObject("photo_path_json_key");
        if (jsonObj != null) {
            try {
                JSONArray jsonArray = jsonObj.optJSONArray("tag_label_to_path");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Null slots come from the padding that saveTagLabelPaths leaves for
                        // labels it did not write, so they are skipped rather than turned into
                        // empty sets.
                        if (!jsonArray.isNull(i)) {
                            JSONArray arr = jsonArray.getJSONArray(i);
                            if (arr == null) {
                                continue;
                            }
                            HashSet<String> set = new HashSet<>();
                            for (int j = 0; j < arr.length(); j++) {
                                String path = arr.getString(j);
                                if (path != null) {
                                    set.add(path);
                                }
                            }
                            // Duplicate paths within one slot collapse into a single entry in the
                            // HashSet.
                            result.put(i, set);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes each non-empty set into a JSON array at the index equal to its label.
     * JSONArray.put(index, value) pads gaps with null, so labels 0 and 3 produce a four-slot array
     * with nulls at 1 and 2. Labels whose set is empty are left out and are absent after the next
     * load.
     */
    public static void saveTagLabelPaths(ConcurrentHashMap<Integer, HashSet<String>> labelPaths) {
        PrefsUtil clipCachePrefs = PrefsUtil.getInstance(AppContextHolder.appContext, "clip_file_cache");
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<Integer, HashSet<String>> entry : labelPaths.entrySet()) {
                if (entry.getValue().size() > 0) {
                    int key = entry.getKey();
                    JSONArray arr = new JSONArray();
                    for (String path : entry.getValue()) {
                        arr.put(path);
                    }
                    // A negative label makes put throw JSONException. The catch then skips the
                    // jsonObject.put below, so an object without "tag_label_to_path" is saved and
                    // the next load returns an empty map.
                    array.put(key, arr);
                }
            }
            jsonObject.put("tag_label_to_path", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This line runs even after a caught exception, so the previous cache is replaced on every
        // call.
        clipCachePrefs.putJSONObject("photo_path_json_key", jsonObject);
    }

    /**
     * Scans the clusters of the given type for the first item whose itemId equals label and
     * returns its coverPath. Returns null when no item matches.
     */
    public static String getLabelPath(int label, int clusterType) {
        ArrayList<ClusterItem> clusters = RelationGroupManager.getInstance().getClustersOfType(clusterType);
        for (ClusterItem item : clusters) {
            if (item.itemId == label) {
                return item.coverPath;
            }
        }
        return null;
    }


    public static void reportErrorLabel(RelationResult errorRelation, RelationResult realRelation) {
        final ErrorLabelReportReq req = new ErrorLabelReportReq();
        req.mobileInfo = DeviceInfoUtil.getMobileInfo();
        req.errorLabel = errorRelation;
        req.realLabel = realRelation;
        // The response is not read, so the caller gets no success signal from this report.
        SharkSender.sendData(7601, req, new ErrorLabelReportResp());

    }

    /**
     * 上报面标签分类
     */
    public static synchronized void reportRelations(final boolean ret, final int masterLabel, RelationListener listener) {

        // The method lock is released once the task is submitted and does not cover the work
        // inside run. The listener is called from the pool thread.
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                final ArrayList<RelationItem> relationItems = new ArrayList<>(10);
                final ArrayList<HeaderPhoto> headerPhotos = new ArrayList<>(10);
                final ConcurrentHashMap<Integer, HashSet<String>> labelPaths = loadOrRebuildTagLabelPaths();
                final ConcurrentHashMap<Integer, ClusterItem> clusterMap = FaceClusterFacade.getInstance().getClusterMap();
                // An empty label-path map or an empty cluster map ends the task with index 2 and
                // state 2. Both are sent only when a listener is given.
                if (labelPaths == null || labelPaths.size() < 1 || clusterMap == null || clusterMap.size() < 1) {
                    if (listener != null) {
                        listener.onIndexChanged(2);
                        BeaconReporter.reportState(2);
                    }
                    return;
                }
                // Both lists use the same cluster map. Relation items come from the stored face
                // records, while header photos come only from labels that have both paths and a
                // cluster.
                appendRelationItems(clusterMap, relationItems);
                appendHeaderPhotos(ret, clusterMap, labelPaths, headerPhotos);

                // With no relation items, nothing is sent and the task falls through to index -1
                // and state 1.
                if (relationItems.size() > 0) {
                    final PhotoRelationReportReq req = new PhotoRelationReportReq();
                    req.relationList = relationItems;
                    req.mobileInfo = DeviceInfoUtil.getMobileInfo();

                    // Only a positive master label is sent. 0 or a negative value becomes an empty
                    // string.
                    if (masterLabel > 0) {
                        req.masterLabel = String.valueOf(masterLabel);
                    } else {
                        req.masterLabel = "";
                    }
                    req.isReport = ret;
                    req.gender = AccountInfoManager.getInstance().getGuid();
                    try {
                        // The age is the absolute difference between the year from formatYearOnly
                        // and getUnionId parsed as an integer, so it is never negative. If either
                        // parse throws, the age is set to 25.
                        req.age = Math.abs(Integer.parseInt(new TimelineDateUtil().formatYearOnly(System.currentTimeMillis())) - Integer.parseInt(AccountInfoManager.getInstance().getUnionId()));
                    } catch (Exception e) {
                        req.age = 25;
                        e.printStackTrace();
                    }
                    // 上传关系数据，不会上传头像（data），只会上传 head sha & status type
                    final PhotoRelationReportResp resp = (PhotoRelationReportResp) SharkSender.sendData(7598, req, new PhotoRelationReportResp());
                    // 上传关系数据成功后，分批次构建头像数据请求
                    if (resp != null && resp.retcode == 0 && headerPhotos.size() > 0) {
                        // 每批 5 个
                        final int page_count = 5;
                        final int dived_size = headerPhotos.size();
                        // Header photos are split into pages of five. For 12 photos, pageCount is
                        // ceil(12 / 5.0) = 3, and the pages are [0,5), [5,10) and [10,12).
                        int pageCount = (int) Math.ceil(dived_size / (double) page_count);
                        boolean isLast = false;
                        for (int i = 0; i < pageCount; i++) {
                            int start = i * page_count;
                            int end = (i + 1) * page_count;
                            // The final page is clamped to the list size. The end < 0 test covers
                            // int overflow of (i + 1) * 5.
                            if (end < 0 || end >= dived_size) {
                                end = dived_size;
                            }
                            if (start < 0) {
                                start = 0;
                            }
                            // isLast is true only for the page that reaches the end of the list.
                            // For example, with 10 photos the second page ends at 10 and is marked
                            // last.
                            if (end == dived_size) {
                                isLast = true;
                            } else {
                                isLast = false;
                            }
                            // Each page is copied into its own ArrayList, so the request does not
                            // hold a view backed by headerPhotos.
                            if (start < end) {
                                ArrayList<HeaderPhoto> photos = new ArrayList<>(headerPhotos.subList(start, end));
                                PhotoRelationHeaderReportReq headerReq = new PhotoRelationHeaderReportReq();
                                headerReq.headerList = photos;
                                headerReq.mobileInfo = DeviceInfoUtil.getMobileInfo();
                                headerReq.isLast = isLast;
                                headerReq.isReport = ret;
                            }
                        }
                        // headerPhotos is non-empty here, so the loop runs at least once and its
                        // final page always sets isLast. This branch therefore reports index 0 and
                        // state 0.
                        if (isLast) {
                            if (listener != null) {
                                listener.onIndexChanged(0);
                                BeaconReporter.reportState(0);
                            }
                            return;
                        }
                    }
                }
                // Reached when there were no relation items, the report response was null or had a
                // non-zero retcode, or no header photos were gathered. The listener then gets -1
                // and state 1.
                if (listener != null) {
                    listener.onIndexChanged(-1);
                    BeaconReporter.reportState(1);
                }
            }
        });
    }

    /**
     * Appends header photos to whatever headerPhotos already holds. For each label found in both
     * maps, it reads up to five existing files and stores each file's hash, the label as a string
     * and the full file bytes. Which five files are chosen follows HashSet iteration order and is
     * not fixed.
     */
    private static void appendHeaderPhotos(boolean ret, ConcurrentHashMap<Integer, ClusterItem> clusterMap, ConcurrentHashMap<Integer, HashSet<String>> labelPaths, ArrayList<HeaderPhoto> headerPhotos) {
        HashSet<String> clusterPaths;
        if (headerPhotos == null || labelPaths == null || clusterMap == null) {
            return;
        }
        for (int label : labelPaths.keySet()) {
            // 遇到没有对应聚类的标签时跳过该标签
            if (clusterMap.get(label) == null) {
                continue;
            }
            clusterPaths = labelPaths.get(label);
            if (clusterPaths != null) {
                // photoCount counts only files that exist, so empty or missing paths do not use up
                // the five slots.
                int photoCount = 0;
                for (String path : clusterPaths) {
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            String fileSha = FileHashUtil.getFileHash(file);
                            HeaderPhoto headerPhoto = new HeaderPhoto();
                            headerPhoto.headerSha = fileSha;
                            headerPhoto.label = String.valueOf(label);
                            headerPhoto.data = FileUtils.readFileBytes(file);
                            headerPhotos.add(headerPhoto);
                            photoCount++;
                            if (photoCount >= 5) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one RelationItem for each stored face record whose label resolves through
     * ImageManager to an image with an existing file and at least one face id. The item carries
     * the image's metadata, the face ids, and a LabelInfo for each id whose cluster cover file
     * exists.
     */
    private static void appendRelationItems(ConcurrentHashMap<Integer, ClusterItem> clusterMap,
                                            ArrayList<RelationItem> relationItems) {
        if (relationItems == null || clusterMap == null) {
            return;
        }
        // data.label is treated as the photo path here. The path from the matched image info then
        // replaces it.
        final ArrayList<FaceClusterData> faceClusterListData = ImageExtStore.getInstance(AppContextHolder.appContext).getAllFaces(false);
        if (faceClusterListData == null) {
            return;
        }
        for (FaceClusterData data : faceClusterListData) {
            //RelationItem的属性的获取
            String filePath = data.label;
            AbsImageInfo imageInfo = ImageManager.getInstance().getImageByPath(filePath);
            if (imageInfo == null) {
                continue;
            }
            filePath = imageInfo.path;
            if (TextUtils.isEmpty(filePath) || !FileUtil.fileExists(filePath)) {
                continue;
            }
            if (data.ids == null || data.ids.length <= 0) {
                continue;
            }

            RelationItem item = new RelationItem();
            item.filename = filePath;
            item.faceCount = data.count;
            // The null branch of this ternary is not reached, because records with null or empty
            // ids were skipped above.
            item.labelList = data.ids != null ? toIntegerList(data.ids) : null;
            item.idsList = imageInfo.tagIds;
            // The taken date is divided by 1000, which turns it into seconds, and then narrowed to
            // int.
            item.photoDate = (int) (ImageInfoUtils.getTakenDate(imageInfo) / 1000L);
            item.location = imageInfo.district;
            item.longitude = imageInfo.longitude;
            item.latitude = imageInfo.latitude;
            item.width = imageInfo.width;
            item.height = imageInfo.height;
            ArrayList<LabelInfo> lableInfoList = new ArrayList<>(data.ids.length);
            for (int labelId : data.ids) {
                ClusterItem clusterItem = clusterMap.get(labelId);
                // Ids with no cluster, no cover path or a missing cover file are left out of
                // labelInfoList but stay in labelList.
                if (clusterItem == null || TextUtils.isEmpty(clusterItem.coverPath)) {
                    continue;
                }
                File file = new File(clusterItem.coverPath);
                if (!file.exists()) {
                    continue;
                }
                String fileSha = FileHashUtil.getFileHash(file);
                LabelInfo labelInfo = new LabelInfo();
                labelInfo.label = labelId;
                labelInfo.headerSha = fileSha;
                // The cluster's flag is sent as the relation type, next to the hash of the cover
                // file.
                labelInfo.relationType = clusterItem.flag;
                lableInfoList.add(labelInfo);
            }
            item.labelInfoList = lableInfoList;
            // A photo is reported only when at least one of its ids produced a LabelInfo with a
            // cover hash. The list itself is never null.
            if (lableInfoList != null && lableInfoList.size() > 0) {
                relationItems.add(item);
            }
        }

    }

    /**
     * Boxes each id in order and keeps duplicates. A null array gives null.
     */
    private static ArrayList<Integer> toIntegerList(int[] ids) {
        if (ids == null) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<>(ids.length);
        for (int id : ids) {
            list.add(id);
        }
        return list;
    }

    /**
     * Linear search that returns the first item whose statusType equals statu_type. Returns null
     * when the list is null or nothing matches.
     */
    public static CompetitionGroup.CompetitionItem findRelationById(ArrayList<CompetitionGroup.CompetitionItem> result, int statu_type) {
        if (result != null) {
            for (CompetitionGroup.CompetitionItem item : result) {
                if (item.statusType == statu_type) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Adds 60 and caps the result at 99, e.g. 25 becomes 85 and 50 becomes 99. There is no lower
     * bound, so -80 becomes -20.
     */
    public static int clampToMax99(int count) {
        count += 60;
        if (count >= 99) {
            count = 99;
        }
        return count;
    }
}
