/*
 * Keeps AppDownloadTask records in a text file, temp.dat, under a storage directory, and mirrors
 * them in a map keyed by field f. Each public method locks the instance and hands off to a private
 * put or delete helper. That helper fills the map from the file only while the map is empty,
 * changes the map, then rewrites the whole file from it. getAll instead parses the file directly.
 * Each record is twelve comma-separated fields in a fixed order, ended by a semicolon, and
 * parseTask reads them in the order saveTasks writes them.
 */
package app.download.cache;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.wscl.wsdownloader.module.networkload.task.AppDownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

public class TaskCache
		implements TaskStore<AppDownloadTask>
{
	/**
	 * Directory holding temp.dat. It is static, so setCacheDir changes it for the shared instance.
	 * An empty value falls back to defaultDir when reading or saving.
	 */
	private static String apkDir = Environment.getExternalStorageDirectory()
			.getPath() + "/secure/apks";

	private static String defaultDir = Environment.getExternalStorageDirectory()
			.getPath() + "/secure/apks";
	/**
	 * Volatile so the unlocked first check in getInstance sees a fully built instance. clear()
	 * resets it to null, so the next getInstance builds a fresh instance with an empty map.
	 */
	private static volatile TaskCache instance = null;

	/**
	 * Reused by every saveTasks call, which empties it before building the file text.
	 */
	private StringBuilder builder = new StringBuilder();

	/**
	 * A task whose f matches an existing key replaces that entry, so each f is stored once.
	 */
	private final Map<String , AppDownloadTask> tasks = new HashMap<String , AppDownloadTask>();

	private TaskCache()
	{
	}

	/**
	 * The -1 limit keeps trailing empty fields, so a record must have at least twelve fields.
	 * Fewer fields, or a non-numeric field 3, 4, 5, 6 or 9, throws, and callers catch that.
	 * Example: "a,,c,1,2,3,0.5,x,y,4,true,z" gives u null, i 1, k 0.5, e 4, d true.
	 */
	private AppDownloadTask parseTask(String data)
	{
		if (TextUtils.isEmpty(data))
			return null;
		String[] array = data.split(",", -1);
		AppDownloadTask task = new AppDownloadTask();
		task.b = TextUtils.isEmpty(array[0])?null:array[0];
		task.u = TextUtils.isEmpty(array[1])?null:array[1];
		task.w = TextUtils.isEmpty(array[2])?null:array[2];
		task.i = Integer.valueOf(array[3]);
		task.h = Integer.valueOf(array[4]);
		task.y = Integer.valueOf(array[5]);
		task.k = Float.valueOf(array[6]);
		task.f = TextUtils.isEmpty(array[7])?null:array[7];
		task.g = TextUtils.isEmpty(array[8])?null:array[8];
		task.e = Integer.valueOf(array[9]);
		// Only the exact text true gives true; an empty field gives false.
		task.d = (null != array[10])?array[10].equals("true"):false;
		// Unlike the text fields above, an empty j stays "" rather than null.
		task.j = (null != array[11])?array[11]:"";
		return task;
	}

	private List<AppDownloadTask> parseTasks(String strTasks)
	{
		if (TextUtils.isEmpty(strTasks))
			return null;

		// split drops trailing empty strings, so the final semicolon adds no empty record. Input
		// of only ";" yields a zero-length array and so null.
		String[] array = strTasks.split(";");
		if (null == array || 0 == array.length)
			return null;

		List<AppDownloadTask> parsedTasks = new ArrayList<AppDownloadTask>();
		for (String item : array)
		{
			AppDownloadTask task = this.parseTask(item);
			if (null != task)
				parsedTasks.add(task);
		}

		return parsedTasks;
	}

	/**
	 * Loading first matters because saveTasks rewrites the file from the map alone. Without it,
	 * records not yet loaded would be erased.
	 */
	private void deleteTask(AppDownloadTask task)
	{
		this.loadTasks();
		this.tasks.remove(task.f);
		this.saveTasks(this.tasks);
	}

	private void deleteTasks(List<AppDownloadTask> tasks)
	{
		// The load runs before the null check, so an empty list still fills the map but writes
		// nothing.
		this.loadTasks();
		if (null == tasks || 0 == tasks.size())
			return;

		Iterator<AppDownloadTask> iterator = tasks.iterator();
		while (iterator.hasNext())
		{
			AppDownloadTask task = iterator.next();
			this.tasks.remove(task.f);
		}
		this.saveTasks(this.tasks);
	}

	public static TaskCache getInstance()
	{
		if (instance == null)
		{
			synchronized (TaskCache.class)
			{
				if (instance == null)
					instance = new TaskCache();
			}
		}

		return instance;
	}

	private String readCacheFile()
	{
		// Restores the default if setCacheDir was given an empty or null path.
		if (TextUtils.isEmpty(apkDir))
			apkDir = defaultDir;

		File cacheFile = new File(apkDir + File.separator + "temp.dat");
		if (!cacheFile.exists())
			return null;

		FileInputStream inputStream = null;
		String content = null;
		try
		{
			byte[] buffer = new byte[1024];
			inputStream = new FileInputStream(cacheFile);
			ByteArrayBuffer baf = new ByteArrayBuffer(1024);
			int currentPos = 0;
			while (-1 != (currentPos = inputStream.read(buffer)))
				baf.append(buffer, 0, currentPos);
			// Decoded with the platform charset, the same one getBytes uses in saveTasks.
			content = new String(baf.toByteArray());
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
			content = null;
		}
		finally 
		{
			try
			{
				if(null != inputStream)
					inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return content;
	}

	/**
	 * Once the map holds entries, the file is not read again, so the map stays the source of truth
	 * for later changes. A malformed record throws out of parseTasks before anything is added, so
	 * that load adds nothing.
	 */
	private void loadTasks()
	{
		if (!this.tasks.isEmpty())
			return;
		try
		{
			List<AppDownloadTask> saved = this.parseTasks(this.readCacheFile());
			if (null != saved)
				for (AppDownloadTask task : saved)
					this.tasks.put(task.f, task);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any stored task with the same f, then writes the file.
	 */
	private void putTask(AppDownloadTask task)
	{
		this.loadTasks();
		this.tasks.put(task.f, task);
		this.saveTasks(this.tasks);
	}

	private void putTasks(List<AppDownloadTask> tasks)
	{
		this.loadTasks();
		if (null == tasks || 0 == tasks.size())
			return;
		
		Iterator<AppDownloadTask> iterator = tasks.iterator();
		while (iterator.hasNext())
		{
			AppDownloadTask task = iterator.next();
			this.tasks.put(task.f, task);
		}
		this.saveTasks(this.tasks);
	}

	/**
	 * FileOutputStream without append truncates, so temp.dat ends up holding exactly the map's
	 * records, in HashMap iteration order. Errors are printed and swallowed.
	 */
	private void saveTasks(Map<String , AppDownloadTask> tasks)
	{
		  // A null map writes nothing; an empty map leaves temp.dat empty.
		  if(null == tasks)
			 return; 

		  FileOutputStream out = null;
		  try {			
		    if (null == builder) {
		           builder = new StringBuilder();
		   } else if (0 != builder.length()) {
		           try {
		               builder.delete(0, builder.length());
		           } catch (Exception e) {
		               builder = new StringBuilder();
		           }
		   }

		    Iterator<Map.Entry<String , AppDownloadTask>> iterator = tasks.entrySet().iterator();
		    while(iterator.hasNext())
		    {
		    	Map.Entry<String, AppDownloadTask> item = iterator.next();
		    	AppDownloadTask task = item.getValue();
		    	if(null == task)
		    		continue;

		    	// Field order here must match the indices parseTask reads: b, u, w, i, h, y, k, f,
		    	// g, e, d, j.
		    	this.builder.append(task.b != null ? task.b : "");
		    	this.builder.append("," + (task.u != null ? task.u : ""));
		    	this.builder.append("," + (task.w != null ? task.w : ""));
		    	this.builder.append("," + task.i);
		    	this.builder.append("," + task.h);
		    	this.builder.append("," + task.y);
		    	this.builder.append("," + task.k);
		    	this.builder.append("," + (task.f != null ? task.f : ""));
		    	this.builder.append("," + (task.g != null ? task.g : ""));
		    	this.builder.append("," + task.e);
		    	this.builder.append("," + (task.d?"true":"false"));
		    	// j goes through string concatenation, so a null j is stored as the text null.
		    	this.builder.append("," + task.j);
		    	this.builder.append(";");
		    }
		    
		    if(TextUtils.isEmpty(apkDir))
		    	apkDir = defaultDir;
		    
		    File file = new File(apkDir);  
			if(!file.exists())
			{
				file.mkdirs();
			}
			else if(!file.isDirectory())	// a plain file occupies the directory path
			{
				file.delete();
				file.mkdirs();
			}
			out = new FileOutputStream(file + File.separator + "temp.dat");
		    out.write(this.builder.toString().getBytes());
		    out.flush();
		  } catch (Throwable e) {
			  e.printStackTrace();
		  } finally {
			  if(null != out)
			  {
				  try {  
					  out.close();  
		          } catch (IOException e) {
		               e.printStackTrace();
		          }
			  }
		  }
	}

	/**
	 * Reads the file, not the map. It returns null when the file is missing, empty or unreadable,
	 * and when any record fails to parse.
	 */
	public List<AppDownloadTask> getAll()
	{
		  synchronized (this) {
		    List<AppDownloadTask> taskList = null;
		    try {
		      taskList = this.parseTasks(this.readCacheFile());
		    } catch (Throwable e) {
		      e.toString();
		      return null;
		    }

		    return taskList;
		  }
	}

	/**
	 * Always returns true, even if the save failed.
	 */
	public boolean addTasks(List<AppDownloadTask> tasks)
	{
		  synchronized (this) {
		    this.putTasks(tasks);
		  }
		  return true;
	}

	public boolean removeTasks(List<AppDownloadTask> tasks)
	{
		  synchronized (this) {
		    // Java monitors are reentrant, so this inner block on the same object takes no further
		    // lock.
		    synchronized (this) {
		      this.deleteTasks(tasks);
		    }
		  }
		  return true;
	}

	@Override
	public boolean removeTask(AppDownloadTask task)
	{
	  synchronized (this) {
	    synchronized (this) {
	      this.deleteTask(task);
	    }
	  }
	  return true;
	}

	@Override
	public boolean addTask(AppDownloadTask task)
	{
		  synchronized (this) {
		    synchronized (this) {
		      this.putTask(task);
		    }
		  }
		  return true;
	}
	
	/**
	 * index is not used; tasks are stored by f in the map, which keeps no position.
	 */
	@Override
	public boolean insertTasks(List<AppDownloadTask> tasks, int index)
	{
	  synchronized (this) {
	    synchronized (this) {
	      this.putTasks(tasks);
	    }
	  }
	  return true;
	}

	/**
	 * Not synchronized. An already loaded map is not reloaded from the new directory, and the next
	 * save writes the map there.
	 */
	public void setCacheDir(String cacheDir)
	{
		apkDir = cacheDir;
	}

	/**
	 * temp.dat is left untouched, so a later instance reloads from it. Callers still holding the
	 * old reference keep using this object.
	 */
	public void clear()
	{
		  synchronized (this) {
		    this.tasks.clear();
		    if (null != instance)
		      instance = null;
		  }
	}
}
