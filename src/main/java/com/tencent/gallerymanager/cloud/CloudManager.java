package com.tencent.gallerymanager.cloud;

import com.tencent.gallerymanager.bean.AlbumImageItem;
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.event.AlbumOperationEvent;
import com.tencent.gallerymanager.model.AlbumItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import common.foundation.platform.app.base.context.AppContextHolder;
import de.greenrobot.event.EventBus;

/**
 * The older screens' entry to the cloud albums of the logged-in account. startSync reads the
 * account's album list on a worker thread and posts it as an {@link AlbumOperationEvent} of type
 * 4 (data: the albums as {@link AlbumItem}s; an account without albums gives an empty list).
 * uploadToAlbum hands photos to the app's album uploader (an album with no id is created first)
 * and answers, once the server has the album, with an event of type 0 for that album; createAlbum and
 * addToAlbum do the same for photos given as {@link AlbumImageItem}s.
 */
public class CloudManager {
    /** Event type of an album the photos were handed over for. */
    public static final int EVENT_ALBUM_UPLOAD = 0;
    /** Error code of an upload the uploader did not take. */
    public static final int ERROR_UPLOAD_REFUSED = 1001;
    /** Event type of a finished album list sync. */
    public static final int EVENT_SYNC_ALBUMS = 4;

    private static volatile CloudManager instance;

    public static CloudManager getInstance() {
        if (instance == null) {
            synchronized (CloudManager.class) {
                if (instance == null) {
                    instance = new CloudManager();
                }
            }
        }
        return instance;
    }

    private CloudManager() {
    }

    public void startSync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new AlbumOperationEvent(EVENT_SYNC_ALBUMS, 0, loadAlbums()));
            }
        }, "CloudManager-sync").start();
    }

    private ArrayList<AlbumItem> loadAlbums() {
        ArrayList<AlbumItem> albums = new ArrayList<>();
        ArrayList<CloudAlbum> cloudAlbums = CloudAlbumDatabase.getInstance(AppContextHolder.appContext,
                AccountInfoManager.getInstance().getLoginAccount()).getAllAlbums();
        if (cloudAlbums != null) {
            for (CloudAlbum cloudAlbum : cloudAlbums) {
                albums.add(AlbumItem.fromCloudAlbum(cloudAlbum));
            }
        }
        return albums;
    }

    /**
     * Returns the album's id (0 for an album still to be created). The answering event comes once
     * the album is known to the server: a new album is created first and the event's album then
     * carries the id the server gave it (a screen waiting on 0 takes that answer).
     */
    public long uploadToAlbum(final AlbumItem album, final List<ImageInfo> photos) {
        CloudAlbum cloudAlbum = album.toCloudAlbum();
        if (cloudAlbum.getCoverPath() == null) {
            cloudAlbum.setCoverPath(photos.isEmpty() ? "" : photos.get(photos.size() - 1).path);
            cloudAlbum.setCoverId(photos.isEmpty() ? "" : photos.get(photos.size() - 1).displayName);
        }
        // An album that has an id is answered at once by the creator, without a request.
        CloudImageManager.getInstance().queryAlbum(cloudAlbum, (result, created) -> {
            boolean known = result == 0 || result == 1017;
            boolean started = known && CloudAlbumUploader.getInstance().uploadPhotosToAlbum(created, photos);
            final int errorCode = started ? 0 : known ? ERROR_UPLOAD_REFUSED : result;
            if (known) {
                album.albumId = created.getAlbumId();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new AlbumOperationEvent(EVENT_ALBUM_UPLOAD, errorCode, album));
                }
            });
        });
        return album.albumId;
    }

    /** Uploads photos into a new album of that name (see uploadToAlbum). */
    public long uploadAlbum(String albumName, List<ImageInfo> photos) {
        AlbumItem album = new AlbumItem();
        album.title = albumName;
        return uploadToAlbum(album, photos);
    }

    private volatile boolean started;

    /** Whether the cloud has been started for the current login (MainActivity starts it once). */
    public boolean isStarted() {
        return started;
    }

    /** Starts the cloud for the logged-in account: its album list is synced. */
    public void start() {
        started = true;
        startSync();
    }

    /** The main screen closed: the next start syncs again. */
    public static void release() {
        if (instance != null) {
            instance.started = false;
        }
    }

    /** Puts the photos into a new album named name; returns what uploadToAlbum returns. */
    public long createAlbum(String name, ArrayList<AlbumImageItem> photos) {
        AlbumItem album = new AlbumItem();
        album.title = name;
        return uploadToAlbum(album, toImageInfos(photos));
    }

    /** Puts the photos into the album albumId (named albumName); returns albumId. */
    public long addToAlbum(int albumId, String albumName, ArrayList<AlbumImageItem> photos) {
        AlbumItem album = new AlbumItem();
        album.albumId = albumId;
        album.title = albumName;
        return uploadToAlbum(album, toImageInfos(photos));
    }

    /** The local photos behind the items, as the image store knows them (else built from the item). */
    private static ArrayList<ImageInfo> toImageInfos(ArrayList<AlbumImageItem> photos) {
        ArrayList<ImageInfo> images = new ArrayList<>();
        for (AlbumImageItem photo : photos) {
            ImageInfo image = ImageManager.getInstance().getImageByPath(photo.path);
            if (image == null) {
                image = new ImageInfo();
                image.path = photo.path;
                image.size = photo.size;
                image.width = photo.width;
                image.height = photo.height;
                image.orientation = photo.orientation;
                image.createTime = photo.takenTime;
                image.modifyTime = photo.modifyTime;
                image.sha = photo.sha;
            }
            images.add(image);
        }
        return images;
    }
}
