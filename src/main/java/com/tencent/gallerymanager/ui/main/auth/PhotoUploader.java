/*
 * Uploads a batch of local photo files to COS object storage in parallel, then reports overall
 * progress and either the final URLs or a failure. init must run before uploadPhotos, because init
 * creates the thread pool, the task lists and the shared listener. Each task fetches the signing
 * config once into a shared field, starts a COS upload and reports its result to the listener. The
 * listener updates the lists and counters under lock and calls checkFinished. When the current
 * round has fully reported, checkFinished either resubmits the failed files or ends the batch.
 * cancelAll stops further work and detaches the caller's callback.
 */
package com.tencent.gallerymanager.ui.main.auth;

import BELVELIA.CosSignKeyConfig;
import BELVELIA.CosSignKeyConfigItem;
import BELVELIA.GetCosSignConfigReq;
import BELVELIA.GetCosSignConfigResp;
import BELVELIA.MobileInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.transmitcore.cos.CosServiceFactory;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.cache.ThreadFactories;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoUploader
{
    private static final String TAG = "h";

    /**
     * A zero-length array used only as a monitor; it guards the task lists, the counters and the
     * retry state across pool threads and COS result callbacks.
     */
    private byte[] lock = new byte[0];

    public interface UploadCallback
    {
        /**
         * Receives doneCount * 100 / totalCount; for example, 2 successes out of 5 photos gives
         * 40.
         */
        void onProgress4(int percent);

        void onAllDone(ArrayList<String> urls);

        void onFailed();
    }

    private UploadCallback callback;
    private ExecutorService executor;
    private UploadListener listener;
    /**
     * The object key is this prefix, the login account, "/", the lowercase file hash, "." and the
     * extension, so the same file from the same account always maps to the same key.
     */
    private String pathPrefix = "/taidu_print/";
    /**
     * Incremented once per photo in uploadPhotos and never by retries, so it stays the divisor for
     * progress.
     */
    private int totalCount = 0;
    /**
     * Counts successes only.
     */
    private int doneCount = 0;
    /**
     * Tasks submitted in the current round that have not reported yet; checkFinished does nothing
     * until this list is empty.
     */
    private ArrayList<UploadTask> uploadingTasks;
    private ArrayList<UploadTask> pendingTasks;
    private ArrayList<String> successUrls;
    private CosSignKeyConfigItem signKeyConfig;
    /**
     * With 3, checkFinished allows three resubmission rounds (3, 2 and 1 pass the post-decrement
     * test), so one file can be attempted up to four times.
     */
    private int retryCount = 3;

    class UploadTask implements Runnable
    {
        private String path;
        /**
         * Stays null until run starts the transfer; cancelAll reads it to cancel that transfer.
         */
        private COSXMLUploadTask uploadTask;
        private UploadListener listener;

        public UploadTask(String path, UploadListener listener)
        {
            this.path = path;
            this.listener = listener;
        }

        @Override
        public void run()
        {
            // Locks on the class, so only one thread sends the config request; threads waiting
            // here then find the field already set and skip the request.
            synchronized (PhotoUploader.class)
            {
                if (signKeyConfig == null)
                {
                    MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo();
                    GetCosSignConfigResp resp = (GetCosSignConfigResp) SharkSender.sendData(7671, new GetCosSignConfigReq(mobileInfo), new GetCosSignConfigResp());
                    // Only a response with retcode 0 and a non-null config fills signKeyConfig;
                    // anything else leaves it null, and the next task tries the request again.
                    if (resp != null && resp.retcode == 0)
                    {
                        CosSignKeyConfig config = resp.config;
                        if (config != null)
                        {
                            signKeyConfig = config.pubPhotoConfig;
                        }
                    }
                }
            }

            // Reporting failure here moves the task to pendingTasks, so a retry round also retries
            // fetching the config.
            if (signKeyConfig == null)
            {
                if (listener != null)
                {
                    listener.onUploadFailed(this);
                }
                return;
            }

            // Each task builds its own service and TransferManager from the temporary credentials
            // and the token's start and expiry times.
            CosXmlService cosXmlService = CosServiceFactory.getInstance().createCosServiceFromParams(AppContextHolder.context, signKeyConfig.appId, signKeyConfig.region, signKeyConfig.secretId, signKeyConfig.secretKey, signKeyConfig.token, signKeyConfig.tokenStartTime, signKeyConfig.tokenExpireTime);
            TransferConfig transferConfig = new TransferConfig.Builder().build();
            TransferManager manager = new TransferManager(cosXmlService, transferConfig);

            synchronized (PhotoUploader.class)
            {
                // Hashing and starting the upload happen under the class lock, so files are hashed
                // one at a time even with three pool threads.
                String md5Hex = FileHashUtil.getFileHash(new File(path));
                String cosPath = pathPrefix + AccountInfoManager.getInstance().getLoginAccount() + "/" + md5Hex.toLowerCase() + "." + FileUtils.getFileExtension(path);
                uploadTask = manager.upload(signKeyConfig.bucketName, cosPath, path, null);
            }

            if (uploadTask == null)
            {
                return;
            }

            uploadTask.setCosXmlProgressListener(new CosXmlProgressListener()
            {
                @Override
                public void onProgress(long complete, long target)
                {
                    // 单个文件的上传进度不做处理
                }
            });
            // On success, the raw accessUrl goes to the listener, which rewrites it. On failure,
            // the task is queued for retry.
            uploadTask.setCosXmlResultListener(new CosXmlResultListener()
            {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result)
                {
                    if (listener != null)
                    {
                        listener.onUploadSuccess(UploadTask.this, result.accessUrl);
                    }
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException)
                {
                    if (clientException != null)
                    {
                        clientException.printStackTrace();
                    }
                    else
                    {
                        serviceException.printStackTrace();
                    }
                    if (listener != null)
                    {
                        listener.onUploadFailed(UploadTask.this);
                    }
                }
            });
            uploadTask.setTransferStateListener(new TransferStateListener()
            {
                @Override
                public void onStateChanged(TransferState state)
                {
                    // 各个状态目前都不做处理
                    if (state == TransferState.WAITING)
                    {
                    }
                    else if (state == TransferState.CONSTRAINED)
                    {
                    }
                    else if (state == TransferState.IN_PROGRESS)
                    {
                    }
                    else if (state == TransferState.CONSTRAINED)
                    {
                    }
                    else if (state == TransferState.PAUSED)
                    {
                    }
                    else if (state == TransferState.RESUMED_WAITING)
                    {
                    }
                    else if (state == TransferState.COMPLETED)
                    {
                    }
                    else if (state == TransferState.CANCELED)
                    {
                    }
                    else if (state == TransferState.FAILED)
                    {
                    }
                    else if (state == TransferState.UNKNOWN)
                    {
                    }
                }
            });
        }
    }

    /**
     * Implemented once in init and shared by all tasks, so every result flows into the same lists
     * and counters.
     */
    public interface UploadListener
    {
        void onUploadSuccess(UploadTask task, String url);

        void onUploadFailed(UploadTask task);
    }

    /**
     * Called under lock after every result. For example, with 5 photos where 2 fail, only the
     * fifth report finds uploadingTasks empty: retryCount drops from 3 to 2 and both failed paths
     * are resubmitted. If failures remain after the retries are used up, onFailed fires and
     * onAllDone is not called, even if some files succeeded.
     */
    private void checkFinished()
    {
        if (uploadingTasks == null)
        {
            return;
        }

        if (uploadingTasks.size() > 0)
        {
            return;
        }

        if (pendingTasks != null && pendingTasks.size() > 0)
        {
            if (retryCount-- > 0)
            {
                // submitPending copies only the paths into new tasks, so clearing the list
                // afterwards is fine. It re-enters lock, which the caller already holds.
                submitPending();
                pendingTasks.clear();
            }
            else
            {
                if (callback != null)
                {
                    callback.onFailed();
                }
            }
        }
        else
        {
            if (callback != null)
            {
                callback.onAllDone(successUrls);
            }
        }
    }

    /**
     * New task objects are created because the old ones still hold their finished COS transfers.
     * Each task is added to uploadingTasks before it is submitted, so a fast result can find it
     * and remove it.
     */
    private void submitPending()
    {
        synchronized (lock)
        {
            for (UploadTask task : pendingTasks)
            {
                UploadTask temp = new UploadTask(task.path, listener);
                uploadingTasks.add(temp);
                executor.submit(temp);
            }
        }
    }

    /**
     * shutdown does not interrupt work already submitted. Transfers that have started are
     * cancelled, and the callback is set to null, so results that arrive later reach no caller.
     */
    public void cancelAll()
    {
        synchronized (lock)
        {
            if (executor != null)
            {
                executor.shutdown();
            }
            if (uploadingTasks != null)
            {
                for (UploadTask t : uploadingTasks)
                {
                    if (t != null && t.uploadTask != null)
                    {
                        t.uploadTask.cancel();
                    }
                }
                uploadingTasks.clear();
            }
            if (pendingTasks != null)
            {
                pendingTasks.clear();
            }
            callback = null;
        }
    }

    public void init(UploadCallback callback)
    {
        this.callback = callback;
        // Three threads, so at most three tasks run at once and the rest wait in the pool's queue.
        executor = Executors.newFixedThreadPool(3, ThreadFactories.newNamedFactory("GMPhotoUploader", 10));
        uploadingTasks = new ArrayList<>();
        pendingTasks = new ArrayList<>();
        successUrls = new ArrayList<>();
        listener = new UploadListener()
        {
            @Override
            public void onUploadSuccess(UploadTask task, String url)
            {
                synchronized (lock)
                {
                    // Only successes advance progress, so a failed file that is later retried
                    // successfully counts once.
                    doneCount++;
                    if (uploadingTasks != null)
                    {
                        uploadingTasks.remove(task);
                    }
                    if (successUrls != null)
                    {
                        try
                        {
                            URL u = new URL(url);
                            // Keeps only the path of the returned URL and puts slowUrl in front of
                            // it. If parsing fails, the original URL is added unchanged.
                            url = signKeyConfig.slowUrl + u.getPath();
                        } catch (MalformedURLException e)
                        {
                            e.printStackTrace();
                        }
                        successUrls.add(url);
                    }
                    if (PhotoUploader.this.callback != null)
                    {
                        // Float division keeps the fraction before the cast; for example, 1 of 3
                        // gives 33, not 0.
                        PhotoUploader.this.callback.onProgress4((int) (doneCount * 100f / totalCount));
                    }
                    checkFinished();
                }
            }

            @Override
            public void onUploadFailed(UploadTask task)
            {
                // Reports progress unchanged, since doneCount does not move on a failure.
                if (PhotoUploader.this.callback != null)
                {
                    PhotoUploader.this.callback.onProgress4((int) (doneCount * 100f / totalCount));
                }
                synchronized (lock)
                {
                    if (uploadingTasks != null)
                    {
                        uploadingTasks.remove(task);
                    }
                    if (pendingTasks != null)
                    {
                        // The same task object is queued; submitPending later reuses only its
                        // path.
                        pendingTasks.add(task);
                    }
                    checkFinished();
                }
            }
        };
    }

    /**
     * Needs init first. Each call adds its photos to the running batch and raises totalCount, so
     * progress covers every photo submitted so far.
     */
    public void uploadPhotos(final ArrayList<String> photos)
    {
        final String msg = "【GMPhotoUploader】uploadPhotos photos.size = " + (photos != null ? photos.size() : -1);
        // All tasks are added while lock is held. A result that arrives early waits on the lock,
        // so it cannot find an empty uploadingTasks list and end the batch before the rest are
        // queued.
        synchronized (lock)
        {
            for (final String photo : photos)
            {
                UploadTask task = new UploadTask(photo, listener);
                uploadingTasks.add(task);
                executor.submit(task);
                totalCount++;
            }
        }
    }
}
