/*
 * Keeps one shared COS signing configuration and a cache of signatures per sign type. It fetches
 * that configuration from the server through SharkSender and prepends download URL prefixes to
 * album and photo records. Callers ask getSignString or getSignBytes for a signature; on a cache
 * miss the config is fetched (reused for just under an hour) and updateSignTypeSign builds a
 * PhotoSignSet and stores it. When a signature is rejected, recomputeSign first looks for a
 * different cached signature, then forces a refetch at most once a minute. Config fetches and
 * writes are serialized on the private lock, while recomputation and URL supply synchronize on the
 * instance.
 */
package com.tencent.gallerymanager.cloud;

import BELVELIA.AlbumInfo;
import BELVELIA.CosSignItem;
import BELVELIA.CosSignKeyConfig;
import BELVELIA.CosSignKeyConfigItem;
import BELVELIA.DownloadPhotoInfo;
import BELVELIA.GetCosSignConfigReq;
import BELVELIA.GetCosSignConfigResp;
import BELVELIA.MobileInfo;
import BELVELIA.PhotoSignInfo;

import android.text.TextUtils;

import com.tencent.gallerymanager.util.NetworkUtils;

import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.model2.AlbumListResult;
import com.tencent.gallerymanager.model2.DownloadBatchResult;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.transmitcore.network.NetCheckCallback;
import com.tencent.gallerymanager.transmitcore.network.NetStatus;
import com.tencent.gallerymanager.transmitcore.network.NetworkChecker;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CosSignManager {
    /**
     * Current merged configuration, null until the first accepted setCurrentConfigInner and again
     * after destroy. Each sub-config is replaced only when a valid one arrives, so it can mix
     * parts from several fetches.
     */
    private CosDMConfig cosDMConfig;
    private static volatile CosSignManager instance;

    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * threads that skip the lock.
     */
    public static CosSignManager getInstance() {
        if (instance == null) {
            synchronized (CosSignManager.class) {
                if (instance == null) {
                    instance = new CosSignManager();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        // Empties the signature cache, drops the config and forgets the instance, so the next
        // getInstance builds a fresh manager with an empty cache.
        if (instance != null) {
            instance.clearCache();
            instance = null;
        }
    }

    /**
     * Last error code from a fetch. Every attempt overwrites it, and a network-check callback may
     * set it later, so it shows the most recent outcome, not necessarily the caller's own.
     */
    private int errorCode = 0;
    /**
     * Lets only one thread force an error-path refetch at a time; threads arriving meanwhile get
     * the config already held.
     */
    private AtomicBoolean isFetching = new AtomicBoolean(false);

    /**
     * 获取签名密钥的时候，当前签名密钥不对的时候  重新获取
     *
     * @param sha       图片sha
     */
    public synchronized PhotoSignSet recomputeSign(String urlString, String signType, String sha, String oldSign, PhotoSignSet.PhotoSize requestType) {
        // An empty sign type yields null without touching the cache or network; the instance
        // monitor makes concurrent recomputations run one at a time.
        if (!TextUtils.isEmpty(signType)) {
            return recomputeSignOnError(urlString, signType, sha, oldSign, requestType);
        }
        return null;
    }

    /**
     * 获取签名密钥的时候，当前签名密钥不对的时候 ,服务端失败 重新获取
     *
     * @param sha     图片sha
     */
    private PhotoSignSet recomputeSignOnError(String url, String signType, String sha, String oldSign, PhotoSignSet.PhotoSize requestType) {
        if (!TextUtils.isEmpty(signType)) {
            // Null oldSign becomes an empty string so the equals check below cannot throw.
            if (oldSign == null) {
                oldSign = "";
            }
            if (sha == null) {
                sha = "";
            }
            // 1、先检查缓存中是否有不同的签名
            PhotoSignSet photoSignSet = getSignCache(signType);
            // A cached signature counts as new only if it is non-empty and differs from the one
            // that failed: with oldSign "abc", a cached "abc" falls through to a refetch while a
            // cached "abd" is returned at once.
            if (photoSignSet != null && !TextUtils.isEmpty(photoSignSet.getSign(requestType))
                    && !oldSign.equals(photoSignSet.getSign(requestType))) {// 此处代表 有未使用过的新签名！
                return photoSignSet;
            } else {
                // 2、如果缓存中没有新签名，从CosDMConfig（先从缓存中取）中更新该签名的信息
                CosDMConfig mCosDMConfig = getCurrentCosDMConfigOnError();
                if (mCosDMConfig != null) {
                    photoSignSet = updateSignTypeSign(url, signType, mCosDMConfig);
                    if (photoSignSet != null) {
                        return photoSignSet;
                    }
                }
            }
        }
        return null;
    }

    public void setCurrentConfig(CosSignKeyConfig mCosSignKeyConfig, byte[] encryptKey) {
        // Takes the same lock as fetches and stamps the timer read by getCurrentCosDMConfig, not
        // the error-path one.
        synchronized (lock) {
            setCurrentConfigInner(mCosSignKeyConfig, encryptKey, false);
        }
    }

    private void setCurrentConfigInner(CosSignKeyConfig mCosSignKeyConfig, byte[] encryptKey, boolean recompute) {
        // Does nothing if either argument is null, leaving the old config and both timestamps as
        // they were; both callers hold lock.
        if (mCosSignKeyConfig != null && encryptKey != null) {

            if (cosDMConfig == null) {
                cosDMConfig = new CosDMConfig();
            }
            CosSignItem.logFromCosSignKeyConfig(mCosSignKeyConfig);
            // Private photo and video configs are accepted only with positive start and valid
            // times and both URLs, otherwise the previous one is kept; the public config needs
            // only the two URLs.
            if (mCosSignKeyConfig.priPhotoConfig != null && mCosSignKeyConfig.priPhotoConfig.startTime > 0 && mCosSignKeyConfig.priPhotoConfig.validTime > 0
                    && !TextUtils.isEmpty(mCosSignKeyConfig.priPhotoConfig.fastUrl)
                    && !TextUtils.isEmpty(mCosSignKeyConfig.priPhotoConfig.slowUrl)) {
                cosDMConfig.setPriPhotoConfig(mCosSignKeyConfig.priPhotoConfig);
            }

            if (mCosSignKeyConfig.videoConfig != null && mCosSignKeyConfig.videoConfig.startTime > 0 && mCosSignKeyConfig.videoConfig.validTime > 0
                    && !TextUtils.isEmpty(mCosSignKeyConfig.videoConfig.fastUrl)
                    && !TextUtils.isEmpty(mCosSignKeyConfig.videoConfig.slowUrl)) {
                cosDMConfig.setVideoConfig(mCosSignKeyConfig.videoConfig);
            }

            if (mCosSignKeyConfig.pubPhotoConfig != null
                    && !TextUtils.isEmpty(mCosSignKeyConfig.pubPhotoConfig.fastUrl)
                    && !TextUtils.isEmpty(mCosSignKeyConfig.pubPhotoConfig.slowUrl)) {
                cosDMConfig.setPublicConfig(mCosSignKeyConfig.pubPhotoConfig);
            }

            // The key is replaced even when no sub-config passed its checks.
            cosDMConfig.setEncryptKey(encryptKey);
            // Each path writes its own timestamp key, so a forced error-path refetch does not
            // reset the timer read by getCurrentCosDMConfig, and a normal fetch does not reset the
            // error-path one.
            if (recompute) {
                PrefStore.getInstance().putLong("P_S_G_D_C_C_T_O_E" + AccountInfoManager.getInstance()
                        .getLoginAccount(), System.currentTimeMillis());
            } else {
                PrefStore.getInstance().putLong("P_S_G_D_C_C_T" + AccountInfoManager.getInstance()
                        .getLoginAccount(), System.currentTimeMillis());
            }
        }
    }

    public CosDMConfig getCosDMConfig() {
        return cosDMConfig;
    }

    /**
     * 获取最新的CosDMConfig   （约一小时内从缓存中取）
     */
    public CosDMConfig getCurrentCosDMConfig() {
        long lastTime = PrefStore.getInstance().getLong("P_S_G_D_C_C_T" + AccountInfoManager
                .getInstance().getLoginAccount(), 0L);
        // A refetch is forced once 59*60*1000 + 55*1000 = 3,595,000 ms (59 min 55 s) have passed
        // since the last normal fetch; a missing timestamp reads as 0, which always forces.
        boolean isForce = System.currentTimeMillis() - lastTime >= 59 * 60 * 1000 + 55 * 1000;
        return fetchCosDMConfigFromNet(isForce, false);
    }

    /**
     * 上一次的签名信息无效  重新获取  (1分钟内从缓存中取)
     */
    public CosDMConfig getCurrentCosDMConfigOnError() {
        long lastTime = PrefStore.getInstance().getLong("P_S_G_D_C_C_T_O_E" + AccountInfoManager
                .getInstance().getLoginAccount(), 0L);
        long currentTime = System.currentTimeMillis();
        // Forced once 60,000 ms have passed since the last error-path fetch. The local cosDMConfig
        // in the branch below shadows the field; the other branches return the field.
        boolean isForce = currentTime - lastTime >= 60 * 1000;

        if (isForce) {
            if (isFetching.compareAndSet(false, true)) {
                CosDMConfig cosDMConfig = fetchCosDMConfigFromNet(true, true);
                isFetching.set(false);
                return cosDMConfig;
            } else {
                return cosDMConfig;
            }
        } else {
            return cosDMConfig;
        }
    }

    /**
     * Serializes config fetches and setCurrentConfig; it is separate from the instance monitor
     * used by the synchronized methods.
     */
    private final Object lock = new Object();

    /**
     * 从服务端获取CosDMConfig。 当isForce 或 当前cosDMConfig 无效时才去拉取
     */
    private CosDMConfig fetchCosDMConfigFromNet(boolean isForce, boolean recompute) {
        synchronized (lock) {
            MobileInfo mMobileInfo = DeviceInfoUtil.getMobileInfo();
            // 1、先看当前CosDMConfig 是否拉取过且有效
            if ((cosDMConfig == null || isForce || !cosDMConfig.isWork())) {
                // If device info is missing and the network is also down, 1010 is stored because
                // it is set last.
                if (mMobileInfo == null) setErrorCode(996);
                if (!NetworkUtils.isNetworkAvailable()) {
                    setErrorCode(1010);
                }
                // 2、如果设备信息正常，配置正常，去服务器拿
                if (mMobileInfo != null && NetworkUtils.isNetworkAvailable()) {

                    try {
                        GetCosSignConfigReq mGetCosSignConfigReq = new GetCosSignConfigReq(mMobileInfo);
                        GetCosSignConfigResp mGetCosSignConfigResp = null;
                        {
                            // Up to three attempts, stopped early by retcode 0 or 2. Each failed
                            // attempt sleeps 500 ms, the last one included, so total failure costs
                            // at least 1.5 s while holding lock.
                            int retryCount = 3;
                            while (retryCount-- > 0) {
                                mGetCosSignConfigResp = (GetCosSignConfigResp) SharkSender.sendData(7671, mGetCosSignConfigReq, new GetCosSignConfigResp());
                                if (mGetCosSignConfigResp != null && (mGetCosSignConfigResp.retcode == 0 || mGetCosSignConfigResp.retcode == 2)) {
                                    break;
                                } else {
                                    Thread.sleep(500);
                                }
                            }
                        }
                        // A response with any other retcode is still mapped to the error code and
                        // applied; setCurrentConfigInner ignores it if its config or key is null.
                        if (mGetCosSignConfigResp != null) {
                            int localErrorCode = BackupConverter.toErrorCode(mGetCosSignConfigResp.retcode);
                            setErrorCode(localErrorCode);
                            setCurrentConfigInner(mGetCosSignConfigResp.config, mGetCosSignConfigResp.encryptKey, recompute);
                            BeaconReporter.reportCosDm(mGetCosSignConfigResp.retcode);
                        } else {
                            // With no response at all, the error code is set from the asynchronous
                            // network check. getErrorCode may still show an older value right
                            // after this returns. disable, no_network and unknowable give 1010,
                            // need_pass gives 998, and any other status gives 997.
                            NetworkChecker.getInstance().check(new NetCheckCallback() {
                                @Override
                                public void onResult(NetStatus netStatus, String carrierName) {
                                    int errcode = -1;
                                    if (netStatus == NetStatus.disable) {
                                        errcode = 1010;
                                    } else if (netStatus == NetStatus.need_pass) {
                                        errcode = 998;
                                    } else if (netStatus == NetStatus.no_network) {
                                        errcode = 1010;
                                    } else if (netStatus == NetStatus.unknowable) {
                                        errcode = 1010;
                                    } else {
                                        errcode = 997;
                                    }
                                    BeaconReporter.reportCosDm(errcode);
                                    setErrorCode(errcode);
                                }
                            });
                        }
                    } catch (Exception mE) {
                        // Restores the interrupt flag cleared by the sleep; after any exception
                        // the current config stays as it was.
                        if (mE instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                        }
                        mE.printStackTrace();
                    }
                }

            }
            // Returned even when the fetch failed, so callers may get a stale or null config.
            return cosDMConfig;
        }
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Maps a sign type string to its built PhotoSignSet; entries are replaced only by
     * updateSignTypeSign and removed only by clearCache.
     */
    private ConcurrentHashMap<String, PhotoSignSet> signTypeCache = new ConcurrentHashMap<>();

    private void clearCache() {
        // After this the map reference is null; getSignCache and updateSignTypeSign check for that
        // before using it.
        signTypeCache.clear();
        signTypeCache = null;
        cosDMConfig = null;
    }

    /**
     * 获取签名串
     */
    public String getSignString(String urlString, String signType, PhotoSignSet.PhotoSize requestType) {
        // Sign types that CosDMConfig.isNeedSign rejects give null. On a cache miss the config may
        // be fetched over the network on the calling thread, and the signature is built and then
        // read back from the cache.
        if (CosDMConfig.isNeedSign(signType)) {
            PhotoSignSet photoSignSet = CosSignManager.getInstance().getSignCache(signType);
            if (photoSignSet == null) {
                CosDMConfig mCosDMConfig = getCurrentCosDMConfig();
                CosSignManager.getInstance().updateSignTypeSign(urlString, signType, mCosDMConfig);
                photoSignSet = CosSignManager.getInstance().getSignCache(signType);
            }
            if (photoSignSet != null) {
                return photoSignSet.getSign(requestType);
            }
        }
        return null;
    }

    /**
     * 获取加密key
     */
    public byte[] getSignBytes(String urlString, String signType, PhotoSignSet.PhotoSize requestType) {
        // Same path as getSignString, but returns the stored encryption key for the size, which is
        // null when the sign type's third field is not 1.
        if (CosDMConfig.isNeedSign(signType)) {
            PhotoSignSet photoSignSet = CosSignManager.getInstance().getSignCache(signType);
            if (photoSignSet == null) {
                CosDMConfig mCosDMConfig = getCurrentCosDMConfig();
                CosSignManager.getInstance().updateSignTypeSign(urlString, signType, mCosDMConfig);
                photoSignSet = CosSignManager.getInstance().getSignCache(signType);
            }
            if (photoSignSet != null) {
                return photoSignSet.getEncryptKey(requestType);
            }
        }
        return null;
    }

    public PhotoSignSet getSignCache(String signType) {
        // Reads the field once into a local so a concurrent clearCache cannot null it between the
        // check and the lookup.
        ConcurrentHashMap<String, PhotoSignSet> cache = signTypeCache;
        if (!TextUtils.isEmpty(signType) && cache != null) {
            return cache.get(signType);
        }
        return null;
    }

    /**
     * 根据签名类型，计算签名数据 并存放到缓存中
     */
    public PhotoSignSet updateSignTypeSign(String url, String signType, CosDMConfig mCosDMConfig) {
        // The config item comes from a fresh getCurrentCosDMConfig call, while the encryption key
        // comes from the passed-in config; a null mCosDMConfig returns null before any fetch.
        if (!TextUtils.isEmpty(signType)) {
            if (mCosDMConfig != null) {
                try {
                    CosDMConfig cosDMConfig = getCurrentCosDMConfig();
                    CosSignKeyConfigItem cosSignKeyConfigItem = cosDMConfig.getCosSignKeyConfigItem(signType);
                    if (cosSignKeyConfigItem != null) {
                        CosSignItem signItem = findSignItem(cosSignKeyConfigItem, url);
                        // A matching folder item supplies sign, start and duration, with duration
                        // endTime - startTime cast to int: start 1000 and end 4600 give 3600.
                        // Otherwise the item-level sign, startTime and validTime are used.
                        PhotoSignSet photoSignSet = buildSignCache(mCosDMConfig.getEncryptKey(),
                                (signItem != null ? signItem.sign : cosSignKeyConfigItem.sign),
                                (signItem != null ? (int) signItem.startTime : cosSignKeyConfigItem.startTime),
                                (signItem != null ? (int) (signItem.endTime - signItem.startTime) : cosSignKeyConfigItem.validTime),
                                signType);
                        // Nothing is cached or returned when the cache has been cleared or the
                        // sign type could not be parsed.
                        if (signTypeCache != null && photoSignSet != null) {
                            signTypeCache.put(signType, photoSignSet);
                            return photoSignSet;
                        }
                    }

                } catch (Exception mE) {
                    // Any exception here, including from a null result of getCurrentCosDMConfig,
                    // ends in a null return.
                    mE.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 从 cosSignKeyConfigItem.signList 中找到 url 对应的 sign
     * 若 sign == null 则 使用 cosSignKeyConfigItem.sign
     */
    private CosSignItem findSignItem(CosSignKeyConfigItem cosSignKeyConfigItem, String url) {
        try {
            ArrayList<CosSignItem> signList = cosSignKeyConfigItem != null ? cosSignKeyConfigItem.signList : null;

            // Only the first item whose folder is a substring of url is considered. If its sign is
            // null, null is returned and later matches are not tried. With folders "a" then "a/b",
            // a url containing "a/b/x" picks "a".
            if (signList != null && signList.size() > 0 && !TextUtils.isEmpty(url)) {
                CosSignItem signItemTmp = null;
                for (int i = 0; i < signList.size(); ++i) {
                    CosSignItem signItem = signList.get(i);
                    if (signItem.folder != null && url.contains(signItem.folder)) {
                        if (signItem.sign != null) {
                            signItemTmp = signItem;
                        }
                        return signItemTmp;
                    }
                }
            }
        } catch (Throwable mE) {
        }
        // Also null for a null item, an empty list, an empty url or no match; any throwable is
        // swallowed.
        return null;
    }

    private PhotoSignInfo buildSignInfo(byte[] encryptKey, String sign, int startTime, int outTime) {
        PhotoSignInfo mPhotoSignInfo = new PhotoSignInfo();
        mPhotoSignInfo.encryptKey = encryptKey;
        mPhotoSignInfo.sign = sign;
        mPhotoSignInfo.startTime = startTime;
        // validTime holds the end time, start plus duration: start 1000 with outTime 3600 gives
        // 4600.
        mPhotoSignInfo.validTime = startTime + outTime;
        return mPhotoSignInfo;
    }

    /**
     * 根据encryptKey，sign，时间 生成 PhotoSignSet
     */
    private PhotoSignSet buildSignCache(byte[] encryptKey, String sign, int startTime, int outTime, String signType) {
        PhotoSignSet photoSignSet = null;
        if (!TextUtils.isEmpty(signType)) {
            try {
                // The sign type needs at least three "/"-separated fields with integers at
                // positions 1 and 2. "x/2/1" gives type 2 with a key, and "x/1/0" gives type 1
                // without. Fewer fields or non-numeric parts throw and yield null.
                String[] signTypeArrays = signType.split("/");
                int sign_type = Integer.parseInt(signTypeArrays[1]);
                boolean hasEncryptKey = Integer.parseInt(signTypeArrays[2]) == 1;
                if (!hasEncryptKey) {
                    // Dropping the key here makes getSignBytes return null for this sign type.
                    encryptKey = null;
                }
                // Type 1 builds the set from one info, type 2 from three infos built from the same
                // values, and any other type yields null.
                if (sign_type == 1) {
                    PhotoSignInfo mPhotoMigrateSignInfo = buildSignInfo(encryptKey, sign, startTime, outTime);
                    if (mPhotoMigrateSignInfo != null) {
                        photoSignSet = new PhotoSignSet(mPhotoMigrateSignInfo, hasEncryptKey, true);
                    }
                } else if (sign_type == 2) {
                    PhotoSignInfo mPhotoMigrateSignInfo = buildSignInfo(encryptKey, sign, startTime, outTime);
                    PhotoSignInfo mPhotoBackupSignInfo = buildSignInfo(encryptKey, sign, startTime, outTime);
                    PhotoSignInfo mPhotoOriginTempSignInfo = buildSignInfo(encryptKey, sign, startTime, outTime);
                    if (mPhotoMigrateSignInfo != null && mPhotoBackupSignInfo != null && mPhotoOriginTempSignInfo != null) {
                        photoSignSet = new PhotoSignSet(mPhotoMigrateSignInfo, mPhotoBackupSignInfo, mPhotoOriginTempSignInfo, hasEncryptKey, true);
                    }
                }
            } catch (Exception mE) {
                mE.printStackTrace();
            }
        }
        return photoSignSet;
    }

    public synchronized boolean supplyAlbumCoverUrl(AlbumInfo albumInfo, CosDMConfig mCosDMConfig) {
        // Returns true whenever the config has both prefixes for the cover's file type and sign
        // and encrypt flags, even if the URL was left unchanged. It returns false for a missing
        // album, cover, config or prefix.
        if (albumInfo == null || albumInfo.coverPic == null) {
            return false;
        }
        CosSignKeyConfigItem cosSignKeyConfigItem = null;
        if (mCosDMConfig != null) {
            cosSignKeyConfigItem = mCosDMConfig.getCosSignKeyConfigItem(albumInfo.coverPic.fileType, albumInfo.coverPic.needSign, albumInfo.coverPic.isEncrypt);
        }
        String prefix_fast = null;
        String prefix_slow = null;
        if (cosSignKeyConfigItem != null) {
            prefix_fast = cosSignKeyConfigItem.fastUrl;
            prefix_slow = cosSignKeyConfigItem.slowUrl;
        }
        if (!TextUtils.isEmpty(prefix_fast) && !TextUtils.isEmpty(prefix_slow)) {
            // The fast prefix goes to accounts with privilege 1 or to album id 9200002; everyone
            // else gets the slow one.
            boolean isVip = AccountInfoManager.getInstance().hasPrivilege(1) || (albumInfo.albumId == 9200002);
            String prefix = isVip ? prefix_fast : prefix_slow;
            if (!TextUtils.isEmpty(albumInfo.coverPic.url) && !albumInfo.coverPic.url.contains(prefix) && !albumInfo.coverPic.url.contains("http://") && !albumInfo.coverPic.url.contains("https://")) {
                albumInfo.coverPic.url = prefix + albumInfo.coverPic.url;
            }
            return true;
        }

        return false;
    }

    public synchronized void supplyAlbumListUrls(AlbumListResult result, CosDMConfig mCosDMConfig) {
        // Rewrites each album's cover URL in place; per-album results are discarded.
        if (result == null || result.getAlbumInfos() == null || result.getAlbumInfos().size() <= 0) {
            return;
        }
        List<AlbumInfo> albumInfos = result.getAlbumInfos();
        for (AlbumInfo mAlbumInfo : albumInfos) {
            supplyAlbumCoverUrl(mAlbumInfo, mCosDMConfig);
        }
    }

    public synchronized void supplyDownloadInfosUrls(DownloadBatchResult result, CosDMConfig mCosDMConfig) {
        // Prefixes every photo's URLs in place; a null or empty list does nothing.
        if (result == null || result.getDownloadPhotoInfos() == null || result.getDownloadPhotoInfos().size() <= 0) {
            return;
        }
        List<DownloadPhotoInfo> downloadPhotoInfos = result.getDownloadPhotoInfos();
        for (DownloadPhotoInfo mDownloadPhotoInfo : downloadPhotoInfos) {
            supplyDownloadUrlPrefix(mDownloadPhotoInfo, mCosDMConfig);
        }
    }

    public synchronized void supplyDownloadListUrls(List<DownloadPhotoInfo> downloadList, CosDMConfig mCosDMConfig) {
        // Same as supplyDownloadInfosUrls for a plain list.
        if (downloadList == null || downloadList.size() <= 0) {
            return;
        }
        for (DownloadPhotoInfo downloadPhotoInfo : downloadList) {
            supplyDownloadUrlPrefix(downloadPhotoInfo, mCosDMConfig);
        }
    }

    private boolean supplyDownloadUrlPrefix(DownloadPhotoInfo downloadPhotoInfo, CosDMConfig mCosDMConfig) {
        // Applies supplyAlbumCoverUrl's rules to one photo's thumbnail, preview and origin URLs.
        // The file type comes from the download info, while the sign and encrypt flags and album
        // id come from its photoInfo.
        if (downloadPhotoInfo == null || mCosDMConfig == null) {
            return false;
        }

        CosSignKeyConfigItem cosSignKeyConfigItem = mCosDMConfig.getCosSignKeyConfigItem(downloadPhotoInfo.fileType, downloadPhotoInfo.photoInfo.needSign, downloadPhotoInfo.photoInfo.isEncrypt);
        String prefix_fast = null;
        String prefix_slow = null;
        if (cosSignKeyConfigItem != null) {
            prefix_fast = cosSignKeyConfigItem.fastUrl;
            prefix_slow = cosSignKeyConfigItem.slowUrl;
        }
        if (!TextUtils.isEmpty(prefix_fast) && !TextUtils.isEmpty(prefix_slow)) {
            boolean isVip = AccountInfoManager.getInstance().hasPrivilege(1) || (downloadPhotoInfo.photoInfo.albumId == 9200002);
            String prefix = isVip ? prefix_fast : prefix_slow;
            if (!TextUtils.isEmpty(downloadPhotoInfo.thumbnail.url) && !downloadPhotoInfo.thumbnail.url.contains(prefix)
                    && !downloadPhotoInfo.thumbnail.url.contains("http://") && !downloadPhotoInfo.thumbnail.url.contains("https://")) {
                downloadPhotoInfo.thumbnail.url = prefix + downloadPhotoInfo.thumbnail.url;
            }
            if (!TextUtils.isEmpty(downloadPhotoInfo.preview.url) && !downloadPhotoInfo.preview.url.contains(prefix)
                    && !downloadPhotoInfo.preview.url.contains("http://") && !downloadPhotoInfo.preview.url.contains("https://")) {
                downloadPhotoInfo.preview.url = prefix + downloadPhotoInfo.preview.url;
            }
            if (!TextUtils.isEmpty(downloadPhotoInfo.origin.url) && !downloadPhotoInfo.origin.url.contains(prefix)
                    && !downloadPhotoInfo.origin.url.contains("http://") && !downloadPhotoInfo.origin.url.contains("https://")) {
                downloadPhotoInfo.origin.url = prefix + downloadPhotoInfo.origin.url;
            }
            return true;
        }

        return false;
    }
}
