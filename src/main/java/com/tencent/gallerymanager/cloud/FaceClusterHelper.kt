/*
 * Stores per-image face detection output in ImageExtStore and turns stored face records back into
 * OneFaceClusterInfo lists for clustering and display. saveFaceFeatures packs each image's faces
 * into flat byte blobs with the tag -9, and saveClusterResults later writes cluster ids back per
 * face through setFaceTag. The readers fetch FaceClusterData records and resolve each record's
 * label to an ImageInfo, first through ImageManager and then through WeChatMediaSyncManager. They
 * delete a record whose image is favorited, or whose file is gone when neither manager knows it.
 * buildClusterInfos then splits each record into one entry per face.
 */
package com.tencent.gallerymanager.cloud

import android.content.ContentValues
import android.graphics.RectF
import common.foundation.platform.app.base.context.AppContextHolder
import face.detection.FaceManager.FaceResult
import com.tencent.gallerymanager.business.facecluster.FaceClusterData
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo
import com.tencent.gallerymanager.wechatsync.WeChatMediaSyncManager
import com.tencent.gallerymanager.database.ImageExtStore
import com.tencent.gallerymanager.model.BlurScoreRecord
import com.tencent.gallerymanager.model.ImageInfo
import com.tencent.gallerymanager.model.ImageInfoUtils
import com.tencent.gallerymanager.util.ByteConverter
import com.tencent.gallerymanager.util.CollectionUtils
import java.io.File
import java.util.Locale

object FaceClusterHelper {
    /**
     * Ids the store reports as still lacking features; a null result from the store becomes an
     * empty list, so callers never see null.
     */
    @JvmStatic
    val uniqueIds: ArrayList<String>
        get() {
            val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
            return store.idsWithoutFeatures ?: ArrayList()
        }

    @JvmStatic
    fun saveFaceFeatures(id: String?, faceResults: Array<FaceResult>?) {
        // Skip invalid ids
        id ?: return
        // One ContentValues row per image; every branch that reaches upsert writes at least
        // face_num.
        val faceItem = ContentValues()
        // Persist detection outputs for this image
        if (faceResults != null) {
            val faceNum = faceResults.size
            faceItem.put("face_num", faceNum)
            if (faceNum > 0) {
                // Only the first result's array sizes are checked (256 features, 4 shape values,
                // 10 landmarks); if they don't match, nothing is written for this id, not even
                // face_num.
                if (faceResults[0].features.size == 256 && faceResults[0].faceShapes.size == 4 &&
                    faceResults[0].landmarks.size == 10
                ) {
                    // Parallel per-face arrays: index i in each belongs to faceResults[i].
                    val faceTag = IntArray(faceNum)
                    val faceScore = FloatArray(faceNum)
                    val frameMs = LongArray(faceNum)
                    var features: FloatArray
                    var faceShapes: FloatArray
                    var landmarks: FloatArray
                    // With one face, the result's own arrays are serialized directly, so no flat
                    // copy is made.
                    if (faceNum == 1) {
                        faceTag[0] = -9
                        faceScore[0] = faceResults[0].score
                        frameMs[0] = faceResults[0].frame
                        features = faceResults[0].features
                        faceShapes = faceResults[0].faceShapes
                        landmarks = faceResults[0].landmarks
                    } else {
                        // Faces are laid end to end in fixed strides; with 3 faces, features holds
                        // 768 floats, and face 2 occupies 512..767, shapes 8..11 and landmarks
                        // 20..29.
                        features = FloatArray(256 * faceNum)
                        faceShapes = FloatArray(4 * faceNum)
                        landmarks = FloatArray(10 * faceNum)
                        var i = 0
                        while (i < faceNum) {
                            faceTag[i] = -9
                            faceScore[i] = faceResults[i].score
                            frameMs[i] = faceResults[i].frame
                            System.arraycopy(faceResults[i].features, 0, features, i * 256, 256)
                            System.arraycopy(faceResults[i].faceShapes, 0, faceShapes, i * 4, 4)
                            System.arraycopy(faceResults[i].landmarks, 0, landmarks, i * 10, 10)
                            i++
                        }
                    }
                    // The blob lengths depend on the stride layout above; buildClusterInfos reads
                    // features back assuming count * 256 floats and rects assuming 4 per face.
                    val bFeatures = ByteConverter.floatsToBytes(features)
                    val bFaceShapes = ByteConverter.floatsToBytes(faceShapes)
                    val bLandmarks = ByteConverter.floatsToBytes(landmarks)
                    faceItem.put("face_features", bFeatures)
                    faceItem.put("face_shapes", bFaceShapes)
                    faceItem.put("face_landmarks", bLandmarks)
                    // Every face starts with tag -9, the same value buildClusterInfos falls back
                    // to when the ids array doesn't match the face count.
                    faceItem.put("face_tags", ByteConverter.intsToBytes(faceTag))
                    faceItem.put("face_scores", ByteConverter.floatsToBytes(faceScore))
                    faceItem.put("frame_ms", ByteConverter.longsToBytes(frameMs))
                    val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
                    store.upsert(id, faceItem)
                }
            } else {
                // An empty result array is still upserted, recording that the image was processed
                // and has zero faces.
                faceItem.put("face_num", 0)

                val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
                store.upsert(id, faceItem)
            }
        } else {
            // A null result array is stored the same way as zero faces.
            faceItem.put("face_num", 0)

            val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
            store.upsert(id, faceItem)
        }
    }

    /**
     * Moves the store's record from oldPath to newPath; the Boolean comes straight from replaceId.
     */
    @JvmStatic
    fun updatePath(oldPath: String?, newPath: String?): Boolean {
        val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
        return store.replaceId(oldPath, newPath)
    }

    /**
     * Each entry's clusterId is written as the tag of face faceIndex in the image keyed by
     * imageInfo.key, so entries must carry the faceIndex that buildClusterInfos assigned.
     */
    @JvmStatic
    fun saveClusterResults(clusterInfos: ArrayList<OneFaceClusterInfo>) {
        var tag: Int
        for (info in clusterInfos) {
            tag = info.clusterId
            val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
            store.setFaceTag(info.imageInfo.key, info.faceIndex, tag)
        }
    }

    /**
     * Expands one stored record into one entry per face index 0 until data.count; a null record
     * yields an empty list.
     */
    private fun buildClusterInfos(
        data: FaceClusterData?,
        imageInfo: ImageInfo,
        withVectors: Boolean = false
    ): ArrayList<OneFaceClusterInfo> {
        if (data == null) return ArrayList()
        val infos = ArrayList<OneFaceClusterInfo>()
        for (i in 0 until data.count) {
            val info = OneFaceClusterInfo()
            info.imageInfo = imageInfo
            info.faceIndex = i
            val ids = data.ids
            // ids and timestamps are used only when their length equals count; otherwise every
            // face gets -9 and time 0.
            info.clusterId = if (ids != null && ids.size == data.count) ids[i] else -9
            val stamps = data.timestamps
            info.createTime = if (stamps != null && stamps.size == data.count) stamps[i] else 0
            try {
                // With withVectors, a face is skipped by the continue when features is null or not
                // exactly count * 256 floats, so vector-bearing lists may be shorter than count.
                if (withVectors) {
                    // Face embedding vector
                    val confidences = data.features
                    if (confidences == null || confidences.size != data.count * 256) continue
                    info.vector = FloatArray(256)
                    System.arraycopy(confidences, i * 256, info.vector, 0, 256)
                }
                // Face bounding box (x1, y1, x2, y2)
                val vector = data.faceRects
                // If faceRects is too short for face i, the index exception is caught below and
                // that face is silently dropped; other faces still get added.
                info.faceRect = RectF(
                    vector[i * 4],
                    vector[i * 4 + 1],
                    vector[i * 4 + 2],
                    vector[i * 4 + 3]
                )
                infos.add(info)
            } catch (e: Exception) {
            }
        }
        return infos
    }

    /**
     * Loads records with getAllFaces(true) and builds entries with embedding vectors. The
     * ImageInfo carries only the label as path, with no manager lookup and no deletion of stale
     * records.
     */
    @JvmStatic
    val allClusterInfos: ArrayList<OneFaceClusterInfo>
        get() {
            val clusterList = ArrayList<OneFaceClusterInfo>()
            val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
            val faceDatas = store.getAllFaces(true)
            if (faceDatas != null) {
                for (d in faceDatas) {
                    val img = ImageInfo()
                    img.path = d.label
                    clusterList.addAll(buildClusterInfos(d, img, true))
                }
            }
            return clusterList
        }

    /**
     * Flat list of all faces across images, without vectors, for records that still resolve to an
     * image.
     */
    @JvmStatic
    val faceClusterInfos: ArrayList<OneFaceClusterInfo>
        get() {
            val clusterList = ArrayList<OneFaceClusterInfo>()
            val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
            val allFaceData = store.getAllFaces(false)
            if (allFaceData == null || allFaceData.isEmpty()) {
                return clusterList
            }

            for (d in allFaceData) {
                val path = d.label

                // A hit from the WeChat manager is marked with extra = 1; clusterInfoLists does
                // not set this mark.
                var imageInfo: ImageInfo? = ImageManager.getInstance().getImageByPath(path)
                if (imageInfo == null) {
                    imageInfo = WeChatMediaSyncManager.getInstance().getImageById(path)
                    if (imageInfo != null) {
                        imageInfo.extra = 1
                    }
                }
                // A found but favorited image has its record deleted and is skipped. A record
                // unknown to both managers is deleted only when the lowercased path is missing on
                // disk.
                if (imageInfo == null || imageInfo.favoriteFlag) {
                    // 如果本地找不到就认为已经被删除或是逛脏了
                    if (imageInfo != null) {
                        val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
                        store.deleteById(d.label)
                        continue
                    }
                    if (!File(path.lowercase(Locale.getDefault())).exists()) {
                        val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
                        store.deleteById(d.label)
                        continue
                    }
                }
                // Reached only when no manager knows the path but the lowercased file exists; a
                // fresh ImageInfo is filled from file metadata.
                if (imageInfo == null) {
                    imageInfo = ImageInfo()
                    imageInfo.path = path.lowercase(Locale.getDefault())
                    ImageInfoUtils.loadMetadata(imageInfo, false)
                }
                clusterList.addAll(buildClusterInfos(d, imageInfo))
            }
            return clusterList
        }

    /**
     * Ids that have face data, as a set; an empty or null id list gives an empty set.
     */
    @JvmStatic
    fun getUniqueIdSet(): MutableSet<String?> {
        val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
        val idList = store.idsWithFace
        return if (CollectionUtils.isCollectionEmpty(idList)) HashSet<String?>() else HashSet<String?>(idList!!)
    }

    /**
     * Blur records keyed by uniqueId; if two records share an id, the later one overwrites the
     * earlier.
     */
    @JvmStatic
    fun getExtItemMap(): HashMap<String?, BlurScoreRecord?> {
        val map = HashMap<String?, BlurScoreRecord?>()
        val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
        val extList = store.getBlurRecords()
        if (extList != null) {
            for (data in extList) {
                map[data.uniqueId] = data
            }
        }
        return map
    }

    /**
     * Raw records including features, passed through unchanged; may be null.
     */
    @JvmStatic
    fun getClusterList(): ArrayList<FaceClusterData>? {
        val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
        return store.getAllFaces(true)
    }

    /**
     * Returns images whose blurScore exceeds 0.65, skipping those whose tagIds contain 1002.
     * Entries can be null when the file exists but neither manager knows it.
     */
    @JvmStatic
    fun getHighScoreImages(): ArrayList<ImageInfo?> {
        val highClassImageInfos = ArrayList<ImageInfo?>()
        val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
        val extItems = store.getBlurRecords()
        if (!CollectionUtils.isCollectionEmpty(extItems)) {
            val deleteIds = ArrayList<String>()
            var imageInfo: ImageInfo?
            for (e in extItems) {
                imageInfo = ImageManager.getInstance().getImageByPath(e.uniqueId)
                if (imageInfo == null) {
                    imageInfo = WeChatMediaSyncManager.getInstance().getImageById(e.uniqueId)
                }
                // && binds tighter than ||, so this reads as (found and favorited) or (not found
                // and file missing); here the uniqueId is checked on disk without lowercasing.
                if (imageInfo != null && imageInfo.favoriteFlag || // 收藏的
                    imageInfo == null && !File(e.uniqueId).exists() // 在本地找不到
                ) {
                    deleteIds.add(e.uniqueId)
                    continue
                }
                // 优质照片过滤
                if (e.blurScore > 0.65) {
                    if (imageInfo != null && imageInfo.tagIds != null) {
                        if (imageInfo.tagIds.contains(1002)) {
                            continue
                        }
                    }
                    highClassImageInfos.add(imageInfo)
                }
            }
            // Stale ids are collected during the loop and deleted in one deleteAll call after it.
            if (!deleteIds.isEmpty()) {
                // 删除那些在本地找不到的
                ImageExtStore.getInstance(AppContextHolder.CONTEXT).deleteAll(deleteIds)
            }
        }
        return highClassImageInfos
    }

    /**
     * Three outcomes: null when the store has no record for path, an empty list when the record's
     * label resolves to no image, else one entry per face.
     */
    @JvmStatic
    fun getClusterInfosByPath(path: String?): ArrayList<OneFaceClusterInfo>? {
        val list = ArrayList<OneFaceClusterInfo>()
        val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
        val data = store.getFace(path, false)
        if (data != null) {
            val info1 = ImageManager.getInstance().getImageByPath(data.label)
            val imageInfo = info1
                ?: WeChatMediaSyncManager.getInstance().getImageById(data.label)
            if (imageInfo == null) {
                return list
            }
            return buildClusterInfos(data, imageInfo)
        }
        return null
    }

    /**
     * Looks up by imageInfo.key and reuses the given ImageInfo as is; null when no record exists.
     */
    @JvmStatic
    fun getClusterInfosOf(imageInfo: ImageInfo): ArrayList<OneFaceClusterInfo>? {
        val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
        val data = store.getFace(imageInfo.key, false)
        if (data != null) {
            return buildClusterInfos(data, imageInfo)
        }
        return null
    }


    /**
     * Same filtering and deletion as faceClusterInfos, but faces are grouped into one inner list
     * per image, in store order.
     */
    @JvmStatic
    val clusterInfoLists: ArrayList<ArrayList<OneFaceClusterInfo>>
        get() {
            val ret = ArrayList<ArrayList<OneFaceClusterInfo>>()
            val store = ImageExtStore.getInstance(AppContextHolder.CONTEXT)
            val allFaceData = store.getAllFaces(false)
            var clusterList: ArrayList<OneFaceClusterInfo>
            if (allFaceData != null) {
                for (data in allFaceData) {
                    val path: String = data.label

                    var imageInfo: ImageInfo? = ImageManager.getInstance().getImageByPath(path)
                    if (imageInfo == null) {
                        imageInfo = WeChatMediaSyncManager.getInstance().getImageById(path)
                    }
                    if (imageInfo == null || imageInfo.favoriteFlag) {
                        // 如果本地找不到就认为已经被删除或是逛脏了
                        if (imageInfo != null) {
                            store.deleteById(data.label)
                            continue
                        }
                        if (!File(path.lowercase(Locale.getDefault())).exists()) {
                            store.deleteById(data.label)
                            continue
                        }
                    }

                    if (imageInfo == null) {
                        imageInfo = ImageInfo()
                        imageInfo.path = path.lowercase(Locale.getDefault())
                        ImageInfoUtils.loadMetadata(imageInfo, false)
                    }

                    // An image whose faces are all dropped by buildClusterInfos still contributes
                    // an empty inner list.
                    clusterList = buildClusterInfos(data, imageInfo)
                    ret.add(clusterList)
                }
            }
            return ret
        }
}
