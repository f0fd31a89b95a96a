/*
 * Declares a store of NetworkLoadTask subtypes: adding, inserting with an index, removing one or
 * several tasks, reading all back, clearing, and setting the cache directory.
 */
package app.download.cache;

import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

import java.util.List;

public abstract interface TaskStore<T extends NetworkLoadTask>
{
	public abstract boolean addTask(T task);
	public abstract boolean addTasks(List<T> tasks);
	public abstract boolean insertTasks(List<T> task , int index);
	public abstract boolean removeTask(T task);
	public abstract boolean removeTasks(List<T> tasks);
	public abstract List<T> getAll();
	public abstract void clear();
	public void setCacheDir(String cacheDir);
}
