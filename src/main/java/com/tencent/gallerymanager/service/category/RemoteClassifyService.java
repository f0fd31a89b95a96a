/*
 * Classifies queued images on a background thread and delivers each result through a content
 * provider call. Binder clients enqueue or promote images of type 2 in a DualImageQueue and send
 * message 2 to a handler thread. That thread starts a single ClassifyThread when the queue is
 * non-empty and no worker is running. The worker builds a SceneClassifier and takes images one at
 * a time with a short sleep between them. When the queue is empty it reports timing totals,
 * releases the classifier and calls the idle callback.
 */
package com.tencent.gallerymanager.service.category;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.sceneclassify.SceneAndIdClassifyRes;
import com.tencent.gallerymanager.business.sceneclassify.SceneClassifier;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.service.remotecore.DataResultContentProvider;
import com.tencent.gallerymanager.service.remotecore.RemoteTaskBase;
import com.tencent.gallerymanager.service.remotecore.queue.DualImageQueue;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RemoteClassifyService extends RemoteTaskBase {

	/**
	 * Shared by binder threads, the handler thread and the worker; every change, and every next()
	 * call, synchronizes on this queue.
	 */
	private final DualImageQueue classifier = new DualImageQueue();

	/**
	 * Sleep before each image is taken, in milliseconds.
	 */
	private long delayMs = 100;
	/**
	 * Set when a SceneClassifier is created and cleared when it is released; createClassifier
	 * builds one only while this is false.
	 */
	private AtomicBoolean busy = new AtomicBoolean(false);
	/**
	 * True from the time a worker is started until it exits; set under the queue lock in
	 * handleMessage and read by isRunning and isIdle.
	 */
	private volatile boolean running = false;

	private IRemoteClassifyService.Stub binder = new IRemoteClassifyService.Stub() {
		@Override
		public void replaceImages(int type, List<ImageInfo> params) {
			String str = "startClassify()____params.size=" + (params == null ? 0 : params.size());
			if (params != null && params.size() > 0) {
				enqueue(type, params);
			}
		}

		@Override
		public int getCount() {
			return Math.max(0, classifier.size());
		}

		@Override
		public void addImages(int type, List<ImageInfo> params) {
			String str = "addVipList()____params.size=" + (params == null ? 0 : params.size());
			if (params == null || params.size() <= 0) {
				return;
			}
			// Type 2 promotes each image inside the queue, then wakes the handler.
			if (type == 2) {
				synchronized (classifier) {
					for (ImageInfo info : params) {
						classifier.promote(info);
					}
				}
				handler.sendEmptyMessage(2);
				str = "addHandleList TYPE_ADD_ID_CLASSIFY " + classifier.size();
			}

		}

		@Override
		public void registerCallback(IRemoteClassifyServiceCallback callback) {

		}

		@Override
		public boolean isRunning() {
			return running;
		}
	};
	private HandlerThread thread = ThreadPoolManager.getInstance().newHandlerThread("RemoteClassifyEngine");
	private Handler handler;

	public RemoteClassifyService(Context context, IdleCallback callback) {
		super(context, callback);

		thread.start();
		// Returning false lets Handler.handleMessage run too, which does nothing for a plain
		// Handler.
		handler = new Handler(thread.getLooper(), message -> {
			handleMessage(message);
			return false;
		});
	}


	/**
	 * Stops the looper so later messages are not handled; a worker already running keeps going.
	 */
	public void release() {
		thread.quit();
	}

	private void enqueue(int type, List<ImageInfo> params) {
		if (type == 2) {
			synchronized (classifier) {
				classifier.enqueue(params);
			}
			handler.sendEmptyMessage(2);
			String str = "addHandleList TYPE_ADD_ID_CLASSIFY " + classifier.size();
		}
	}

	private boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 2:
				synchronized (classifier) {
					String str = "handleMessage MSG_IDCARD " + classifier.size() + " " + running;
					// Checked and set under the queue lock, so a burst of wake-up messages starts
					// only one worker.
					if (classifier.size() > 0 && !running) {
						running = true;
						Thread thread = new ClassifyThread();
						thread.setName(ClassifyThread.class.getSimpleName());
						thread.start();
					}
				}
				break;
			default:
				break;
		}
		return false;
	}


	@Override
	public IBinder onBind() {
		return binder;
	}

	@Override
	public boolean isIdle() {
		return !running;
	}

	/**
	 * Its classifier field hides the outer queue of the same name, so the queue is always reached
	 * as RemoteClassifyService.this.classifier.
	 */
	private class ClassifyThread extends Thread {
		private SceneClassifier classifier;
		private final Object lock = new Object();


		private void createClassifier() {
			synchronized (lock) {
				// When busy is already true no classifier is built, and run exits at the null
				// check below.
				if (busy.compareAndSet(false, true)) {
					classifier = new SceneClassifier();
				}
			}
		}

		private void releaseClassifier() {
			synchronized (lock) {
				if (classifier != null) {
					classifier.release();
				}
				busy.compareAndSet(true, false);
			}
			callback.onIdle();
		}

		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			synchronized (RemoteClassifyService.this.classifier) {
				try {
					createClassifier();
				} catch (Throwable e) {
					ReportFacade.addParamValues(80154,
							ReportKeys.buildVersionedKey(36, 1, e.getMessage())
					);
				}
			}
			ImageInfo info = null;
			long costTimeSum = 0;
			long aiCostTimeSum = 0;
			int aiCount = 0;
			long scoreCostTimeSum = 0;
			int scoreCount = 0;
			long idCostTimeSum = 0;

			// A failed or skipped creation, reported under key 36/1, leaves classifier null and
			// ends the worker at once.
			synchronized (lock) {
				if (classifier == null) {
					releaseClassifier();
					running = false;
					return;
				}
			}

			while (true) {
				try {
					Thread.sleep(delayMs);
				} catch (Exception e) {

				}

				// running is cleared while the queue lock is still held, so an enqueue that lands
				// after a null next() sees a stopped worker and starts a new one.
				synchronized (RemoteClassifyService.this.classifier) {
					info = RemoteClassifyService.this.classifier.next();
					if (info == null) {
						// Queue drained: report the accumulated timings and shut the engine down.
						ReportFacade.addParamValues(80154,
								ReportKeys.buildVersionedKey(36, 3,
										new StringBuffer()
												.append(costTimeSum).append(';')
												.append(scoreCostTimeSum).append(';').append(scoreCount).append(';')
												.append(aiCostTimeSum).append(';').append(aiCount).append(';')
												.append(idCostTimeSum).append(';')
												.toString()));
						releaseClassifier();
						running = false;
						return;
					}
				}

				String path = info.path;

				File file = new File(path);

				// A missing file gets a code 1 result without being classified.
				if (!file.exists()) {
					Bundle resultBundle = new Bundle();
					resultBundle.putInt("_code", 1);
					resultBundle.putInt("remain_num", RemoteClassifyService.this.classifier.size());
					resultBundle.putInt("source_type", info.extra);
					if (info.extra == 1) {
						resultBundle.putString("wx_path", info.path);
					}

					try {
						// The image key identifies the result; an IllegalArgumentException from
						// the provider is only printed.
						context.getContentResolver().call(DataResultContentProvider.CONTENT_URI, "id_card_result",
								info.getKey(), resultBundle);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					continue;
				}


				SceneAndIdClassifyRes ret = null;
				long start = System.currentTimeMillis();
				// A RuntimeException from classify leaves ret null, which sends a code 1 result.
				synchronized (lock) {
					if (classifier != null) {
						try {
							ret = classifier.classify(info);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
				long end = System.currentTimeMillis();
				if (ret != null) {
					// Only positive costs are summed; e.g. costs of 30 and 50 give 80.
					// timingMillis entries 0, 1 and 2 are added only when the engine, extra scores
					// or an ID result were used.
					if (ret.costMillis > 0) {
						costTimeSum += ret.costMillis;
					}

					if (ret.engineUsed) {
						aiCostTimeSum += ret.timingMillis[0];
						aiCount++;
					}


					if (ret.hasExtraScores) {
						scoreCostTimeSum += ret.timingMillis[1];
						scoreCount++;
					}
					if (ret.hasIdResult) {
						idCostTimeSum += ret.timingMillis[2];
					}
					// Code 0 carries the parcelable result; remain_num is the queue size at that
					// moment, and wx_path is added only when extra is 1.
					Bundle resultBundle = new Bundle();
					resultBundle.putInt("_code", 0);
					resultBundle.putParcelable("_result", ret);
					resultBundle.putInt("remain_num", RemoteClassifyService.this.classifier.size());
					resultBundle.putInt("source_type", info.extra);
					if (info.extra == 1) {
						resultBundle.putString("wx_path", info.path);
					}
					try {
						context.getContentResolver().call(DataResultContentProvider.CONTENT_URI, "id_card_result",
								info.getKey(), resultBundle);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				} else {
					Bundle resultBundle = new Bundle();
					resultBundle.putInt("_code", 1);
					resultBundle.putInt("remain_num", RemoteClassifyService.this.classifier.size());
					resultBundle.putInt("source_type", info.extra);
					if (info.extra == 1) {
						resultBundle.putString("wx_path", info.path);
					}

					try {
						context.getContentResolver().call(DataResultContentProvider.CONTENT_URI, "id_card_result",
								info.getKey(), resultBundle);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
