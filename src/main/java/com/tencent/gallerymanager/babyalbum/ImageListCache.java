/*
 * Process-wide singleton holding two in-memory image caches for the baby album: lists keyed by an
 * integer type, and lists keyed by a path or id string. Path lists are kept as copy-on-write
 * snapshots and handed out only after every image file is confirmed to exist. Type lists are
 * stored and returned as the caller's own ArrayList, so removeItem edits that same list.
 */
package com.tencent.gallerymanager.babyalbum;

import android.text.TextUtils;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * [功能说明]
 * 宝宝相册图片列表缓存用
 *
 */
public class ImageListCache {
    private static final ImageListCache instance = new ImageListCache();


    public static ImageListCache getInstance() {
        return instance;
    }
    private ImageListCache() {
    }

    public Map<Integer, ArrayList<AbsImageInfo>> typeListMap = new ConcurrentHashMap<>();
    private Map<String, CopyOnWriteArrayList<AbsImageInfo>> pathListMap = new ConcurrentHashMap<>();

    /**
     * Copies the list into a CopyOnWriteArrayList, so later edits to the caller's list do not
     * reach the cache; a null list or empty path is ignored, and a repeated path replaces the
     * earlier entry.
     */
    public void putPathList(String path, ArrayList<AbsImageInfo> list) {
        if (pathListMap == null) {
            pathListMap = new ConcurrentHashMap<>();
        }
        if(list != null && !TextUtils.isEmpty(path)){
            pathListMap.put(path, new CopyOnWriteArrayList<>(list));
        }
    }

    public void clearTypeCache() {
        if (typeListMap != null) {
            typeListMap.clear();
        }
    }

    /**
     * Returns a fresh ArrayList only if all cached files still exist; e.g. with three cached
     * images where the second file was deleted, the whole entry is evicted and null comes back,
     * just as for an unknown or empty path.
     */
    public ArrayList<AbsImageInfo>  getValidPathList(String path) {
        if (pathListMap != null && !TextUtils.isEmpty(path)) {
            List<AbsImageInfo> list =  pathListMap.get(path);
            if(list != null ){
                ArrayList<AbsImageInfo> validList = new ArrayList<>();
                for (AbsImageInfo absImageInfo :list) {
                    if( new File(absImageInfo.path).exists()) {
                        validList.add(absImageInfo);
                    }else{
                        removePathList(path);
                        return null;
                    }
                }
                return validList;
            }
        }
        return null;
    }

    public ArrayList<AbsImageInfo> getByType(int type) {
        if (typeListMap != null) {
            return typeListMap.get(type);
        }
        return null;
    }

    public void clearPathCache() {
        if (pathListMap != null) {
            pathListMap.clear();
        }
    }
    public boolean removePathList(String path) {
        if(!TextUtils.isEmpty(path)) {
            if(pathListMap.remove(path)!= null){
                return true;
            }
        }
        return false;
    }

    /**
     * Evicts the entries keyed by the stored current album id and by the current baby id written
     * as a decimal string; a preference left at its default skips that removal.
     */
    public void removeCurrentPath(){
        String albumId = PrefStore.getInstance().getString(BabyAlbumManager.currentAlbumIdKey,"");
        if(!TextUtils.isEmpty(albumId)){
            pathListMap.remove(albumId);
        }
        int babyId = PrefStore.getInstance().getInt(BabyAlbumManager.currentBabyIdKey,-1);
        if(babyId != -1 ){
            pathListMap.remove(String.valueOf(babyId));
        }
    }

    /**
     * Removes the item by equals from the same list instance given to putByType; returns false
     * when no list is cached for the type.
     */
    public boolean removeItem(int type, AbsImageInfo item) {
        if (typeListMap != null) {
            List<AbsImageInfo> list = typeListMap.get(type);
            if (list != null) {
                return list.remove(item);
            }

        }
        return false;
    }

    public void putByType(int type, ArrayList<AbsImageInfo> list) {
        if (typeListMap != null) {
            typeListMap.put(type, list);
        }
    }
}
