/*
 * Combines one exclusive file lock, shared by every process that opens the same file under the
 * app's files directory, with an in-process read-write lock. Each lock call first joins the file
 * lock and then takes the in-process read or write lock; each unlock call reverses that order. A
 * counter ensures that only the first holder in the process actually locks the file and only the
 * last releaser unlocks it. Every lockRead must be paired with unlockRead, and every lockWrite
 * with unlockWrite.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 多进程读写锁，进程间通过fileLock互斥，进程内通过r/w锁控制，
 * 支持读锁的重入和降级到读锁
 */
public class CrossProcessLock {
    /**
     * Stays null if the file cannot be opened; the locks then work only within this process.
     */
    private FileChannel channel  = null;
    private FileLock    lock     = null;
    //记录进程内文件锁重入次数
    private final AtomicInteger lockCount = new AtomicInteger(0);
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    public CrossProcessLock(Context context, String path) {
        final File lockFile = new File(context.getFilesDir(), path);


        try {
            channel = new RandomAccessFile(lockFile, "rw").getChannel();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }

    }

    /**
     * 请求文件锁
     */
    private void acquireFileLock() {
        synchronized (lockCount) {
            // Only the change from 0 to 1 locks the file. For example, the first reader takes the
            // count to 1 and locks the file, and a second reader takes it to 2 and skips the lock.
            // channel.lock() blocks until no other process holds the lock, and the lockCount
            // monitor stays held while it waits, so other threads in this process wait too.
            if (lockCount.incrementAndGet() == 1) {
                try {
                    if (null != channel) {
                        lock = channel.lock();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 释放文件锁
     */
    private void releaseFileLock() {
        synchronized (lockCount) {
            // Only the change from 1 to 0 releases the file lock, so the file stays locked while
            // any thread in this process still holds a read or write lock.
            if (lockCount.decrementAndGet() == 0) {
                try {
                    if (null != lock) {
                        lock.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void lockRead() {
        acquireFileLock();
        // The file lock is exclusive, so while any thread here holds a read lock, readers in other
        // processes also wait.
        readWriteLock.readLock().lock();
    }

    public void unlockRead() {
        // The in-process lock is released before the count drops, so the file is unlocked only
        // after this thread has let go here.
        readWriteLock.readLock().unlock();
        releaseFileLock();
    }

    public void lockWrite() {
        acquireFileLock();
        readWriteLock.writeLock().lock();
    }

    public void unlockWrite() {
        readWriteLock.writeLock().unlock();
        releaseFileLock();
    }
}
