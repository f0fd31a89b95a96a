/*
 * Keeps an in-memory catalogue of purchased tracks grouped into categories, fills it from a local
 * database or from paged network requests, and supplies song stream URLs to callers. Two
 * HandlerThreads serialize the work. The music thread loads stored tracks, refreshes the purchased
 * package and writes categories and URL details back to the database. The report thread gzips,
 * hex-encodes and posts playback and event JSON. Listeners are held as weak references: list
 * listeners hear when the categories change and URL listeners when their song's URL arrives, while
 * loadState, the albums list and the URL maps are shared between those threads and the caller's
 * thread.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.ui.main.moment.music.MusicCategory;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDownloadResult;
import com.tencent.gallerymanager.ui.main.moment.music.MusicItem;
import com.tencent.gallerymanager.ui.main.moment.music.TrackPage;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.network.http.HttpClient;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtained through getInstance; constructing it starts both looper threads, and no method in this
 * class quits them.
 */
public class MusicDataManager {

    /**
     * Plain holder for a song id, an album id and a stream format code; createParams fills the
     * code with the same value fetchMusicUrl uses for non-full requests.
     */
    public static class MusicUrlParams {
        public String itemId;
        public String albumId;
        public String subItemType;

        public MusicUrlParams(String itemId, String aid, String subItemType) {
            this.itemId = itemId;
            this.albumId = aid;
            this.subItemType = subItemType;
        }
    }

    /**
     * Input to reportPlay: buildPlayJson copies every field into the play report, formats
     * timestamp as local date-time text, and writes "-" back into songListId when it is empty.
     */
    public static class PlayRecord {
        /**
         *  歌曲id
         */
        public String songId;
        /**
         *  歌曲列表 id
         */
        public String songListId;
        /**
         * 播放时间, 毫秒时间戳
         */
        public long timestamp;
        /**
         *  歌曲比特率
         */
        public String bitrate;
        /**
         *  本次播放时长
         */
        public int durationOfPlay;
        /**
         *  歌曲总时长
         */
        public int songDuration;
        /**
         * 播放次数
         */
        public int playCount;
    }

    /**
     * type picks the payload: TYPE_POP gets at most one category from getPopAlbums, and any other
     * value gets a copy of every category from getAllAlbums.
     */
    public static abstract class MusicListCallback {
        public int type;

        public MusicListCallback(int type) {
            this.type = type;
        }

        public abstract void onAlbumsReady(List<MusicCategory> albums, int errorCode);
    }

    /**
     * While waiting it is held only through a WeakReference, so the caller must keep a strong
     * reference or it is dropped before onUrlReady fires; notifyUrlCallbacks matches it to a
     * result by songId.
     */
    public static abstract class SongUrlCallback {
        public abstract void onUrlReady(MusicDownloadResult urlResult);

        public String songId;

        public SongUrlCallback(String songId) {
            this.songId = songId;
        }
    }

    /**
     * Any callback type other than this one is answered with the full category list.
     */
    public static final int TYPE_POP = 1;

    /**
     * One hour in milliseconds; isExpired compares it with fetchedAt, which is stored in seconds
     * and multiplied back by 1000.
     */
    private static final int URL_STORAGE_TIMEOUT = 60 * 60 * 1000;

    /**
     * SEND_REPORT_DATA goes to reportHandler and every other code goes to musicHandler, so network
     * reporting never waits behind catalogue work.
     */
    private static final int SETUP_MUSIC_DATA = 102;
    private static final int REFRESH_PACKAGE_DATA = 100;
    private static final int SAVE_ALBUM_INFO = 103;
    private static final int SAVE_URL_INFO = 104;
    private static final int REFRESH_ALBUM_LIST = 105;
    private static final int SEND_REPORT_DATA = 200;

    /**
     * IDLE at start and after reset, LOADING while refreshPurchasedTracks runs, then SUCCESS,
     * FAILED or SUCCESS_FAILED from fetchPackageTracks; SUCCESS_FAILED means some pages arrived
     * before a later request got a non-success response.
     */
    private static final int LOAD_STATE_IDLE = 0;
    private static final int LOAD_STATE_LOADING = 1;
    private static final int LOAD_STATE_SUCCESS = 2;
    private static final int LOAD_STATE_FAILED = 3;
    private static final int LOAD_STATE_SUCCESS_FAILED = 4;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static MusicDataManager instance;

    /**
     * Set by the constructor and read through isInitializedFlag; nothing here sets it back to
     * false.
     */
    private static boolean initialized = false;

    private HandlerThread musicThread;
    private Handler musicHandler;

    private HandlerThread reportThread;
    private Handler reportHandler;

    /**
     * Written on the music thread by the package refresh and by reset on the caller's thread, and
     * read by registerListCallback to decide between replying at once and queuing a load.
     */
    private int loadState;
    // 本地有数据
    private static boolean hasLocalTracks;

    /**
     * The live catalogue; its own monitor guards every copy, search and replacement, and
     * replaceAlbums changes its contents rather than the reference.
     */
    private List<MusicCategory> albums = new ArrayList<>();
    /**
     * Categories by derived tag key, built up across the pages of one package fetch;
     * fetchPackageTracks clears it first so a new fetch starts empty.
     */
    private HashMap<String, MusicCategory> albumsByTag = new HashMap<>(7);
    /**
     * Preview URL results that updateCachedUrl could not attach to a catalogue item, keyed by song
     * id; getMusicUrl checks it first.
     */
    private HashMap<String, MusicDownloadResult> urlCache = new HashMap<>();
    /**
     * Full-track URL results that updateCachedUrl could not attach to a catalogue item, keyed by
     * song id.
     */
    private HashMap<String, MusicDownloadResult> pendingUrlCache = new HashMap<>();

    /**
     * List listeners waiting for data; entries are pruned when their referent has been collected
     * or after a successful publish.
     */
    private List<WeakReference<MusicListCallback>> listCallbacks = new ArrayList<>();
    /**
     * URL listeners waiting for a fetch; each is removed once its song's result is delivered or
     * its referent is collected.
     */
    private List<WeakReference<SongUrlCallback>> urlCallbacks = new ArrayList<>();

    private MusicDataManager() {
        initialized = true;
        loadState = LOAD_STATE_IDLE;
        musicThread = new HandlerThread("TMEMusicMgr");
        musicThread.start();
        // Runs on a single looper, so database writes, the local load and the package refresh
        // happen one at a time in the order they were sent.
        musicHandler = new Handler(musicThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SETUP_MUSIC_DATA:
                        // The stored flag makes the one-time wipe of old music rows run at most
                        // once, even while the version check keeps passing.
                        int lastVersion = VersionStateHelper.getLastVersionCode();
                        boolean hasDeleteOldTmeMusic = PrefStore.getInstance().getBoolean("has_delete_old_tme_music", false);
                        // 旧版本的数据需要删除,加上标识,保证只删一次
                        if (lastVersion <= 1166 && !hasDeleteOldTmeMusic) {
                            MomentMusicDao.getInstance(AppContextHolder.appContext).clearAll();
                            PrefStore.getInstance().putBoolean("has_delete_old_tme_music", true);
                        }
                        // syncLocalAlbums also fills albums and notifies listeners when the
                        // database has rows; the flag only records whether it did.
                        boolean hasData = syncLocalAlbums();
                        if (hasData) {
                            hasLocalTracks = true;
                        } else {
                            hasLocalTracks = false;
                        }
                        break;
                    // Pages through the network on this thread, so every later music message waits
                    // until the refresh ends.
                    case REFRESH_PACKAGE_DATA:
                        refreshPurchasedTracks();
                        break;
                    // Persists URL details for an item that updateCachedUrl found in the
                    // catalogue.
                    case SAVE_URL_INFO:
                        if (msg.obj instanceof MusicDownloadResult) {
                            MusicDownloadResult urlTemp = (MusicDownloadResult) msg.obj;
                            if (urlTemp != null) {
                                MomentMusicDao.getInstance(AppContextHolder.appContext).updateFileInfo(urlTemp);
                            }
                        }
                        break;
                    // The table is cleared before inserting, so the database ends up holding
                    // exactly the last published category list; msg.obj is the same list object
                    // passed to publishAlbums.
                    case SAVE_ALBUM_INFO:
                        if (msg.obj instanceof List) {
                            MomentMusicDao.getInstance(AppContextHolder.appContext).clearAll();

                            List<MusicCategory> albums = (List<MusicCategory>) msg.obj;
                            MomentMusicDao.getInstance(AppContextHolder.appContext).insertCategories(albums);
                        }
                        break;
                    // Republishes a snapshot taken under the albums lock, so a concurrent
                    // replaceAlbums cannot change the list while it is saved and sent to
                    // listeners.
                    case REFRESH_ALBUM_LIST:
                        if (albums != null && !albums.isEmpty()) {
                            ArrayList<MusicCategory> list;

                            synchronized (albums) {
                                list = new ArrayList<>(albums);
                            }
                            publishAlbums(list, false);
                        }
                        break;
                }
            }
        };

        reportThread = new HandlerThread("TMEDataReport");
        reportThread.start();
        // Report messages are handled one at a time here, so each upload finishes before the next
        // one starts.
        reportHandler = new Handler(reportThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SEND_REPORT_DATA) {
                    String srcData = (String) msg.obj;
                    String srcLog = "srcData: " + srcData;
                    try {
                        // String.getBytes uses the platform default charset, which is UTF-8 on
                        // Android.
                        byte[] src = srcData.getBytes();
                        String compressedData = GzipUtils.bytesToHex(GzipUtils.compressBytes(src));
                        String compressedLog = "compressedData: " + compressedData;
                        // Sends the hex text of the gzipped JSON as the reportData parameter.
                        reportData(compressedData);
                        byte[] dst = GzipUtils.decompressBytes(GzipUtils.hexToBytes(compressedData));
                        String decompressedLog = "decompressedData: " + new String(dst, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Synchronous POST on the report thread with a token header from TMEAESUtil; reading
     * body().string() consumes and closes the OkHttp body, and an IOException is only printed, so
     * the report is lost.
     */
    private void reportData(String reportData) {
        try {
            Response response = HttpClient.newRequest()
                    .url("https://statist.tingmall.com/tango-statist/report/wmReportSongs")
                    .addHeader("oauth_token", TMEAESUtil.getOauthTokenForReport("YOUR_APP_ID", "YOUR_ACCESS_KEY"))
                    .addParams("reportData", reportData)
                    .build()
                    .execute();
            String responseLog = "response:" + response.toString();
            String resultLog = "result:" + response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * TME 上报事件
     */
    public void reportEvent(String objectId, int objectType, long timeStamp, int action, int entrance) {
        // buildEventJson returns whatever JSON was built before any JSONException, so a partly
        // filled event can still be queued.
        String reportData = buildEventJson(objectId, objectType, timeStamp, action, entrance);
        if (!TextUtils.isEmpty(reportData)) {
            Message message = Message.obtain();
            message.what = SEND_REPORT_DATA;
            message.obj = reportData;
            reportHandler.sendMessage(message);
        }
    }

    /**
     * TME 上报播放信息
     */
    public void reportPlay(PlayRecord record) {
        // A null record is ignored without queuing anything.
        if (record == null) return;
        // Has the side effect of setting record.songListId to "-" when it was empty.
        String reportData = buildPlayJson(record);
        if (!TextUtils.isEmpty(reportData)) {
            Message message = Message.obtain();
            message.what = SEND_REPORT_DATA;
            message.obj = reportData;
            reportHandler.sendMessage(message);
        }
    }

    public static MusicUrlParams createParams(String itemId, String aid) {
        return new MusicUrlParams(itemId, aid, "MP3-320K-FTD-P");
    }


    /**
     * The first call builds the instance, which starts both handler threads.
     */
    public static MusicDataManager getInstance() {
        if (instance == null) {
            instance = new MusicDataManager();
        }
        return instance;
    }

    /**
     * 清空内存和本地缓存的数据
     */
    public void reset() {
        // hasLocalTracks and the database rows are left unchanged; only memory, listeners and
        // cached files are cleared.
        loadState = LOAD_STATE_IDLE;
        if (listCallbacks != null) {
            synchronized (listCallbacks) {
                for (WeakReference<MusicListCallback> callback : listCallbacks) {
                    if (callback != null) {
                        // Clearing each reference as well as the list means a listener registered
                        // before the reset is not called by work already queued.
                        callback.clear();
                    }
                }
                listCallbacks.clear();
            }
        }

        if (albums != null) {
            synchronized (albums) {
                albums.clear();
            }
        }

        if (urlCache != null) {
            synchronized (urlCache) {
                urlCache.clear();
            }
        }

        if (pendingUrlCache != null) {
            synchronized (pendingUrlCache) {
                pendingUrlCache.clear();
            }
        }

        if (albumsByTag != null) {
            // The tag map is cleared without a lock, unlike the other collections.
            albumsByTag.clear();
        }
        // Deletes files on the calling thread.
        clearCacheFiles();
    }

    /**
     * 拉取歌曲列表 回调数据
     */
    public void registerListCallback(MusicListCallback callback) {

        String callbackLog = "callback:" + (callback != null ? callback.toString() : "null");

        boolean loadLocal = false;
        boolean loadServer = false;
        boolean loadPackageData = false;

        // SUCCESS answers from memory only. SUCCESS_FAILED answers from memory and queues a
        // package refresh. Any other state answers from memory if local tracks exist, then queues
        // the refresh, otherwise queuing the database load followed by the refresh.
        switch (loadState) {
            case LOAD_STATE_SUCCESS:
                loadLocal = true;
                break;
            case LOAD_STATE_SUCCESS_FAILED:
                loadLocal = true;
                loadPackageData = true;
                break;
            default:
                if (hasLocalTracks) {
                    loadLocal = true;
                } else {
                    loadServer = true;
                }
                loadPackageData = true;
                break;
        }

        // Replies synchronously on the caller's thread with error code 0; the list may be empty if
        // albums has not been filled yet.
        if (loadLocal && callback != null) {
            // 有本地音乐资源 -->加载本地音乐列表
            if (callback.type == TYPE_POP) {
                String popLog = "callback TYPE_POP:" + callback.toString();
                callback.onAlbumsReady(getPopAlbums(), 0);
            } else {
                String allLog = "callback TYPE_ALL:" + callback.toString();
                callback.onAlbumsReady(getAllAlbums(), 0);
            }
        }
        // Registered listeners are called again by syncLocalAlbums (and kept) and by publishAlbums
        // (then dropped after that delivery).
        if ((loadServer || loadPackageData) && callback != null) {
            // 等待数据加载完成后回调
            synchronized (listCallbacks) {
                listCallbacks.add(new WeakReference<MusicListCallback>(callback));
            }
        }
        // The database load is queued ahead of the refresh, so the looper reports stored
        // categories before the network pass begins.
        if (loadServer) {
            // 查询本地缓存的数据
            musicHandler.sendEmptyMessage(SETUP_MUSIC_DATA);
        }
        if (loadPackageData) {
            // 获取购买套餐
            musicHandler.sendEmptyMessage(REFRESH_PACKAGE_DATA);
        }

    }

    /**
     * 返回套餐音乐列表
     */
    private List<MusicCategory> fetchPackageTracks(String packageOrderId) {
        List<MusicCategory> result = new ArrayList<>();
        boolean hasRequester = false;
        boolean hasError = false;

        int offset = 0;
        int totalLength = 0;
        int count = 30;
        boolean needReRequest = true;
        // Starting from an empty map keeps categories from a previous fetch out of this one,
        // because parseTrackResponse merges into it.
        albumsByTag.clear();

        while (needReRequest) {
            try {
                Response response = HttpClient.newRequest()
                        .url("https://oapi.tingmall.com/wm-mall-channel-api/package/obtainPurchasedTracks")
                        .addHeader("oauth_token", TMEAESUtil.getOauthTokenForRequest("YOUR_APP_ID", "YOUR_ACCESS_KEY"))
                        .addHeader("appid", "YOUR_APP_ID")
                        .addParams("packageOrderId", packageOrderId)
                        .addParams("offset", String.valueOf(offset))
                        .addParams("length", String.valueOf(count))
                        .build()
                        .execute();
                // Cleared first so every failure path ends the loop; only a parsed page sets it
                // again.
                needReRequest = false;
                if (response.isSuccessful()) {
                    hasRequester = true;
                    String json = response.body().string();
                    Pair<TrackPage, HashMap<String, MusicCategory>> pagePair = parseTrackResponse(json);
                    if (pagePair != null) {
                        // pagePair.second is the shared map that grows page by page, so replacing
                        // result with its values each time leaves it holding every category seen
                        // so far.
                        if (pagePair.second != null && !pagePair.second.isEmpty()) {
                            result.clear();
                            result.addAll(pagePair.second.values());
                        } else {
                            // Reached only while no page of this fetch has produced any track.
                            TMEMusicExceptionReport.getInstance().reportStationException(offset, count, json);
                        }
                        // The page is null when the JSON has no response object or cannot be
                        // parsed, which ends paging.
                        TrackPage page = pagePair.first;
                        if (page != null) {
                            needReRequest = true;
                            offset += page.count;
                            totalLength += page.count;
                            page.remaining = page.total - totalLength;
                            count = page.remaining > 30 ? 30 : page.remaining;
                            // Stops when nothing remains or the server returns an empty page, so a
                            // total larger than the tracks actually delivered cannot loop forever.
                            if (count <= 0 || page.count <= 0) {
                                needReRequest = false;
                            }
                        }
                    }
                } else {
                    // A non-success response ends the loop after closing the body; with earlier
                    // pages in hand this yields SUCCESS_FAILED.
                    hasError = true;
                    TMEMusicExceptionReport.getInstance().reportNetException(response.toString());
                    response.body().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                needReRequest = false;
            }
        }


        if (hasRequester && hasError) {
            loadState = LOAD_STATE_SUCCESS_FAILED;
        } else if (hasRequester) {
            loadState = LOAD_STATE_SUCCESS;
        } else {
            loadState = LOAD_STATE_FAILED;
        }

        // Sorts by the order that MusicUtils.indexOfCategory assigned; Collections.sort is stable,
        // so equal orders keep the map's iteration order.
        Collections.sort(result, new Comparator<MusicCategory>() {
            @Override
            public int compare(MusicCategory lhs, MusicCategory rhs) {
                if (lhs.order < rhs.order) {
                    return -1;
                } else if (lhs.order > rhs.order) {
                    return 1;
                }
                return 0;
            }
        });

        return result;
    }

    /**
     * 刷新购买套餐列表
     */
    private void refreshPurchasedTracks() {

        if (loadState == LOAD_STATE_LOADING || loadState == LOAD_STATE_SUCCESS) {
            //如果已经在请求中和已经成功,无需再次请求;
            return;
        }

        loadState = LOAD_STATE_LOADING;
        String orderId = "11051418390141150001";
        List<MusicCategory> listAlbums = fetchPackageTracks(orderId);
        // On failure listeners receive whatever albums already holds but stay registered, because
        // isSuccess is false.
        if (loadState == LOAD_STATE_FAILED) {
            notifyListCallbacks(false);
            return;
        }

        // Published even when the list is empty, in which case the catalogue and, later, the
        // database rows are emptied.
        publishAlbums(listAlbums, true);
    }

    /**
     * Replaces memory before notifying, so listeners read the new list; notifying with success
     * then removes each listener after this one delivery.
     */
    private void publishAlbums(final List<MusicCategory> albums, boolean needDataToDb) {
        replaceAlbums(albums);

        // 存储到本地,做本地缓存
        sendAlbumsUpdate(albums);

        // 刷新数据列表
        notifyListCallbacks(true);
    }

    /**
     * Hands the same list object to the music thread, where the database write happens later in
     * queue order.
     */
    private void sendAlbumsUpdate(List<MusicCategory> albums) {
        Message msg = Message.obtain();
        msg.what = SAVE_ALBUM_INFO;
        msg.obj = albums;
        musicHandler.sendMessage(msg);
    }


    /**
     * Blocking call meant for a pool thread. It returns null only for an empty id, and otherwise a
     * result whose URL fields stay as constructed when the request or parsing fails.
     */
    private MusicDownloadResult fetchMusicUrl(final String itemId, final boolean isFull) {
        if (TextUtils.isEmpty(itemId)) {
            return null;
        }

        final MusicDownloadResult result = new MusicDownloadResult();
        result.songId = itemId;
        result.isFull = isFull;
        // isFull chooses the full-track format code; otherwise the same code as createParams is
        // used.
        String subItemType = isFull ? "MP3-320K-FTD" : "MP3-320K-FTD-P";

        try {
            String identityId = getUserId();
            Response response = HttpClient.newRequest()
                    .url("https://oapi.tingmall.com/wm-mall-channel-api/Streaming/MusicURL")
                    .addHeader("oauth_token", TMEAESUtil.getOauthTokenForRequest("YOUR_APP_ID", "YOUR_ACCESS_KEY"))
                    .addHeader("appid", "YOUR_APP_ID")
                    .addParams("itemid", itemId)
                    .addParams("subitemtype", subItemType)
                    .addParams("identityid", identityId)
                    .build()
                    .execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                MusicDownloadResult urlResult = parseUrlResponse(json);

                if (urlResult != null) {
                    result.url = urlResult.url;
                    result.fileSize = urlResult.fileSize;
                    result.fileExtension = urlResult.fileExtension;
                    result.auditionBegin = urlResult.auditionBegin;
                    result.auditionEnd = urlResult.auditionEnd;
                    result.fetchedAt = urlResult.fetchedAt;
                    // Empty key and label make updateCachedUrl search every category; the database
                    // is updated only when a catalogue item took the new values, otherwise the
                    // result stays in one of the URL maps.
                    if (updateCachedUrl(result, "", "", isFull)) {
                        sendUrlUpdate(result);
                    }
                } else {
                    TMEMusicExceptionReport.getInstance().reportMusicException(json, itemId);
                }

            } else {
                TMEMusicExceptionReport.getInstance().reportNetException(response.toString());
                response.body().close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Listeners are notified even after a failure, so they receive the result with no URL
        // rather than waiting forever.
        notifyUrlCallbacks(result);

        return result;
    }

    private void sendUrlUpdate(MusicDownloadResult urlResult) {
        Message msg = Message.obtain();
        msg.what = SAVE_URL_INFO;
        msg.obj = urlResult;
        musicHandler.sendMessage(msg);
    }

    /**
     * Returns null when the JSON is invalid or lacks the response or docs objects; missing doc
     * fields become 0 or "" through the opt getters.
     */
    private static MusicDownloadResult parseUrlResponse(String json) {

        MusicDownloadResult result = null;
        try {
            JSONObject root = new JSONObject(json);
            JSONObject responseHeader = root.optJSONObject("responseHeader");
            if (responseHeader != null) {
                String status = responseHeader.optString("status");
                String errorInfo = responseHeader.optString("errorinfo");
                String statusLog = "status:" + status;
                String errorInfoLog = "errorInfo:" + errorInfo;

            }

            JSONObject response = root.optJSONObject("response");
            if (response == null) return result;

            JSONObject docs = response.optJSONObject("docs");
            if (docs == null)
                return result;

            result = new MusicDownloadResult();

            // Stored in whole seconds, which isExpired multiplies back by 1000.
            result.fetchedAt = (int) (System.currentTimeMillis() / 1000.0);
            result.fileSize = docs.optInt("fileSize");
            result.fileExtension = docs.optString("fileExtension");
            result.url = docs.optString("url");
            result.auditionBegin = docs.optInt("auditionBegin");
            result.auditionEnd = docs.optInt("auditionEnd");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解析购买的套餐音乐列表,按分类合并到缓存中
     */
    private Pair<TrackPage, HashMap<String, MusicCategory>> parseTrackResponse(String json) {

        TrackPage trackPage = null;
        try {
            JSONObject root = new JSONObject(json);
            JSONObject responseHeader = root.optJSONObject("responseHeader");
            if (responseHeader != null) {
                String status = responseHeader.optString("status");
                String errorInfo = responseHeader.optString("errorinfo");
                String statusLog = "status:" + status;
                String errorInfoLog = "errorInfo:" + errorInfo;

            }

            JSONObject response = root.optJSONObject("response");
            if (response != null) {
                JSONArray docs = response.optJSONArray("docs");
                if (docs != null) {

                    for (int i = 0; i < docs.length(); i++) {
                        JSONObject item = docs.optJSONObject(i);
                        if (item != null) {
                            // The category key comes from MusicUtils applied to the tagNames
                            // array.
                            String key = MusicUtils.categoryFromJson(item.optJSONArray("tagNames"));


                            // Tracks are grouped by the category derived from their tag names.
                            // Categories created by earlier pages of the same fetch are reused, so
                            // tracks accumulate across its pages.
                            MusicCategory category = albumsByTag.get(key);
                            if (category == null) {
                                category = new MusicCategory();
                                category.key = key;
                                category.label = key;
                                category.name = key;
                                // This order drives the sort in fetchPackageTracks and is copied
                                // onto every item in the category.
                                category.order = MusicUtils.indexOfCategory(key);

                                category.items = new ArrayList<>();
                                albumsByTag.put(key, category);
                            }
                            MusicItem musicItem = new MusicItem();
                            musicItem.name = item.optString("trackName"); // 歌曲名称
                            item.optString("version"); // 歌曲版本名称
                            musicItem.duration = item.optString("duration"); // 总时长
                            musicItem.itemId = item.optString("itemId"); // 歌曲 id
                            musicItem.imageUrl = item.optString("img"); // 图片 url
                            musicItem.albumName = item.optString("albumName"); // 歌曲所属专辑名称
                            // The artists list always holds one entry, "" when artistName is
                            // missing.
                            List<String> list = new ArrayList<>();
                            musicItem.artists = list;
                            String artistName = item.optString("artistName");
                            list.add(artistName);
                            musicItem.categoryKey = category.key;
                            musicItem.categoryLabel = category.label;
                            musicItem.categoryOrder = category.order;

                            category.items.add(musicItem);
                        }
                    }
                }

                trackPage = new TrackPage();
                // A missing docs array gives a count of 0, which ends paging in
                // fetchPackageTracks.
                trackPage.count = docs != null ? docs.length() : 0;
                trackPage.total = response.optInt("total");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<>(trackPage, albumsByTag);
    }

    /**
     * Groups stored rows into categories by non-empty key or label, taking name and order from the
     * first row of each group. Rows A and B with key k1 and row C with only label L give two
     * categories, and a row matching several existing categories is added to each.
     */
    private boolean syncLocalAlbums() {

        // 1.通过数据库查询获取歌曲,并加载到缓存中
        List<MusicItem> items = MomentMusicDao.getInstance(AppContextHolder.appContext).queryAll();
        if (items != null && !items.isEmpty()) {
            List<MusicCategory> categories = new ArrayList<>();
            // 2.分类歌曲,
            for (MusicItem item : items) {
                if (item == null)
                    continue;
                boolean matched = false;
                // 3.现有分类中是否满足
                for (MusicCategory category : categories) {
                    if (category == null) continue;
                    if ((!TextUtils.isEmpty(item.categoryKey) && TextUtils.equals(category.key, item.categoryKey)) ||
                            (!TextUtils.isEmpty(item.categoryLabel) && TextUtils.equals(category.label, item.categoryLabel))) {
                        if (category.items == null) {
                            category.items = new ArrayList<>();
                        }
                        category.items.add(item);
                        matched = true;
                    }
                }
                // 4.新增分类
                if (!matched) {
                    MusicCategory category = new MusicCategory();
                    category.key = item.categoryKey;
                    category.label = item.categoryLabel;
                    category.name = item.categoryName;
                    category.order = item.categoryOrder;

                    category.items = new ArrayList<>();
                    category.items.add(item);

                    categories.add(category);
                }
            }
            // 5.刷新数据列表
            if (!categories.isEmpty()) {
                // Notifies with isSuccess false, so listeners stay registered for the package
                // refresh that follows.
                replaceAlbums(categories);
                notifyListCallbacks(false);
                return true;
            }
        }

        return false;
    }

    /**
     * Clear and addAll happen under one lock so readers never see a half-filled list; the
     * categories are shared by reference with the source list.
     */
    private void replaceAlbums(List<MusicCategory> source) {
        int length = source == null ? 0 : source.size();
        if (albums == null) {
            albums = new ArrayList<>(length);
        }

        synchronized (albums) {
            albums.clear();
            albums.addAll(source);
        }
    }

    /**
     * report_type and the numeric codes are fixed per event; the timestamp is formatted in the
     * device's default time zone and locale.
     */
    private String buildEventJson(String itemId, int objectType, long timeStamp, int action, int entrance) {
        JSONObject root = new JSONObject();
        try {
            root.put("report_type", 800200);
            JSONObject data = new JSONObject();
            data.put("from_source", 0);
            data.put("user_id", getUserId());
            data.put("object_id", itemId);
            data.put("object_type", objectType);
            data.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeStamp)));
            data.put("device_type", 3);
            data.put("action", action);
            data.put("entrance", entrance);
            root.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root.toString();
    }


    /**
     * Play reports carry fixed values for online, device, share, entrance, source and function
     * fields alongside the record's own values.
     */
    private String buildPlayJson(PlayRecord record) {

        if (record == null) return "";

        JSONObject root = new JSONObject();
        try {
            root.put("report_type", 800100);
            JSONObject data = new JSONObject();
            data.put("from_source", 0);
            data.put("user_id", getUserId());
            data.put("song_id", record.songId);
            if (TextUtils.isEmpty(record.songListId))  {
                record.songListId = "-";
            }
            data.put("song_list_id", record.songListId);
            data.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(record.timestamp)));
            data.put("bitrate", record.bitrate);
            data.put("is_online", 1);
            data.put("device_type", 3);
            data.put("duration_of_play", record.durationOfPlay);
            data.put("song_duration", record.songDuration);
            data.put("play_count", record.playCount);
            data.put("is_share", 0);
            data.put("entrance", 1);
            data.put("song_from", 0);
            data.put("function_type", 0);
            root.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root.toString();
    }

    /**
     * Identifies the user by whatever DeviceInfo2.getImei returns for the app context.
     */
    private static String getUserId() {
        return DeviceInfo2.getImei(AppContextHolder.appContext);
    }

    /**
     * Returns true only when an item in albums received the URL fields. With an empty catalogue it
     * returns false without caching anything, and otherwise unmatched results go to
     * pendingUrlCache (full) or urlCache (preview).
     */
    private boolean updateCachedUrl(MusicDownloadResult result, final String key, final String label, final boolean isFull) {
        boolean found = false;
        if (result == null || TextUtils.isEmpty(result.songId) || albums == null || albums.isEmpty()) {
            return false;
        }
        /**
         * 通过key和label找到category对象
         */
        if (!TextUtils.isEmpty(key) || !TextUtils.isEmpty(label)) {
            synchronized (albums) {
                loop:
                for (MusicCategory category : albums) {
                    if (category == null || category.items == null || category.items.isEmpty())
                        continue;

                    if ((!TextUtils.isEmpty(key) && TextUtils.equals(key, category.key)) ||
                            (!TextUtils.isEmpty(label) && TextUtils.equals(key, category.label))) {

                        for (MusicItem item : category.items) {
                            if (item == null || !TextUtils.equals(item.itemId, result.songId))
                                continue;
                            if (result.isFull) {
                                item.fullUrl = result.url;
                                item.fullExtension = result.fileExtension;
                                item.fullFileSize = result.fileSize;
                                item.fullFetchedAt = result.fetchedAt;
                            } else {
                                item.url = result.url;
                                item.fileExtension = result.fileExtension;
                                item.fileSize = result.fileSize;
                                item.fetchedAt = result.fetchedAt;
                            }
                            found = true;
                            break loop;
                        }
                        // Only the first category that matches is searched; leaving here means the
                        // song was not in it.
                        break;
                    }
                }
            }
        } else {
            synchronized (albums) {
                loop:
                for (MusicCategory category : albums) {
                    if (category == null || category.items == null || category.items.isEmpty())
                        continue;

                    // Without key or label every category is scanned and the first item with the
                    // song id wins.
                    for (MusicItem item : category.items) {
                        if (item == null || !TextUtils.equals(item.itemId, result.songId))
                            continue;
                        if (result.isFull) {
                            item.fullUrl = result.url;
                            item.fullExtension = result.fileExtension;
                            item.fullFileSize = result.fileSize;
                            item.fullFetchedAt = result.fetchedAt;
                        } else {
                            item.url = result.url;
                            item.fileExtension = result.fileExtension;
                            item.fileSize = result.fileSize;
                            item.fetchedAt = result.fetchedAt;
                        }
                        found = true;
                        break loop;
                    }
                }
            }
        }

        if (!found) {
            if (isFull) {
                synchronized (pendingUrlCache) {
                    pendingUrlCache.put(result.songId, result);
                }
            } else {
                synchronized (urlCache) {
                    urlCache.put(result.songId, result);
                }
            }
        }
        return found;
    }

    /**
     * 通知歌曲地址回调
     */
    private void notifyUrlCallbacks(MusicDownloadResult urlResult) {

        if (urlResult == null) {
            return;
        }

        synchronized (urlCallbacks) {
            if (!urlCallbacks.isEmpty()) {
                String sizeLog = "callbackWr size:" + urlCallbacks.size();
                Iterator<WeakReference<SongUrlCallback>> itor = urlCallbacks.iterator();
                while (itor.hasNext()) {
                    WeakReference<SongUrlCallback> callbackWr = itor.next();
                    if (callbackWr == null || callbackWr.get() == null) {
                        itor.remove();
                        continue;
                    }
                    SongUrlCallback callback = callbackWr.get();
                    if (TextUtils.equals(urlResult.songId, callback.songId)) {
                        String callbackLog = "callback SongId:" + urlResult.songId + " | callback info: " + callback.toString();
                        callback.onUrlReady(urlResult);
                        itor.remove();
                    }


                }
            }
        }
    }

    /**
     * 通知列表回调
     */
    private void notifyListCallbacks(boolean isSuccess) {
        synchronized (listCallbacks) {
            if (!listCallbacks.isEmpty()) {
                String sizeLog = "callbackWr size:" + listCallbacks.size();

                List<WeakReference<MusicListCallback>> callbackWrs = new ArrayList<>();
                callbackWrs.addAll(listCallbacks);
                Iterator<WeakReference<MusicListCallback>> itor = callbackWrs.iterator();
                while (itor.hasNext()) {
                    WeakReference<MusicListCallback> callbackWr = itor.next();
                    if (callbackWr == null || callbackWr.get() == null) {
                        itor.remove();
                        listCallbacks.remove(callbackWr);
                        continue;
                    }
                    MusicListCallback callback = callbackWr.get();
                    if (callback.type == TYPE_POP) {
                        String popLog = "callback TYPE_POP:" + callback.toString();
                        callback.onAlbumsReady(getPopAlbums(), 0);
                    } else {
                        String allLog = "callback TYPE_ALL:" + callback.toString();
                        String copySizeLog = "callbackWr size:" + callbackWrs.size();

                        callback.onAlbumsReady(getAllAlbums(), 0);
                    }

                    if (isSuccess) {
                        callbackWr.clear();
                        itor.remove();
                        listCallbacks.remove(callbackWr);
                    }

                }
            }
        }
    }

    /**
     * Tries three sources in turn: a fresh urlCache entry, then a fresh preview URL on the
     * catalogue item, then a network fetch. Cache hits call back synchronously on the caller's
     * thread, and the fetch calls back from a pool thread; only preview URLs are requested here.
     */
    public void getMusicUrl(String songId, String key, String label, SongUrlCallback callback) {
        MusicDownloadResult url = null;
        if (urlCache != null) {
            synchronized (urlCache) {
                url = urlCache.get(songId);
            }
        }
        if (url != null && !TextUtils.isEmpty(url.url) && !isExpired(url.fetchedAt)) {
            // 已经获取过地址,直接回调
            if (callback != null) {
                callback.onUrlReady(url);
            }
            return;
        }

        // A key or label limits the search to the first category that matches them.
        MusicItem musicItem = findTrack(songId, key, label);
        if (musicItem != null && !TextUtils.isEmpty(musicItem.url) && !isExpired(musicItem.fetchedAt)) {
            if (callback != null) {
                url = new MusicDownloadResult();
                url.songId = songId;
                url.url = musicItem.url;
                url.fileSize = musicItem.fileSize;
                url.fileExtension = musicItem.fileExtension;
                url.isFull = false;
                url.fetchedAt = musicItem.fetchedAt;
                url.auditionBegin = musicItem.auditionBegin;
                url.auditionEnd = musicItem.auditionEnd;
                callback.onUrlReady(url);
            }
            return;
        }

        // Registered before the fetch is submitted, so the result cannot arrive before the
        // listener is listed.
        if (callback != null) {
            synchronized (urlCallbacks) {
                urlCallbacks.add(new WeakReference<SongUrlCallback>(callback));
            }
        }

        // 没有可用的地址,从网络获取
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                fetchMusicUrl(songId, false);
            }
        }, "requestMusicUrl");
    }

    /**
     * With fetchedAt 1000 s, a clock of 4,700,000 ms gives 3,700,000 ms elapsed, which exceeds
     * 3,600,000 and is expired; a fetchedAt of 0 counts as expired.
     */
    private boolean isExpired(int fetchedAt) {
        return System.currentTimeMillis() - fetchedAt * 1000L > URL_STORAGE_TIMEOUT;
    }

    /**
     * With key or label only the first matching category is searched, so null is returned even if
     * the song sits in another category.
     */
    private MusicItem findTrack(String songId, final String key, final String label) {
        if (TextUtils.isEmpty(songId)) {
            return null;
        }
        if (albums == null || albums.isEmpty()) {
            return null;
        }

        if (!TextUtils.isEmpty(key) || !TextUtils.isEmpty(label)) {
            synchronized (albums) {
                for (MusicCategory category : albums) {
                    if (category == null || category.items == null || category.items.isEmpty())
                        continue;

                    if ((!TextUtils.isEmpty(key) && TextUtils.equals(key, category.key)) ||
                            (!TextUtils.isEmpty(label) && TextUtils.equals(label, category.label))) {

                        for (MusicItem item : category.items) {
                            if (item == null || !TextUtils.equals(item.itemId, songId))
                                continue;
                            return item;
                        }
                        return null;
                    }
                }
            }
        } else {
            synchronized (albums) {
                for (MusicCategory category : albums) {
                    if (category == null || category.items == null || category.items.isEmpty())
                        continue;

                    for (MusicItem item : category.items) {
                        if (item == null || !TextUtils.equals(item.itemId, songId))
                            continue;
                        return item;
                    }
                }
            }
        }

        return null;
    }


    /**
     * Returns the first category whose name contains "推荐", otherwise the first category of the
     * list, so a non-empty catalogue always yields one entry.
     */
    private ArrayList<MusicCategory> getPopAlbums() {

        ArrayList<MusicCategory> list = new ArrayList<>(1);
        if (albums == null || albums.isEmpty()) {
            return list;
        }

        synchronized (albums) {
            for (MusicCategory item : albums) {
                if (item == null || TextUtils.isEmpty(item.name))
                    continue;
                if (item.name.contains("推荐")) {
                    list.add(item);
                    return list;
                }
            }

            if (list.isEmpty()) {
                list.add(albums.get(0));
            }
        }

        return list;
    }

    /**
     * Shallow copy: callers can reorder the list freely, but the categories and items are the live
     * catalogue objects.
     */
    public ArrayList<MusicCategory> getAllAlbums() {
        ArrayList<MusicCategory> list = new ArrayList<>();
        if (albums == null || albums.isEmpty()) {
            return list;
        }

        synchronized (albums) {
            list = new ArrayList<>(albums.size());
            list.addAll(albums);

            return list;
        }
    }

    /**
     * 清空本地缓存的音乐文件
     */
    public void clearCacheFiles() {
        String dir = MusicUtils.getMusicDir(true);
        if (!TextUtils.isEmpty(dir)) {
            try {
                File file = new File(dir);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    if (files == null || files.length == 0)
                        return;
                    for (File childFile : files) {
                        childFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * True once any instance has been constructed; nothing here sets it back.
     */
    public static boolean isInitializedFlag() {
        return initialized;
    }
}
