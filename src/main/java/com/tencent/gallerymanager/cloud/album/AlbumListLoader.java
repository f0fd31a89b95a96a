/*
 * Reads album lists for an account from the local album database only, with no network request,
 * and returns them through an optional callback on a cloud executor thread. loadAlbums returns the
 * stored albums after dropping empty type 3 and type 0 albums and refreshing type 0 photo counts
 * from the image table. loadAlbum returns just the single album found by findAlbumByType3. In
 * both, result code 0 comes with a list and -1 comes with null.
 */
package com.tencent.gallerymanager.cloud.album;

import android.content.Context;

import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.cache.database.CloudImageDao;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

/**
 * 拉取相册列表（云照相册列表），仅需要从本地数据库读取。如果需要更新相册相关数据，需要调用
 * {@link AlbumSyncer}
 */
public class AlbumListLoader {
    private AlbumListCallback callback;

    /**
     * 加载云相册列表的结果回调。
     */
    public interface AlbumListCallback {
        /**
         * 相册列表结果回调。
         *
         * @param resultCode 结果码。
         * @param albums     相册列表数据。
         */
        void onResult(int resultCode, ArrayList<CloudAlbum> albums);
    }

    public AlbumListLoader(AlbumListCallback callback) {
        this.callback = callback;
    }

    /**
     * Wraps one album in a mutable one-element list so loadAlbum's callback gets the same list
     * type as loadAlbums'.
     */
    private ArrayList<CloudAlbum> singletonList(CloudAlbum cloudAlbum) {
        ArrayList<CloudAlbum> newList = new ArrayList<>(1);
        newList.add(cloudAlbum);
        return newList;
    }

    /**
     * Filters in place while iterating, so removal goes through the iterator. Example: stored
     * albums [type 3 with 0 photos, type 0 id 5 whose image count is 4, type 6] give [type 0 with
     * its count set to 4, type 6]; types other than 3 and 0 pass through unchanged.
     */
    private void filterAlbums(CloudAlbumDatabase cloudAlbumDatabase, CloudImageDao imageDao) {
        ArrayList<CloudAlbum> albums = cloudAlbumDatabase.getAllAlbums();
        if (albums != null) {
            Iterator itAlbums = albums.iterator();
            while (itAlbums.hasNext()) {
                CloudAlbum album = (CloudAlbum) itAlbums.next();
                if (album.getAlbumType() == 3) {
                    // Type 3 albums are judged by their stored count, not by the image table.
                    if (album.getPhotoCount() < 1) {
                        itAlbums.remove();
                    }
                } else if (album.getAlbumType() == 0) {
                    // For type 0 the image table count replaces the stored count on the returned
                    // object, and no database write follows.
                    int count = imageDao.countByAlbum(album.getAlbumId());
                    if (count < 1) {
                        itAlbums.remove();
                    } else {
                        album.setPhotoCount(count);
                    }
                }
            }
            if (callback != null) {
                callback.onResult(0, albums);
            }
        } else {
            // A null result from getAllAlbums gives -1; an empty list gives 0 with that empty
            // list.
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    private void queryAlbum(Context context, String accountKey) {
        CloudAlbumDatabase cloudAlbumDatabase = CloudAlbumDatabase.getInstance(context, accountKey);
        CloudAlbum pictureCloudAlbum = null;
        // A null database instance is treated like a missing album and reported as -1.
        if (cloudAlbumDatabase != null) {
            pictureCloudAlbum = cloudAlbumDatabase.findAlbumByType3();
        }
        if (pictureCloudAlbum != null) {
            if (callback != null) {
                callback.onResult(0, singletonList(pictureCloudAlbum));
            }
        } else {
            if (callback != null) {
                callback.onResult(-1, null);
            }
        }
    }

    /**
     * 加载相册列表。
     */
    public void loadAlbums(final Context context, final String accountKey) {
        // The database and image DAO are obtained on the caller's thread and only the filtering
        // runs on the executor, unlike loadAlbum, which does all its work there.
        ExecutorService cloudExecutor = ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.NORMAL);
        final CloudAlbumDatabase cloudAlbumDatabase = CloudAlbumDatabase.getInstance(context, accountKey);
        final CloudImageDao imageDao = CloudImageDao.getInstance(context, accountKey);
        cloudExecutor.execute(() -> {
            filterAlbums(cloudAlbumDatabase, imageDao);
        });
    }

    public void loadAlbum(Context context, String accountKey) {
        ExecutorService cloudExecutor = ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.NORMAL);
        cloudExecutor.execute(() -> {
            queryAlbum(context, accountKey);
        });
    }
}
