/*
 * File helpers: clearing a directory tree, deleting one file, checking existence and
 * external-storage mount state, writing bytes to app-private internal storage, and copying a file
 * through NIO channels. The delete, write and copy methods catch their own exceptions and report
 * failure only through the return value or a printed stack trace.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 文件工具类
 *
 */

public class FileUtil {

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param sPath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(String sPath) 
	{
		File dirFile = new File(sPath);
		try 
		{
			// 如果dir对应的文件不存在，或者不是一个目录，则退出
			if (!dirFile.exists() || !dirFile.isDirectory()) 
			{
				// A missing path or a plain file counts as success and returns true without
				// deleting anything.
				return true;
			}
			// 删除文件夹下的所有文件(包括子目录)
			File[] files = dirFile.listFiles();
			if (files == null) 
			{
				// listFiles returns null when the directory cannot be read, and that is reported
				// as false.
				return false;
			}
			// Only the entries inside the directory are deleted; the directory named by sPath
			// itself stays in place.
			for (int i = 0, count = files.length; i < count; i++) 
			{
				// 删除子文件，子目录先递归清空
				if (files[i].isDirectory()) 
				{
					// A subdirectory is emptied first because File.delete removes only empty
					// directories; the results of the recursive call and of delete are not used,
					// so true means no exception occurred, not that every entry is gone.
					deleteDirectory(files[i].getAbsolutePath());
					
				} 
				files[i].delete();
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 删除文件
	 * @param sPathName		文件路径名称
	 * @return
	 */
	public static boolean deleteFile(String sPathName) 
	{
		boolean result = false;
		try 
		{
			File f = new File(sPathName);
			// delete returns false for a missing file or a non-empty directory.
			result = f.delete();
		} catch (Exception e) 
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public static boolean isSdCardMounted() 
	{
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount gives false.
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean 
	fileExists(String sPathName) 
	{
		return new File(sPathName).exists();
	}

	public static void writeInternalFile(Context context, String path, byte[] buffer) {
		FileOutputStream localFileOutputStream = null;
		try{
		// MODE_PRIVATE creates or truncates the file in the app's internal files directory; a name
		// containing a path separator makes openFileOutput throw IllegalArgumentException, which
		// these catch blocks do not handle.
		localFileOutputStream = context.openFileOutput(path, Context.MODE_PRIVATE);
		localFileOutputStream.write(buffer);
		}catch(FileNotFoundException ex){
			ex.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try {
				if (localFileOutputStream != null)
					localFileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
	}
	
	public static boolean copyFile(String oldPath, String newPath) { 
		// A null or empty path returns false before any stream is opened.
		if(TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
			return false;
		}
		 
		 FileInputStream inputStream = null;
		 FileChannel inChannel = null;
		 FileOutputStream outStream = null;
		 FileChannel outChannel = null;
		 
		 try { 
			 inputStream = new FileInputStream(oldPath);
			 inChannel = inputStream.getChannel();
			 
		     File msgImgFile = new File(newPath);
		     // The target is created or truncated, and its parent directory must already exist.
		     outStream = new FileOutputStream(msgImgFile); 
		     outChannel = outStream.getChannel();
		     // Asks the channel to move the source's whole size, starting at offset 0, into the
		     // output channel.
		     inChannel.transferTo(0, inChannel.size(), outChannel);
		     return true; 
		  } catch (Throwable ex) { 
			  ex.printStackTrace();
		    return false; 
		  } finally {
			  // Each close sits in its own try, so a failure closing one resource still lets the
			  // others close.
			  if(inChannel != null){
					try {
						inChannel.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
				if(outChannel != null) {
					try {
						outChannel.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
				if(outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
				
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		  }
	 }
	
}
