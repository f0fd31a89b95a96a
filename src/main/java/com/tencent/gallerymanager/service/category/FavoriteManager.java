/*
 * Keeps the in-memory set of favorite images and moves each favorited image's file into a favorite
 * folder next to the camera folder, moving it back when it is unfavorited. All folder, file and
 * index work runs on one handler thread. The constructor queues an init message that creates the
 * folder and index file, then rebuilds the set from the local image list, the index file and a
 * scan of the folder. requestChange marks the path pending and queues a change; the handler moves
 * the file, updates the index, media scans, face clusters, events and the database, then clears
 * the pending mark and runs the callback.
 */
package com.tencent.gallerymanager.service.category;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.cloud.FolderManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.cloud.MediaDirectories;
import com.tencent.gallerymanager.database.ImageDao;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import app.storage.FileLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteManager {

	/**
	 * volatile so the double-checked locking in getInstance never hands another thread a partly
	 * constructed instance.
	 */
	private static volatile FavoriteManager instance;

	/**
	 * Only ever replaced as a whole by setFavorites and read through copyFavorites, both under
	 * this object's lock, so readers iterate a private copy.
	 */
	private HashSet<ImageInfo> favorites = new HashSet<>();
	/**
	 * Paths whose change request is queued but not yet applied; isPending reads it from any
	 * thread.
	 */
	private HashSet<String> pendingPaths = new HashSet<>();

	private HandlerThread thread = ThreadPoolManager.getInstance().newHandlerThread("MyFavorite");
	private Handler handler;

	private File indexFile;

	//收藏列表的 的统一 文件夹路径
	private String favoriteDir;
	/**
	 * Both paths stay null until MSG_INIT runs initDirectory on the handler thread.
	 */
	private String indexPath;


	public static FavoriteManager getInstance() {
		if (instance == null) {
			synchronized (FavoriteManager.class) {
				if (instance == null) {
					instance = new FavoriteManager();
				}
			}
		}
		return instance;
	}

	private FavoriteManager() {
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				FavoriteManager.this.dispatchMessage(msg);
			}
		};
		// Queued first, so directory setup always runs before any change or refresh message on the
		// same looper.
		handler.sendEmptyMessage(MSG_INIT);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}


	private synchronized HashSet<ImageInfo> copyFavorites() {
		return new HashSet<>(favorites);
	}

	/**
	 * When the image list yields no favorites, the set is rebuilt from the index file instead; the
	 * folder scan then picks up files that are in the favorite folder but not yet in the set, and
	 * rewrites the index.
	 */
	private void refresh() {
		boolean ret = collectFavorites();
		if (!ret) {
			loadIndex();
		}
		scanFolder();
	}

	/**
	 * Merges the images flagged as favorites into a copy of the current set. Returns true only
	 * when the merged set is non-empty: with an empty current set and no flagged images it returns
	 * false, and refresh falls back to loadIndex.
	 */
	private boolean collectFavorites() {
		ArrayList<ImageInfo> list = ImageManager.getInstance().getLocalImages("xx_media_type_all");
		if (CollectionUtils.isCollectionEmpty(list)) {
			return false;
		}
		HashSet<ImageInfo> newList = copyFavorites();
		for (ImageInfo info : list) {
			if (info.favoriteFlag) {
				newList.add(info);
			}
		}
		setFavorites(newList);
		return newList.size() > 0;
	}

	private void initDirectory() {
		String cameraPath = MediaDirectories.getCameraDir();
		// Uses the camera folder's parent, so "/sdcard/DCIM/Camera" gives "/sdcard/DCIM/" plus the
		// person_favorite string. With no separator, or only a leading one, the folder goes inside
		// the camera folder instead.
		int pos = cameraPath.lastIndexOf(File.separator);
		if (pos > 0 && pos < cameraPath.length()) {
			favoriteDir = cameraPath.substring(0, pos) + File.separator + GalleryActionUtils.getStringRes(R.string.person_favorite);
		} else {
			favoriteDir = MediaDirectories.getCameraDir() + File.separator + GalleryActionUtils.getStringRes(R.string.person_favorite);
		}
		File file = new File(favoriteDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		// A dotfile index inside the favorite folder; scanFolder skips it by name.
		indexPath = favoriteDir + File.separator + ".gmc";
		indexFile = new File(indexPath);
		if (!indexFile.exists()) {
			try {
				indexFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void dispatchMessage(Message msg) {
		switch (msg.what) {
			case MSG_INIT:
				initDirectory();
				refresh();
				break;
			case MSG_CHANGE:
				// arg1 carries the add flag set by requestChange: 1 adds, 0 removes.
				boolean favorite = msg.arg1 == 1;

				if (msg.obj instanceof FavoriteTask) {
					FavoriteTask task = (FavoriteTask) msg.obj;
					ImageInfo info = task.info;
					// Saved before applyChange because moveFile rewrites info.path, and the
					// pending mark was stored under the path from before the move.
					String oldPath = info.path;
					applyChange(favorite, info);
					unmarkPending(oldPath);
					if (task.callback != null) {
						// Reports the requested state, not whether the move succeeded, and runs on
						// the handler thread.
						task.callback.onResult(favorite);
					}
				}
				break;
			case MSG_REFRESH:
				refresh();
				break;
		}
	}

	/**
	 * Adding renames the file from its display path into the favorite folder and stores the source
	 * as favoritePath. Removing renames it back to favoritePath, or to the same name in the video
	 * directory when none is stored. Example: adding "/sdcard/DCIM/Camera/a.jpg" targets the
	 * result of getUniqueFilePath for favoriteDir + "/a.jpg". On success path becomes that target
	 * and favoritePath the camera path.
	 */
	private boolean moveFile(boolean add, ImageInfo image) {
		if (TextUtils.isEmpty(image.getDisplayPath())) {
			return false;
		}
		String fileName = FileUtils.getFileName(image.getDisplayPath());

		String from = image.getDisplayPath();
		if (!add && TextUtils.isEmpty(image.favoritePath)) {
			image.favoritePath = StoragePaths.getVideoDir() + File.separator + fileName;
		}
		String to = add ? FileUtils.getUniqueFilePath(favoriteDir + File.separator + fileName)
				: FileUtils.getUniqueFilePath(image.favoritePath);
		if (TextUtils.isEmpty(to)) {
			return false;
		}

		File fileFrom = new File(from);
		File fileTo = new File(to);
		if (!fileFrom.exists()) {
			return false;
		}
		// A failed rename, or any throwable from it, returns false and leaves the image's paths
		// unchanged.
		boolean state = false;
		try {
			state = fileFrom.renameTo(fileTo);
			if (state) {
				image.path = to;
				if (add) {
					image.favoritePath = from;
				}
			}
		} catch (Throwable e) {
		}
		return state;
	}

	private synchronized void markPending(String path) {
		pendingPaths.add(path);
	}

	private synchronized void unmarkPending(String path) {
		if (pendingPaths.contains(path)) {
			pendingPaths.remove(path);
		}
	}

	private void postAdded(final String oldPath, ImageInfo info) {
		EventBus.getDefault().post(new FavoriteChangeEvent(TYPE_ADDED, info, oldPath));
	}

	/**
	 * Rescans both the old and the new location so the media store sees the move.
	 */
	private void removeCache(ImageInfo info, String from) {
		FileUtils.scanMediaFile(AppContextHolder.context, from);
		FileUtils.scanMediaFile(AppContextHolder.context, info.path);
	}

	private void postRemoved(String oldPath, ImageInfo info) {
		EventBus.getDefault().post(new FavoriteChangeEvent(TYPE_REMOVED, info, oldPath));
	}


	private boolean updateRecord(boolean add, ImageInfo info, String path) {
		ImageDao.getInstance(AppContextHolder.context).updateImagePath(info, path);
		return false;
	}

	/**
	 * For a removal the image leaves a copy of the set before the move. The copy is stored only
	 * when the move succeeds, so a failed move keeps the previous favorites. path holds the
	 * pre-move location for every later step.
	 */
	private void applyChange(boolean add, ImageInfo info) {
		String path = info.path;
		HashSet<ImageInfo> newList = copyFavorites();
		if (!add) {
			newList.remove(info);
		}
		boolean shouldPost = moveFile(add, info);
		if (shouldPost) {
			appendIndex(add, info);
			removeCache(info, path);
			FolderManager.getInstance().requestSync();
			updateFaceAndSearch(info, path);
			finishChange(add, info, path);
			if (add) {
				newList.add(info);
			}
			setFavorites(newList);
			updateRecord(add, info, path);
		} else {
			newList.add(info);
		}

	}

	private synchronized void setFavorites(HashSet<ImageInfo> list) {
		this.favorites = list;
	}

	// Each index line holds the file name inside the favorite folder and the original path, joined by "&&".
	private boolean appendIndex(boolean add, ImageInfo info) {
		// Removals never touch the file; their stale lines disappear the next time rewriteIndex
		// writes the current set.
		if (!add) {
			return true;
		}
		// A missing index is recreated, but this entry is not written; the next rewriteIndex
		// includes it.
		if (!indexFile.exists()) {
			try {
				indexFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		if (!indexFile.exists()) {
			return false;
		}
		// favoritePath, the original location, is the second field of the line, e.g.
		// "a.jpg&&/sdcard/DCIM/Camera/a.jpg".
		if (TextUtils.isEmpty(info.favoritePath)) {
			return false;
		}

		StringBuilder builder = new StringBuilder();
		builder.append(FileUtils.getFileName(info.path)).append("&&").append(info.favoritePath).append("\n");
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		try {
			// Opened in append mode so earlier entries are kept.
			fileWriter = new FileWriter(indexFile, true);
			bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * folderId comes from the lower-cased parent folder, so "/sdcard/DCIM/Fav/a.jpg" hashes
	 * "/sdcard/dcim/fav" and folder names that differ only in case match.
	 */
	private boolean finishChange(boolean add, ImageInfo info, String path) {
		// The flag and folderId are set before the events below are posted.
		info.favoriteFlag = add;
		info.refreshKey();

		if (!TextUtils.isEmpty(info.path)) {
			File file = new File(info.path);
			info.folderId = file.getParent().toLowerCase().hashCode();
		}

		// Added events are posted before ImageManager renames the image, removed events after.
		if (add) {
			postAdded(path, info);
		}
		if (path != null && !path.equals(info)) {
			ImageManager.getInstance().renameImage(info, path);
		}

		if (!add) {
			postRemoved(path, info);
		}
		return false;
	}


	/**
	 * Each file except the index that ImageManager knows but the set lacks is marked as added. Its
	 * original location is unknown, so favoritePath falls back to the video directory plus the
	 * file name.
	 */
	private void scanFolder() {
		if (TextUtils.isEmpty(favoriteDir)) {
			return;
		}
		File parent = new File(favoriteDir);
		File[] childrenList = parent.listFiles();
		if (CollectionUtils.isArrayEmpty(childrenList)) {
			return;
		}
		for (File file : childrenList) {
			if (!".gmc".equals(file.getName())) {
				ImageInfo info = ImageManager.getInstance().getImageByPath(file.getAbsolutePath());
				HashSet<ImageInfo> newList = copyFavorites();
				if (info != null && !newList.contains(info)) {
					info.favoritePath = StoragePaths.getVideoDir() + File.separator + file.getName();
					finishChange(true, info, info.favoritePath);
					updateRecord(true, info, info.favoritePath);
				}
			}
		}
		rewriteIndex();
	}

	private void updateFaceAndSearch(ImageInfo info, String oldPath) {
		FaceClusterFacade.getInstance().updateImageCluster(info, oldPath);
		boolean ok = BabyAlbumManager.getInstance().setFavoritePath(info, oldPath);
		FileLogger.wtf("SeniorTool", "ok=" + ok);
	}

	/**
	 * Deletes and recreates the index, then writes one line per favorite that has a favoritePath;
	 * an empty set leaves the file empty.
	 */
	private void rewriteIndex() {
		this.indexFile.delete();
		try {
			indexFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!indexFile.exists()) {
			return;
		}
		HashSet<ImageInfo> newList = copyFavorites();
		if (CollectionUtils.isCollectionEmpty(newList)) {
			return;
		}

		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		try {
			fileWriter = new FileWriter(indexFile, true);
			bufferedWriter = new BufferedWriter(fileWriter);
			for (ImageInfo info : newList) {
				if (TextUtils.isEmpty(info.favoritePath)) {
					continue;
				}
				bufferedWriter.write(FileUtils.getFileName(info.path) + "&&" + info.favoritePath + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// public list
	public ClassifySummary getClassifySummary() {
		HashSet<ImageInfo> newList = copyFavorites();
		if (CollectionUtils.isCollectionEmpty(newList)) {
			return null;
		}
		ClassifySummary summary = new ClassifySummary();
		summary.type = 4;
		summary.images = new ArrayList<>(newList);
		summary.name = GalleryActionUtils.getStringRes(R.string.person_favorite);
		Collections.sort(summary.images, new ImageManager.AbsImageInfoDateComparator());
		summary.cover = summary.images.get(0);
		summary.position = newList.size();
		summary.id = -10004;
		return summary;
	}

	public ArrayList<ImageInfo> getFavoriteList() {
		HashSet<ImageInfo> newList = copyFavorites();
		return new ArrayList<>(newList);
	}

	/**
	 * Each line is "name&&originalPath". The name is looked up inside favoriteDir, and lines with
	 * an empty part or an unknown image are skipped. Found images are flagged, announced, written
	 * to the database and added to a copy of the set.
	 */
	public void loadIndex() {
		if (!indexFile.exists()) {
			return;
		}
		HashSet<ImageInfo> newList = copyFavorites();
		FileInputStream fileInputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			fileInputStream = new FileInputStream(indexFile);
			inputStreamReader = new InputStreamReader(fileInputStream);
			bufferedReader = new BufferedReader(inputStreamReader);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				if (TextUtils.isEmpty(line)) {
					continue;
				}
				String[] results = null;
				try {
					// "a.jpg&&/x/a.jpg" splits into "a.jpg" and "/x/a.jpg"; any further fields are
					// ignored.
					results = line.split("&&");
				} catch (Throwable e) {
				}
				if (results == null || results.length < 2) {
					continue;
				}
				if (TextUtils.isEmpty(results[0]) || TextUtils.isEmpty(results[1])) {
					continue;
				}
				ImageInfo info = ImageManager.getInstance().getImageByPath(favoriteDir + File.separator + results[0]);
				if (info == null) {
					continue;
				}
				info.favoriteFlag = true;
				info.favoritePath = results[1];
				finishChange(true, info, info.favoritePath);
				updateRecord(true, info, info.favoritePath);
				newList.add(info);
			}
		} catch (Throwable e) {
		} finally {
			// Stored in finally, so entries read before an exception are kept.
			setFavorites(newList);

			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (Throwable e) {

			}
		}
	}

	public synchronized boolean isPending(String path) {
		return pendingPaths.contains(path);
	}

	/**
	 * Runs on the main thread. Event ids 0, 1 and 5 queue a full refresh on the handler thread. Id
	 * 4 drops the listed images from the set at once, without moving any file.
	 */
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ImageListEvent event) {
		if (event == null) {
			return;
		}
		int type = event.getEventId();
		switch (type) {
			case 0:
			case 1:
				handler.sendEmptyMessage(MSG_REFRESH);
				break;
			case 4:
				if (!CollectionUtils.isCollectionEmpty(event.imageList)) {
					HashSet<ImageInfo> list = copyFavorites();
					for (ImageInfo info : event.imageList) {
						if (list.contains(info)) {
							list.remove(info);
						}
					}
					setFavorites(list);
				}
				break;
			case 5:
				handler.sendEmptyMessage(MSG_REFRESH);
				break;
		}
	}

	/**
	 * Callable from any thread. The path is marked pending before the message is sent, so
	 * isPending is true until the handler has applied the change.
	 */
	public void requestChange(boolean add, ImageInfo info, FavoriteCallback callback) {
		Message msg = handler.obtainMessage(MSG_CHANGE);
		FavoriteTask task = new FavoriteTask();
		task.info = info;
		task.callback = callback;
		msg.obj = task;
		msg.arg1 = add ? 1 : 0;
		markPending(info.path);
		handler.sendMessage(msg);
	}

	public interface FavoriteCallback {
		void onResult(boolean favorite);
	}

	private static class FavoriteTask {
		public ImageInfo info;
		public FavoriteCallback callback;
	}


	/**
	 * TYPE values fill FavoriteChangeEvent.type; MSG values are the handler's what codes.
	 */
	private static final int TYPE_ADDED = 2;
	private static final int TYPE_REMOVED = 1;
	private static final int MSG_INIT = 10;
	private static final int MSG_CHANGE = 11;
	private static final int MSG_REFRESH = 12;

	/**
	 * Posted on the default EventBus; listeners read type, 2 for added and 1 for removed.
	 */
	public static class FavoriteChangeEvent {
		public int type;

		public FavoriteChangeEvent(int type, ImageInfo info, String oldPath) {
			this.type = type;
		}
	}

}
