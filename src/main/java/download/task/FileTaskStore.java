/*
 * Keeps each download's files on disk. Data goes to a ".qdld" temporary file named from task.g and
 * task.f, and finishRename moves it onto the final name. createTask starts fresh by deleting both
 * files and resetting task.i, while prepareDownload keeps an existing temporary file so it can
 * resume. Both cancel any DownloadThread already in task.n and attach a new one that calls back
 * into this store.
 */
package download.task;

import app.download.thread.DownloadThread;
import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

import java.io.File;
import java.util.List;

public class FileTaskStore<T extends NetworkLoadTask> extends TaskStore<T> {

	public FileTaskStore() {
	}

	/**
	 * Does nothing unless the temporary file exists. It deletes an existing target first so the
	 * rename does not collide with it.
	 */
	private void renameTempFile(T task) {
		String filename = task.g + File.separator + task.f;
		File destfile = new File(filename);
		File file = new File(filename + ".qdld");
		if (file.exists()) {
			if (destfile.exists()) {
				destfile.delete();
			}
			file.renameTo(destfile);
		}
	}

	/**
	 * Creates saveDir and its parents, not task.g, if missing.
	 */
	private void ensureDirectory() {
		File file = new File(saveDir);
		if (file.exists() == false) {
			file.mkdirs();
		}
	}

	@Override
	protected void finishRename(T task) {
		renameTempFile(task);
	}

	/**
	 * checkFile runs first so that any thread writing the files is cancelled before they are
	 * deleted.
	 */
	protected void deleteTask(T task) {
		checkFile(task);
		String filename = task.g + File.separator + task.f;
		File file = new File(filename);
		if (file.exists()) {
			file.delete();
		}

		file = new File(filename + ".qdld");
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	protected void deleteTasks(List<T> tasks) {
		int size = tasks.size();
		for (int n = 0; n < size; n++) {
			T task = tasks.get(n);
			deleteTask(task);
		}
	}

	@Override
	protected void prepareDownload(T task) {

		if (task.n != null) {
			((DownloadThread) task.n).cancel(false);
			task.n = null;
		}

		ensureDirectory();

		String filename = task.g + File.separator + task.f;
		String tmpName = filename + ".qdld";
		File tmpFile = new File(tmpName);
		File file = new File(filename);

		if (task.d == false) {
			String bkFileName = filename + ".bk";
			File bkFile = new File(bkFileName);
			if (bkFile.exists()) {
				bkFile.delete();
			}
			tmpFile.renameTo(bkFile);

			bkFile = new File(bkFileName);
			if (bkFile.exists()) {
				bkFile.delete();
			}
			bkFile = new File(tmpName);
		}

		// Download into the temp file unless the target is already complete
		if (!file.exists() || file.length() != task.h || task.h <= 0) {
			if (!new File(tmpName).exists()) {
				task.i = 0;
				task.k = 0f;
				task.j = "";
			}
			filename = tmpName;
		}

		// Example: task.i 250 of task.h 1000 gives 0.25. The guard keeps task.k from becoming NaN
		// or Infinity when the size is unknown.
		if (task.h > 0) {
			task.k = (float) task.i / task.h;
		} else {
			task.k = 0;
		}

		DownloadThread dt;
		// Resume mode is chosen only when task.d is set and task.i is not zero.
		if (task.d && task.i != 0) {
			dt = new DownloadThread(task, true, filename);
		} else {
			dt = new DownloadThread(task, false, filename);
		}

		dt.setCallback(this);
		task.n = dt;
	}

	@Override
	protected void checkFile(T task) {
		if (task.n != null) {
			((DownloadThread) task.n).cancel(false);
			task.n = null;
		}
		String filename = task.g + File.separator + task.f;
		File file = new File(filename);
		if (file.exists()) {
			long size = file.length();
			if (size != task.h) {
			}
		}
	}

	@Override
	protected void createTask(T task) {
		if (task.n != null) {
			((DownloadThread) task.n).cancel(true);
			task.n = null;
		}

		// A task with no directory falls back to the store's saveDir.
		if (null == task.g || task.g.length() == 0) {
			task.g = saveDir;
		}

		ensureDirectory();
		String filename = task.g + File.separator + task.f;
		String tmpName = filename + ".qdld";
		File file = new File(filename);
		if (file.exists()) {
			file.delete();
		}

		file = new File(tmpName);
		if (file.exists()) {
			file.delete();
		}

		// Restarts the byte count at 0 because both files were just deleted.
		task.i = 0;
		DownloadThread dt = new DownloadThread(task, false, tmpName);
		dt.setCallback(this);
		task.n = dt;
	}
}
