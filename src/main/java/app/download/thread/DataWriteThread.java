/*
 * Writes downloaded chunks taken from a shared queue into one file, each at its own offset, in a
 * worker loop. Each chunk's resultCode groups it. Per group the loop keeps an open
 * RandomAccessFile and a byte count, starting at the chunk's timestamp as the offset, so that
 * group's chunks land end to end. The loop waits on waitLock while the queue is empty, and
 * notifies notifyLock once the queue holds fewer than totalSize/8192 chunks. A chunk flagged
 * compressed stops the loop; with a listener set, repeated IO failures or any other exception also
 * stop it.
 */
package app.download.thread;

import network.callback.NetworkListener;
import network.error.TypedNetworkException;
import network.model.NetworkWorker;
import network.model.ResponseData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;

public class DataWriteThread extends NetworkWorker
{
	private Queue<ResponseData> queue;
	private NetworkListener listener;
	private Object notifyLock;
	private Object waitLock;
	private volatile boolean running = true;
	private String filePath;
	/**
	 * Consecutive IO failures; reset to zero after each successful write.
	 */
	private int failCount;
	private int blockThreshold = 0;

	/**
	 * One handle per resultCode, all on the same path, each keeping its own file position.
	 */
	private HashMap<Integer , RandomAccessFile> openFiles = new HashMap<Integer , RandomAccessFile>();
	/**
	 * Bytes written so far per resultCode, used to seek correctly when a handle is reopened.
	 */
	private HashMap<Integer , Long> writtenLengths = new HashMap<Integer , Long>();

	public DataWriteThread(String filePath , Queue<ResponseData> in , Object notifyLock , Object waitLock , AtomicLong contentLength , long totalSize)
	{
		this.notifyLock = notifyLock;
		this.waitLock = waitLock;
		this.queue = in;
		this.filePath = filePath;
		// Example: a totalSize of 1048576 gives 128. A totalSize under 8192 gives 0, and then the
		// notify step below never runs.
		this.blockThreshold = (int)(totalSize / 8192);
	}

	@Override
	public void run()
	{
		ResponseData retryTask = null;
		while (this.running)
		{
			// A failed chunk is retried before anything new is taken from the queue.
			ResponseData task = (null != retryTask) ? retryTask : this.queue.poll(); // retrieve and remove the
													// head of this queue,
													// returns null if this
													// queue is empty.
			retryTask = null;
			if (null == task)
			{
				synchronized (waitLock)
				{
					try
					{
						// Sleeps until a producer notifies waitLock; an interrupt only leads to
						// another poll. Producers add before they notify, so a chunk added since
						// the poll is taken without waiting.
						if (this.queue.isEmpty())
							waitLock.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				continue;
			}

			// The compressed flag acts as a stop signal. Its body is not written, all handles are
			// closed, and the listener gets onException(null).
			if (task.compressed)
			{
				this.closeFiles();
				this.openFiles.clear();
				if (null != this.listener)
					this.listener.onException(null);
				break;
			}

			RandomAccessFile raf = null;
			try
			{
				raf = this.openFiles.get(task.resultCode);
				if (null == raf)
				{
					raf = new RandomAccessFile(new File(this.filePath) , "rw");
					this.openFiles.put(task.resultCode ,
							raf);

					Long tempLength = this.writtenLengths.get(task.resultCode);
					if (null == tempLength)
						tempLength = 0L;
					// Example: timestamp 4096 with 1000 bytes already written for this group seeks
					// to 5096, which resumes after a reopen.
					raf.seek(task.timestamp + tempLength);
				}
				// The write moves this handle's position forward, so the next chunk of the group
				// follows without a seek.
				raf.write(task.body);
				this.failCount = 0;
				Long writtenSize = this.writtenLengths.get(task.resultCode);
				if (null == writtenSize)
					this.writtenLengths.put(task.resultCode , task.body.length
							+ 0L);
				else
					this.writtenLengths.put(task.resultCode , task.body.length
							+ writtenSize);

				// Wakes producers waiting for room once the backlog drops below the threshold.
				if (this.queue.size() < this.blockThreshold)
				{
					synchronized (this.notifyLock)
					{
						try
						{
							this.notifyLock.notifyAll();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}

				if (null != this.listener)
					this.listener.onProgress(task.resultCode , task.body.length);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// The handle is closed and dropped, so the next write for this code reopens it and
				// seeks past the bytes already written.
				if (null != raf)
				{
					try
					{
						raf.close();
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
				this.openFiles.remove(task.resultCode);
				// Post-increment compares the old count, so the first four consecutive failures
				// retry. The fifth ends the loop if a listener is set; with no listener, the chunk
				// is dropped and the loop goes on.
				if (this.failCount++ > 3)
				{
					if (null != this.listener)
					{
						this.closeFiles();
						this.listener.onException(new TypedNetworkException(
								-7056 , "DataWriteThread ioexception:"
										+ e.getMessage()));
						break;
					}
				}
				else
					retryTask = task;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (null != this.listener)
				{
					this.closeFiles();
					this.listener.onException(new TypedNetworkException(
							-7002 , "DataWriteThread exception:"
									+ e.getMessage()));
					// Without a listener, the chunk is skipped and the loop continues.
					return;
				}
			}
		}
	}

	/**
	 * Closes each handle but leaves the map entries in place; a close error is printed and the
	 * rest are still closed.
	 */
	private void closeFiles()
	{
		for (Map.Entry<Integer , RandomAccessFile> entry : this.openFiles
				.entrySet())
		{
			RandomAccessFile file = entry.getValue();
			if (null != file)
			{
				try
				{
					file.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * With no listener, progress goes unreported and write failures never end the loop.
	 */
	public void setListener(NetworkListener setListener)
	{
		this.listener = setListener;
	}

}
