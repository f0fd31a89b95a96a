/*
 * Central helper for the idol-meme feature. A lazily created singleton holds the current
 * IdolMemeConfig. It routes incoming intents and JSON flags to the web page, the editing screens
 * or a login prompt, and downloads meme images on a three-thread pool. Downloads are keyed by idol
 * id in runningTasks: starting one for a key cancels any earlier task under that key, and each
 * task removes its own entry when it finishes. parseEncryptedParams turns encrypted launch
 * parameters into intent extras that handleIntent later reads, so the flag names and extra keys
 * used in putParamsToIntent and handleIntent must match.
 */
package com.tencent.gallerymanager.emojicommunity.helper;

import BELNONOR.AddPopularResp;
import BELNONOR.GetCleanMemeResp;
import BELNONOR.UploadMemeResp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.emojicommunity.config.IdolMemeConfig;
import com.tencent.gallerymanager.meme.net.MemeRequester;
import com.tencent.gallerymanager.emojicommunity.ui.AddIdolActivity;
import com.tencent.gallerymanager.emojicommunity.ui.MakeIdolEmojiActivity;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadFactories;

import app.storage.TeaCrypto;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class IdolMemeManager {

    /**
     * Every download shares this pool, so at most three run at once and the rest wait in its
     * queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3,
            ThreadFactories.newNamedFactory("IdolMemeHelper", 10));
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile IdolMemeManager instance;
    /**
     * Maps a download key to its latest task. It is touched only from the static synchronized
     * methods cancelTask and downloadIdolMeme, so the class lock guards it.
     */
    private HashMap<String, AsyncTask> runningTasks = new HashMap<>();
    public int retryCount;

    /**
     * filePath carries the saved path on success, but on failure it carries the user-facing error
     * text that onPostExecute passes to onFailure.
     */
    private static class DownloadResult {
        public boolean success;
        public String filePath;
    }

    public interface DownloadCallback {
        void onFailure(String toastMessage);

        /**
         * @param filePath the file_path
         */
        void onSuccess(String filePath);
    }

    /**
     * Null until the first getMemeConfig or setMemeConfig call.
     */
    private IdolMemeConfig memeConfig;

    public static AddPopularResp addPopularMeme(int idolId) {
        return new MemeRequester().requestAddPopular(idolId);
    }


    /**
     * The first call reads the settings through IdolMemeConfig.load, which always returns an
     * object. Later calls return the cached config until setMemeConfig replaces it.
     */
    public static IdolMemeConfig getMemeConfig() {
        if (getInstance().memeConfig == null) {
            //build config
            getInstance().memeConfig = IdolMemeConfig.load();
            return getInstance().memeConfig;
        }
        return getInstance().memeConfig;
    }

    public static GetCleanMemeResp getCleanMeme(int type, int num) {
        return new MemeRequester().requestCleanMemes(type, num);
    }

    /**
     * The null check is repeated inside the lock so two threads racing here still create only one
     * instance.
     */
    public static IdolMemeManager getInstance() {
        if (instance == null) {
            synchronized (IdolMemeManager.class) {
                if (instance == null) {
                    instance = new IdolMemeManager();
                }
            }
        }
        return instance;
    }

    public static void openWebView(Context context, String url, boolean interceptUrl) {
        // An empty URL opens nothing.
        if (!TextUtils.isEmpty(url)) {
            SecureWebViewActivity.startWithFlags(context, 0,
                    "", url, false, interceptUrl, 54);
        }
    }

    public static void openIdolMemeWebView(Context context, boolean interceptUrl) {
        IdolMemeConfig config = getMemeConfig();
        // When the feature is disabled, the call does nothing.
        if (config != null && config.enabled) {
            openWebView(context, config.jumpUrl, interceptUrl);
        }
    }

    public static void handleIntent(final Activity activity, Intent intent) {
        // The extra holds the flag that putParamsToIntent stores. "webview" and unknown values
        // reach default and do nothing.
        String from = intent.getStringExtra("extra_from");
        switch (from) {
            case "idolMeme":
                //打开webview
                openIdolMemeWebView(activity, true);
                break;
            case "makeIdolMeme": {
                String photoUrl = intent.getStringExtra("idolUrl");
                // putParamsToIntent stores the id as a string, so it is parsed here in base 10.
                int idolId = Integer.parseInt(intent.getStringExtra("idolId"), 10);
                MakeIdolEmojiActivity.start3(activity, idolId, photoUrl);
                break;
            }
            case "uploadIdolMeme": {
                LoginPrompt prompt = LoginPrompt.fromActivity(activity);
                prompt.setTitle(GalleryActionUtils.getStringRes(R.string.login_2_add_idol));
                // The add-idol screen opens whatever isSuccess reports.
                prompt.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean isSuccess) {
                        AddIdolActivity.start(activity);
                    }
                });
                break;
            }
            case "editIdolMeme": {
                String photoUrl = intent.getStringExtra("idolUrl");
                // The empty idolId makes every edit download share the key "", so a new edit
                // replaces any pending one. The empty picId skips the cached-file hash check.
                IdolMemeManager.downloadIdolMeme("", "",
                        photoUrl, new DownloadCallback() {
                            @Override
                            public void onSuccess(String filePath) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startWebPageFor52(activity, filePath);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String toastMessage) {
                                ToastUtils.showCustomToast(toastMessage, Toast.LENGTH_SHORT);
                            }
                        });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Same routing as handleIntent but driven by a JSON flag. It returns true when the flag was
     * handled, and false for an unknown flag or a missing image URL.
     */
    public static boolean handleJsonFlag(final Activity activity, JSONObject json) {
        String flag = json.optString("flag");
        switch (flag) {
            case "idolMeme":
                //打开webview
                openIdolMemeWebView(activity, true);
                break;
            case "makeIdolMeme":
                String photoUrl = json.optString("idolUrl");
                // The id is parsed before the URL check, so a bad id throws even when the URL is
                // empty.
                int idolId = Integer.parseInt(json.optString("idolId"), 10);
                if (TextUtils.isEmpty(photoUrl)) {
                    return false;
                }
                MakeIdolEmojiActivity.start3(activity, idolId, photoUrl);
                break;
            case "uploadIdolMeme":
                LoginPrompt prompt = LoginPrompt.fromActivity(activity);
                prompt.setTitle(GalleryActionUtils.getStringRes(R.string.login_2_add_idol));
                prompt.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean isSuccess) {
                        AddIdolActivity.start(activity);
                    }
                });
                break;
            case "editIdolMeme":
                String photoUrl_ = json.optString("idolUrl");
                if (TextUtils.isEmpty(photoUrl_)) {
                    return false;
                }
                IdolMemeManager.downloadIdolMeme("", "", photoUrl_, new DownloadCallback() {
                    @Override
                    public void onSuccess(String filePath) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startWebPageFor52(activity, filePath);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String toastMessage) {
                        ToastUtils.showCustomToast(toastMessage, Toast.LENGTH_SHORT);
                    }
                });
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Any Throwable from opening the file is printed and swallowed, so the caller always returns
     * normally.
     */
    public static void startWebPageFor52(Activity activity, String filePath) {
        try {
            GalleryActionUtils.loadGifFromFile(activity, filePath, false, false, 52);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Drops the key's entry and returns true if one existed. Only when mayInterruptIfRunning is
     * true is the task also cancelled; onPostExecute passes false just to forget its own finished
     * entry.
     */
    public static synchronized boolean cancelTask(String key, boolean mayInterruptIfRunning) {
        IdolMemeManager instance = getInstance();
        if (instance.runningTasks == null) {
            return false;
        }
        if (instance.runningTasks.containsKey(key)) {
            if (mayInterruptIfRunning)
                instance.runningTasks.get(key).cancel(true);
            instance.runningTasks.remove(key);
            return true;
        }
        return false;
    }

    /**
     * An empty URL fails at once with the retry message. Otherwise the method starts a background
     * download whose callback runs on the main thread from onPostExecute.
     */
    public static synchronized void downloadIdolMeme(final String idolId, final String picId, final String url, final DownloadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure(GalleryActionUtils.getStringRes(R.string.inner_error_retry));
            }
            return;
        }
        IdolMemeManager manager = getInstance();
        if (manager.runningTasks == null) {
            manager.runningTasks = new HashMap<>();
        }
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the replaced
        // download never reports to its callback.
        if (manager.runningTasks.containsKey(idolId)) {
            AsyncTask task = manager.runningTasks.get(idolId);
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
            manager.runningTasks.remove(idolId);
        }

        AsyncTask task = new AsyncTask<Object, Object, DownloadResult>() {

            String taskKey = idolId;
            DownloadCallback resultCallback = callback;
            String taskUrl = url;
            String taskHash = picId;

            @Override
            protected DownloadResult doInBackground(Object... objects) {
                DownloadResult result = new DownloadResult();
                int nameIndex = taskUrl.lastIndexOf("/");
                if (nameIndex < 0 || nameIndex >= taskUrl.length()) {
                    result.success = false;
                    result.filePath = GalleryActionUtils.getStringRes(R.string.inner_error_retry);
                    return result;
                }
                String fileName = taskUrl.substring(nameIndex, taskUrl.length());
                String filePath = StoragePaths.getVideoDir() + File.separator + fileName;
                // A file already at this path is reused without downloading only when picId is set
                // and matches the file's hash, compared ignoring case.
                if (new File(filePath).exists() && !TextUtils.isEmpty(taskHash)) {
                    if (taskHash.equalsIgnoreCase(FileHashUtil.getFileHash(new File(filePath)))) {
                        //该文件如果存在 而且等于对应的hash值，则不必重复下载
                        result.success = true;
                        result.filePath = filePath;
                        return result;
                    }
                }
                // pick a free target name derived from the base path
                String targetPath = filePath;
                // A new name is chosen whenever the base path is taken, so an existing file is
                // never overwritten.
                while (new File(targetPath).exists()) {
                    // Inserts the current millis before the last dot of the file name, e.g. "b.gif"
                    // becomes "b123456.gif", or at the end if the name has no dot. It retries until
                    // the name is unused.
                    int dotIndex = filePath.lastIndexOf(".");
                    if (dotIndex <= filePath.lastIndexOf(File.separator)) {
                        dotIndex = filePath.length();
                    }
                    targetPath = filePath.substring(0, dotIndex) + System.currentTimeMillis() + filePath.substring(dotIndex);
                }
                // On failure, the message text goes into filePath for onFailure.
                if (GalleryActionUtils.downloadFile(taskUrl, targetPath) != GalleryActionUtils.DownloadResult.OK) {
                    result.success = false;
                    result.filePath = GalleryActionUtils.getStringRes(R.string.inner_error_retry);
                    return result;
                }
                // When a new name was used, its MD5 is compared with the existing file. Identical
                // content deletes the new copy and returns the existing path; different content
                // returns the new path. For example, re-downloading an unchanged b.gif ends with
                // the original b.gif.
                if (filePath != null && !filePath.equals(targetPath)) {
                    String md51 = FileHashUtil.getFileMd5(new File(filePath));
                    String md52 = FileHashUtil.getFileMd5(new File(targetPath));
                    if (md51 != null && md52 != null && md51.equalsIgnoreCase(md52)) {
                        new File(targetPath).delete();
                    } else {
                        filePath = targetPath;
                    }
                } else {
                    filePath = targetPath;
                }
                result.success = true;
                result.filePath = filePath;
                return result;
            }

            @Override
            protected void onPostExecute(DownloadResult downloadResult) {
                // Runs on the main thread, and the callback is skipped once the task is cancelled.
                if (downloadResult != null && !isCancelled()) {
                    if (resultCallback != null) {
                        //保证接口是在主线程回调
                        if (downloadResult.success) {
                            resultCallback.onSuccess(downloadResult.filePath);
                        } else {
                            resultCallback.onFailure(downloadResult.filePath);
                        }
                    }
                }
                // false only forgets the entry, because the task has already finished.
                cancelTask(taskKey, false);
            }


        }.executeOnExecutor(manager.executor, new Object[]{});
        // The class lock is held until this put completes, and cancelTask needs the same lock, so
        // the task's own removal can never run before its entry is stored.
        manager.runningTasks.put(idolId, task);
    }

    public static UploadMemeResp uploadMeme(final String md5, final String filePath, AbsImageInfo bean) {
        return new MemeRequester().requestUploadMeme(md5, filePath, bean);
    }

    public static void setMemeConfig(IdolMemeConfig memeConfig) {
        getInstance().memeConfig = memeConfig;
    }

    /**
     * The steps run in order: Base64-decode, decrypt with the fixed key bytes, decode the result
     * again with Base64Codec, parse it as JSON, then copy the fields into the intent. Any failure
     * prints the stack trace and shows a toast, leaving the intent as it was up to that point.
     */
    public static void parseEncryptedParams(String params, Intent intent) {
        try {
            byte[] keys = "<params-key>".getBytes("UTF-8");
            byte[] temp = Base64Util.decode(params);
            byte[] content = TeaCrypto.decryptWithKey(temp, keys);
            String contentStr = Base64Codec.decodeToString(new String(content, "UTF-8"), false);
            JSONObject json = new JSONObject(contentStr);
            putParamsToIntent(json, intent);
        } catch (Throwable t) {
            t.printStackTrace();
            ToastUtils.showCustomToast("Exception happen", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Each known flag writes "extra_from" plus that flag's fields, and optString turns a missing
     * key into an empty string. An unknown flag adds nothing and only shows a toast.
     */
    public static void putParamsToIntent(JSONObject json, Intent intent) {
        try {
            String flag = json.optString("flag");
            switch (flag) {
                case "makeIdolMeme":
                    String idolId = json.optString("idolId");
                    String idolUrl = json.optString("idolUrl");
                    intent.putExtra("extra_from", flag);
                    intent.putExtra("idolId", idolId);
                    intent.putExtra("idolUrl", idolUrl);
                    break;
                case "editIdolMeme":
                    String idolUrl_ = json.optString("idolUrl");
                    intent.putExtra("extra_from", flag);
                    intent.putExtra("idolUrl", idolUrl_);
                    break;
                case "uploadIdolMeme":
                    intent.putExtra("extra_from", flag);
                    break;
                case "webview":
                    String url = json.optString("url");
                    intent.putExtra("extra_from", flag);
                    intent.putExtra("params", url);
                    break;
                default:
                    ToastUtils.showCustomToast("parameter unknown", Toast.LENGTH_SHORT);
                    break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ToastUtils.showCustomToast("Exception happen", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Same as startWebPageFor52 but passes 51 to loadGifFromFile.
     */
    public static void startWebPageFor51(Activity activity, String filePath) {
        try {
            GalleryActionUtils.loadGifFromFile(activity, filePath, false, false, 51);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
