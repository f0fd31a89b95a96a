/*
 * Runs a bound Android service that answers cross-process requests for photo suggestion cards. A
 * binder stub checks the caller's package. It then loads the image table, drops missing files,
 * files outside the scan paths and videos, and hands the list to a pooled task. That task builds
 * candidate cards from travel places, stored stories, low-storage backup state and
 * baby/group/scenery tag groups. It then either returns all of them in a fixed order or picks one.
 * The binder methods and the pooled tasks share the callback field, which is written only under
 * the binder's lock, and each task replies through the callback captured when it was submitted.
 */
package com.tencent.gallerymanager.service.dataaccess;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.eventcount.MinPhotoConfig;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.cloud.MediaDirectories;
import com.tencent.gallerymanager.model.AddressInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.service.ConfigUpdateManager;
import com.tencent.gallerymanager.service.category.ImageListUtils;
import com.tencent.gallerymanager.service.dataaccess.ipc.CardResult;
import com.tencent.gallerymanager.service.dataaccess.ipc.MmgrCallback;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.JumpUtil;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.database.ImageDao;
import com.tencent.gallerymanager.database.StoryDbHelper;
import com.tencent.gallerymanager.database.StoryDetailDao;
import com.tencent.gallerymanager.database.CoordsDao;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class MmgrAccessService extends Service
{
    /**
     * Callback of the latest request. The notify methods read this field, so it must hold the
     * intended recipient at the moment they run. The request methods and
     * notifyResultTo/notifyResultsTo write it, each while holding the binder lock.
     */
    MmgrCallback callback;

    /**
     * Both request methods are synchronized on this stub instance, which is the same object that
     * notifyResultTo and notifyResultsTo lock. Request handling and pooled notifications therefore
     * never interleave their use of callback.
     */
    private final com.tencent.gallerymanager.service.dataaccess.ipc.MmgrAccessService.Stub binder = new com.tencent.gallerymanager.service.dataaccess.ipc.MmgrAccessService.Stub()
    {
        @Override
        public synchronized void onRequestResults(MmgrCallback cb)
        {
            // Counts every incoming request before any check, so calls with a null callback are
            // counted too.
            ReportFacade.addItem(81363);
            // All callers share this field. Each pooled task keeps its own callback and puts it
            // back in this field under the binder lock before it notifies.
            callback = cb;
            // A null callback ends the request with nothing sent, no images loaded and no task
            // submitted.
            if (callback != null)
            {
                // 没有登录直接返回
                if (!AccountInfoManager.getInstance().isLoggedIn())
                {
                    // Logged-out callers get a single card with code -1, zero count and no texts
                    // or images. It goes through the list path, so this caller still receives
                    // onResults.
                    CardResult jumpResult = CardDataBuilder.buildCardResult(false, false, -1, 0, null, null, null, null, null);
                    notifyResultList(jumpResult);
                    return;
                }
                long now = System.currentTimeMillis();
                long lastCallCloudTime = PrefStore.getInstance().getLong("C_M_C_C_C_L_T", 0);
                // Refresh throttle: the configured interval is in days and is turned into
                // milliseconds in long arithmetic. For example, an interval of 3 gives 3 ×
                // 86,400,000 = 259,200,000 ms. A missing stored time reads as 0, so the first
                // request refreshes for any realistic interval.
                if (now - lastCallCloudTime >= MinPhotoConfig.getCallGalroDorInterval() * 24L * 60 * 60 * 1000)
                {
                    // The timestamp is stored before the refresh call, so the next refresh waits a
                    // full interval whatever the refresh does.
                    PrefStore.getInstance().putLongValue("C_M_C_C_C_L_T", now);
                    ConfigUpdateManager.refreshMediaManager();
                }
                String deb_msg = "______________MmgrAccessService thread=" + Thread.currentThread().toString() + " id=" + Thread.currentThread().getId();
                long t1 = System.currentTimeMillis();
                // Image loading runs here on the binder thread while the stub lock is held, so a
                // concurrent request waits for this scan. Only card building moves to the thread
                // pool.
                ArrayList<ImageInfo> result = loadValidImages();
                long t2 = System.currentTimeMillis();
                String s = "init time=" + (t2 - t1);
                // The lock is still held, so dispatchResultList reads cb from the field and
                // captures it for its task.
                dispatchResultList(result);
            }
        }

        @Override
        public synchronized void onRequestSingleResult(MmgrCallback cb)
        {
            // Same checks and loading as onRequestResults. Only delivery differs: a single card
            // through onResult instead of a list.
            ReportFacade.addItem(81363);
            callback = cb;
            if (callback != null)
            {
                // 没有登录直接返回
                if (!AccountInfoManager.getInstance().isLoggedIn())
                {
                    CardResult jumpResult = CardDataBuilder.buildCardResult(false, false, -1, 0, null, null, null, null, null);
                    // Here the logged-out card goes through notifyResult, so this caller receives
                    // onResult with the card's message.
                    notifyResult(jumpResult);
                    return;
                }
                long now = System.currentTimeMillis();
                long lastCallCloudTime = PrefStore.getInstance().getLong("C_M_C_C_C_L_T", 0);
                if (now - lastCallCloudTime >= MinPhotoConfig.getCallGalroDorInterval() * 24L * 60 * 60 * 1000)
                {
                    PrefStore.getInstance().putLongValue("C_M_C_C_C_L_T", now);
                    ConfigUpdateManager.refreshMediaManager();
                }
                String deb_msg = "______________MmgrAccessService thread=" + Thread.currentThread().toString() + " id=" + Thread.currentThread().getId();
                long t1 = System.currentTimeMillis();
                ArrayList<ImageInfo> result = loadValidImages();
                long t2 = System.currentTimeMillis();
                String s = "init time=" + (t2 - t1);
                // Schedules the single-card selection, which gives priority to location and story
                // cards over a random pick.
                dispatchSingleResult(result);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            String msg;
            // A UID can map to several packages when apps share a user ID, and only the first
            // entry is compared. A null or empty array leaves pkgName null, which fails the
            // package check below.
            String[] packages = getPackageManager().getPackagesForUid(Binder.getCallingUid());
            String pkgName = null;
            if (null != packages && packages.length > 0)
            {
                pkgName = packages[0];
            }
            if (pkgName != null)
            {
                msg = "onTransact: " + pkgName;
            }
            // 验证调用方包名
            if (!"com.tencent.qqpimsecure".equals(pkgName))
            {
                // Returning false rejects the transaction before the Stub dispatches it. Neither
                // request method nor getVersion runs for any other caller package.
                return false;
            }
            // A second gate from JumpUtil on the app context. When it refuses, every transaction
            // code, getVersion included, is rejected the same way.
            if (!JumpUtil.isAllowed(AppContextHolder.appContext))
            {
                return false;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public int getVersion()
        {
            // Fixed interface version, reachable only after the onTransact checks pass.
            return 2;
        }
    };

    /**
     * Buckets images by the three category tag ids 1000, 1 and 1002, keeping only images that are
     * not pending. An image carrying two of these tags lands in both buckets; for example, tags
     * [1, 1002] add it to lists 1 and 1002. Returns null for null or empty input, but an empty map
     * when no image qualifies.
     */
    private HashMap<Integer, ArrayList<ImageInfo>> groupByType(ArrayList<ImageInfo> imageInfos)
    {
        if (imageInfos != null && imageInfos.size() > 0)
        {
            HashMap<Integer, ArrayList<ImageInfo>> result = new HashMap<Integer, ArrayList<ImageInfo>>();
            for (ImageInfo imageInfo : imageInfos)
            {
                for (int i = 0; i < imageInfo.tagIds.size(); ++i)
                {
                    Integer tagId = imageInfo.tagIds.get(i);
                    if ((tagId == 1000 || tagId == 1 || tagId == 1002) && !imageInfo.isPending())
                    {
                        ArrayList<ImageInfo> imgs = result.get(tagId);
                        if (imgs == null)
                        {
                            imgs = new ArrayList<ImageInfo>();
                            result.put(tagId, imgs);
                        }
                        imgs.add(imageInfo);
                    }
                }
            }
            return result;
        }
        return null;
    }

    // 得到有效的图片, 移除以下几类:
    // 1.真实路径不存在的图片
    // 2.不属于扫描路径名单中的图片
    // 3.视频
    private ArrayList<ImageInfo> loadValidImages()
    {
        // The list from loadAll is filtered in place and returned. A null result from the DAO is
        // passed straight back, and every downstream builder treats null like an empty list.
        ArrayList<ImageInfo> allImageInfos = ImageDao.getInstance(this).loadAll();
        if (allImageInfos != null && allImageInfos.size() > 0)
        {
            // 获取手机可被扫描到的所有文件夹路径
            ArrayList<String> phoneSystemNomedia = MediaDirectories.getScanPaths();
            // Walking from the end means remove(i) only shifts elements already checked, so no
            // image is skipped. Each image is removed by the first test it fails, and continue
            // keeps index i from being read again after removal.
            for (int i = allImageInfos.size() - 1; i >= 0; --i)
            {
                // 真实路径不存在直接删除
                if (!isFileExists(allImageInfos.get(i).path))
                {
                    allImageInfos.remove(i);
                    continue;
                }
                // 路径不属于扫描路径集合移除
                if (!ImageInfoUtils.startsWithAnyPath(allImageInfos.get(i), phoneSystemNomedia))
                {
                    // An image whose path falls under none of the scan paths is dropped even
                    // though its file exists.
                    allImageInfos.remove(i);
                    continue;
                }
                // 视频移除
                if (ImageInfoUtils.isVideo(allImageInfos.get(i)))
                {
                    allImageInfos.remove(i);
                    continue;
                }
            }
        }
        return allImageInfos;
    }

    // 判断当前路径是否存在
    private boolean isFileExists(String path)
    {
        // Null or empty paths count as missing, which also keeps new File from receiving null.
        if (TextUtils.isEmpty(path))
        {
            return false;
        }
        File f = new File(path);
        return f.exists();
    }

    /**
     * Maps a card to report counters. Invisible cards add one item. Visible cards add one item
     * plus either a disabled item, or an enabled item and a per-code item. For example, a visible,
     * enabled card with code 1002 adds three items, while an unlisted code adds only two. Null
     * cards add nothing.
     */
    private void reportResult(CardResult cardInfo)
    {
        if (cardInfo == null)
        {
            return;
        }
        if (cardInfo.isVisible())
        {
            ReportFacade.addItem(81365);
            if (!cardInfo.isEnabled())
            {
                ReportFacade.addItem(81366);
            }
            else
            {
                //拿出有效数据
                ReportFacade.addItem(81367);
                // The codes tested here match those the builders below pass to buildCardResult.
                // These are 10000 for places, 10001 for stories, 1000/1/1002 for category tags,
                // and 90000 to 90002 for backup cards.
                int type = cardInfo.getCode();

                if (type == 10000)
                {
                    ReportFacade.addItem(81368);
                }
                else if (type == 10001)
                {
                    ReportFacade.addItem(81369);
                }
                else if (type == 1000)
                {
                    ReportFacade.addItem(81372);
                }
                else if (type == 1)
                {
                    ReportFacade.addItem(81373);
                }
                else if (type == 1002)
                {
                    ReportFacade.addItem(81374);
                }
                else if (type == 90000)
                {
                    ReportFacade.addItem(81370);
                }
                else if (type == 90001)
                {
                    ReportFacade.addItem(81371);
                }
                else if (type == 90002)
                {
                    ReportFacade.addItem(81375);
                }
            }
        }
        else
        {
            //拿出无效数据
            ReportFacade.addItem(81364);

        }
    }

    /**
     * Reports each card in list order; a null or empty list reports nothing.
     */
    private void reportResults(ArrayList<CardResult> cardInfos)
    {
        if (cardInfos == null || cardInfos.size() <= 0)
        {
            return;
        }
        for (CardResult cardInfo : cardInfos)
        {
            reportResult(cardInfo);
        }
    }

    /**
     * Sends one card's message through onResult, or null for a null card, then reports it. If the
     * remote call throws, the exception is caught and printed and the card is not reported,
     * because reportResult comes after the call inside the try.
     */
    private void notifyResult(CardResult cardInfo)
    {
        try
        {
            // With no callback, nothing is sent and nothing is reported.
            if (callback != null)
            {
                if (cardInfo == null)
                {
                    callback.onResult(null);
                }
                else
                {
                    callback.onResult(cardInfo.getMessage());
                }

                reportResult(cardInfo);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            String str = "______________ exception=" + e.toString();
        }
    }

    /**
     * Converts the cards to their messages in list order and sends them in one onResults call. A
     * null or empty list sends null instead of an empty list. Reporting is skipped if the callback
     * throws, as in notifyResult.
     */
    private void notifyResults(ArrayList<CardResult> cardInfos)
    {
        try
        {
            if (callback != null)
            {
                if (cardInfos == null || cardInfos.size() <= 0)
                {
                    callback.onResults(null);
                }
                else
                {
                    // Sized to the card count. A card whose message is null still adds a null
                    // entry, keeping positions aligned with the card list.
                    ArrayList<String> paths = new ArrayList<String>(cardInfos.size());
                    for (CardResult cardResult : cardInfos)
                    {
                        paths.add(cardResult.getMessage());
                    }
                    callback.onResults(paths);
                }

                reportResults(cardInfos);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            String str = "______________ exception=" + e.toString();
        }
    }

    /**
     * Wraps one card into a one-element list for callers that expect onResults. Only the
     * logged-out reply in onRequestResults uses it.
     */
    private void notifyResultList(CardResult cardInfo)
    {
        try
        {
            if (callback != null)
            {
                if (cardInfo == null)
                {
                    callback.onResults(null);
                }
                else
                {
                    ArrayList<String> paths = new ArrayList<String>(1);
                    paths.add(cardInfo.getMessage());
                    callback.onResults(paths);
                }

                reportResult(cardInfo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            String str = "______________ exception=" + e.toString();
        }
    }

    /**
     * Puts a task's own callback back into the shared field and notifies while holding the binder
     * lock. A request arriving meanwhile cannot replace the field between the two steps. The field
     * keeps cb afterwards.
     */
    private void notifyResultTo(MmgrCallback cb, CardResult cardInfo)
    {
        synchronized (binder)
        {
            callback = cb;
            notifyResult(cardInfo);
        }
    }

    /**
     * List counterpart of notifyResultTo, with the same locking.
     */
    private void notifyResultsTo(MmgrCallback cb, ArrayList<CardResult> cardInfos)
    {
        synchronized (binder)
        {
            callback = cb;
            notifyResults(cardInfos);
        }
    }

    /**
     * Fills cloudResults with up to two low-storage cards: code 90000 for backed-up images and
     * 90001 for images not yet backed up. It fills localResults with at most one card, code 90002,
     * for unbacked images. Results go into the caller's lists and nothing is returned. Null or
     * empty input adds nothing.
     */
    private void collectBackupTasks(ArrayList<CardResult> cloudResults, ArrayList<CardResult> localResults, ArrayList<ImageInfo> allImageInfos)
    {
        if (allImageInfos != null)
        {
            String str = "______________local imageInfos.size=" + allImageInfos.size();
        }
        // The MB setting is converted to bytes with long factors. A minimum of 500 gives
        // 524,288,000 bytes, and free space exactly equal to that already counts as too little.
        if (null != allImageInfos && allImageInfos.size() > 0)
        {
            // 剩余空间小于等于MinPhotoConfig.getMinCapacity()(MB)
            boolean spaceNoEnough = StorageUtil.getExternalAvailableSize() <=
                    (1024L * 1024L * MinPhotoConfig.getMinCapacity());
            // 把拉取到的图片分为已备份和未备份2类
            ArrayList<ImageInfo> backupResult = new ArrayList<ImageInfo>();
            ArrayList<ImageInfo> unBackupResult = new ArrayList<ImageInfo>();
            boolean isBackuped;
            for (ImageInfo image : allImageInfos)
            {
                // Pending images are treated as not backed up, and every image goes into exactly
                // one of the two lists.
                isBackuped = !image.isPending();
                if (isBackuped)
                {
                    backupResult.add(image);
                    continue;
                }
                unBackupResult.add(image);
            }
            {
                String str = "______________ backupResult.size=" + backupResult.size();
            }
            {
                String str = "______________ unBackupResult.size=" + unBackupResult.size();
            }
            // 依据拍摄时间排序
            Collections.sort(backupResult, new ImageListUtils.ImageTimeComparator());
            // Both lists are sorted by capture time before they are handed to cards, so card
            // images follow the comparator's order.
            Collections.sort(unBackupResult, new ImageListUtils.ImageTimeComparator());

            CardResult cloudResult;
            CardResult localResult;
            // 剩余空间不足
            if (spaceNoEnough)
            {
                // 已备份照片的数量大于MinPhotoConfig.getBackupMinPhotoCount()张
                if (backupResult.size() > MinPhotoConfig.getBackupMinPhotoCount())
                {
                    // 云端备份样本, 全部返回已备份照片
                    String[] cloudTexts = CardDataBuilder.getBackupTexts(backupResult.size() * 3);
                    // getBackupTexts receives three times the backed-up count: 40 images pass 120,
                    // while the count given to buildCardResult stays 40. The backed-up count must
                    // strictly exceed its minimum, whereas unbacked counts only need to reach
                    // theirs.
                    if (cloudTexts != null && cloudTexts.length >= 3)
                    {
                        String indentQuery = CardDataBuilder.buildViewQuery("clear");
                        cloudResult = CardDataBuilder.buildCardResult(true, true, 90000, backupResult.size(), cloudTexts[0], cloudTexts[1],
                                cloudTexts[2], indentQuery, backupResult);
                        cloudResults.add(cloudResult);
                    }
                }
                // 未备份照片的数量大于等于MinPhotoConfig.getUnBackupMinPhotoCount()张
                if (unBackupResult.size() >= MinPhotoConfig.getUnBackupMinPhotoCount())
                {
                    // 云端未备份样本
                    // 全部返回未备份照片
                    String[] uncloudTexts = CardDataBuilder.getUnBackupTexts(unBackupResult.size());
                    // Indexes 0 to 2 become the card's three texts, so a null or shorter array
                    // drops the card without any error.
                    if (uncloudTexts != null && uncloudTexts.length >= 3)
                    {
                        String indentQuery = CardDataBuilder.buildViewQuery("backup");
                        cloudResult = CardDataBuilder.buildCardResult(true, true, 90001, unBackupResult.size(), uncloudTexts[0],
                                uncloudTexts[1], uncloudTexts[2], indentQuery, unBackupResult);
                        cloudResults.add(cloudResult);
                    }
                }
            }
            // 未备份照片的数量大于等于MinPhotoConfig.getLocalBackupMinPhotoCount()张
            if (unBackupResult.size() >= MinPhotoConfig.getLocalBackupMinPhotoCount())
            {
                // 本地未备份样本
                String[] localTexts = CardDataBuilder.getLocalBackupTexts(unBackupResult.size());
                // This card does not depend on free space. It is built whenever the unbacked count
                // reaches the local minimum, so under low storage the same unbacked list can back
                // both a 90001 and a 90002 card.
                if (localTexts != null && localTexts.length >= 3)
                {
                    String indentQuery = CardDataBuilder.buildViewQuery("backup");
                    localResult = CardDataBuilder.buildCardResult(true, true, 90002, unBackupResult.size(), localTexts[0],
                            localTexts[1], localTexts[2], indentQuery, unBackupResult);
                    localResults.add(localResult);
                }
            }
        }
    }

    /**
     * Variant for the single-card path that puts every backup card into one list and returns
     * whether low-storage cards were produced. When space is low and a 90000 or 90001 card was
     * built, it returns true at once and never builds the 90002 card. Otherwise it may add the
     * 90002 card and returns false.
     */
    private boolean collectLocalBackupTasks(ArrayList<CardResult> localResults, ArrayList<ImageInfo> allImageInfos)
    {
        if (allImageInfos != null)
        {
            String str = "______________local imageInfos.size=" + allImageInfos.size();
        }
        // Null or empty input returns false with nothing added, which dispatchSingleResult handles
        // like the no-low-storage case.
        if (CollectionUtils.isCollectionEmpty(allImageInfos))
        {
            return false;
        }

        // 剩余空间小于等于MinPhotoConfig.getMinCapacity()(MB)
        boolean spaceNoEnough = StorageUtil.getExternalAvailableSize() <=
                (1024L * 1024L * MinPhotoConfig.getMinCapacity());
        // 把拉取到的图片分为已备份和未备份2类
        ArrayList<ImageInfo> backupResult = new ArrayList<ImageInfo>();
        ArrayList<ImageInfo> unBackupResult = new ArrayList<ImageInfo>();
        boolean isBackuped;
        for (ImageInfo image : allImageInfos)
        {
            isBackuped = !image.isPending();
            if (isBackuped)
            {
                backupResult.add(image);
                continue;
            }
            unBackupResult.add(image);
        }
        {
            String str = "______________ backupResult.size=" + backupResult.size();
        }
        {
            String str = "______________ unBackupResult.size=" + unBackupResult.size();
        }

        CardResult cloudResult;
        // 剩余空间不足时返回空间清理/备份卡片
        if (spaceNoEnough)
        {
            // 已备份照片的数量大于MinPhotoConfig.getBackupMinPhotoCount()张
            if (backupResult.size() > MinPhotoConfig.getBackupMinPhotoCount())
            {
                // 云端备份样本
                // 全部返回已备份照片
                String[] cloudTexts = CardDataBuilder.getBackupTexts(backupResult.size() * 3);
                if (cloudTexts != null && cloudTexts.length >= 3)
                {
                    String indentQuery = CardDataBuilder.buildViewQuery("clear");
                    cloudResult = CardDataBuilder.buildCardResult(true, true, 90000, backupResult.size(), cloudTexts[0], cloudTexts[1],
                            cloudTexts[2], indentQuery, backupResult);
                    // Low-storage cards also go into localResults, since this variant has only one
                    // output list.
                    localResults.add(cloudResult);
                }
            }
            // 未备份照片的数量大于等于MinPhotoConfig.getUnBackupMinPhotoCount()张
            if (unBackupResult.size() >= MinPhotoConfig.getUnBackupMinPhotoCount())
            {
                // 云端未备份样本
                // 全部返回未备份照片
                String[] uncloudTexts = CardDataBuilder.getUnBackupTexts(unBackupResult.size());
                if (uncloudTexts != null && uncloudTexts.length >= 3)
                {
                    String indentQuery = CardDataBuilder.buildViewQuery("backup");
                    cloudResult = CardDataBuilder.buildCardResult(true, true, 90001, unBackupResult.size(), uncloudTexts[0],
                            uncloudTexts[1], uncloudTexts[2], indentQuery, unBackupResult);
                    localResults.add(cloudResult);
                }
            }
            // dispatchSingleResult passes a new, empty list, so a non-empty list here means a
            // low-storage card was just added.
            if (localResults.size() > 0)
            {
                return true;
            }
        }
        CardResult localResult;
        // 未备份照片的数量大于等于MinPhotoConfig.getLocalBackupMinPhotoCount()张
        if (unBackupResult.size() >= MinPhotoConfig.getLocalBackupMinPhotoCount())
        {
            // 本地未备份样本
            String[] localTexts = CardDataBuilder.getLocalBackupTexts(unBackupResult.size());
            if (localTexts != null && localTexts.length >= 3)
            {
                String indentQuery = CardDataBuilder.buildViewQuery("backup");
                localResult = CardDataBuilder.buildCardResult(true, true, 90002, unBackupResult.size(), localTexts[0],
                        localTexts[1], localTexts[2], indentQuery, unBackupResult);
                localResults.add(localResult);
            }
        }
        // Returns false even when the 90002 card was added. The caller tells that case apart by
        // checking the list size.
        return false;
    }

    /**
     * Builds one category card when the bucket has at least limit images; with limit 10, 9 images
     * return null and 10 build the card. The bucket list is sorted in place. Tags 1000 and 1 use
     * query type 4 and tag 1002 uses 5. Any other type leaves texts null and returns null.
     */
    private CardResult buildCategoryResult(ArrayList<ImageInfo> imgs, int type, int limit)
    {
        if (imgs != null)
        {
            String str = "______________ classify=" + type + " local imageinfo.size=" + imgs.size();
        }
        else
        {
            String str = "______________ classify=" + type + " local imageinfo is null";
        }
        //判断基本条件是否满足
        if (imgs == null || imgs.size() < limit)
        {
            return null;
        }
        //依据拍摄时间排序
        Collections.sort(imgs, new ImageListUtils.ImageTimeComparator());
        String[] texts = null;
        String key = "";
        int queryType = -1;
        //按类型获取相关的副标题等资讯
        if (type == 1000)
        {
            texts = CardDataBuilder.getBabyTexts(imgs.size());
            // Each tag id pairs with its own text lookup and a fixed key string that is placed
            // into the item query.
            key = "\u5b9d\u5b9d";
            queryType = 4;
        }
        else if (type == 1)
        {
            texts = CardDataBuilder.getGroupTexts(imgs.size());
            key = "\u5408\u7167";
            queryType = 4;
        }
        else if (type == 1002)
        {
            texts = CardDataBuilder.getSceneryTexts(imgs.size());
            key = "\u98ce\u666f";
            queryType = 5;
        }
        //封装CardResult
        if (texts != null && texts.length >= 3)
        {
            // The tag id doubles as the card code, so reportResult counts category cards by tag.
            String indentQuery = CardDataBuilder.buildItemQuery(queryType, type, key);
            CardResult categoryCardResult = CardDataBuilder.buildCardResult(true, true, type, imgs.size(), texts[0], texts[1], texts[2], indentQuery,
                    imgs);
            return categoryCardResult;
        }
        return null;
    }

    /**
     * Runs the three category checks in a fixed order, baby then group then scenery, each against
     * its own minimum from MinPhotoConfig, and keeps only the cards that were built. Returns null
     * when no image has a category tag, otherwise a list that may be empty.
     */
    private ArrayList<CardResult> buildCategoryResults(ArrayList<ImageInfo> allInfos)
    {
        HashMap<Integer, ArrayList<ImageInfo>> categoryInfoMap = groupByType(allInfos);
        if (categoryInfoMap != null && categoryInfoMap.size() > 0)
        {
            CardResult babyResult = buildCategoryResult(categoryInfoMap.get(1000),
                    1000, MinPhotoConfig.getBabyMinPhotoCount());
            CardResult groupResult = buildCategoryResult(categoryInfoMap.get(1),
                    1, MinPhotoConfig.getGroupMinPhotoCount());
            CardResult sceneryResult = buildCategoryResult(categoryInfoMap.get(1002),
                    1002, MinPhotoConfig.getSceneryMinPhotoCount());

            ArrayList<CardResult> resultList = new ArrayList<CardResult>();
            if (babyResult != null)
            {
                resultList.add(babyResult);
            }
            if (groupResult != null)
            {
                resultList.add(groupResult);
            }
            if (sceneryResult != null)
            {
                resultList.add(sceneryResult);
            }
            return resultList;
        }
        return null;
    }

    /**
     * Finds a trip card. Images are grouped by place name, and the selected city is excluded. Each
     * group keeps only pending images and must reach a minimum count, and its first image must be
     * one to eight days old. Among the qualifying places, the one whose first image is newest wins
     * and gets code 10000.
     */
    private CardResult buildLocationResult(ArrayList<ImageInfo> allInfos)
    {
        // The city comes from the first preference key, falling back to the second when empty.
        // With neither set, the method returns null before any grouping.
        String selectCityName = PrefStore.getInstance().getString("H_C_U_SETTING", "");
        if (TextUtils.isEmpty(selectCityName))
        {
            selectCityName = PrefStore.getInstance().getString("H_CR_ING", "");
        }
        if (TextUtils.isEmpty(selectCityName))
        {
            return null;
        }
        HashMap<String, ArrayList<ImageInfo>> coorImgMap = groupImagesByLocation(allInfos);
        HashMap<String, ArrayList<ImageInfo>> placeMap = new HashMap<String, ArrayList<ImageInfo>>();
        if (coorImgMap != null)
        {
            String str = "______________ coorImgMap.size=" + coorImgMap.size();
        }
        ArrayList<ImageInfo> imageInfos;
        if (coorImgMap != null && coorImgMap.size() > 0)
        {
            for (String key : coorImgMap.keySet())
            {
                if (TextUtils.isEmpty(key))
                {
                    continue;
                }
                // Places matching the selected city are skipped, with a trailing city-level suffix
                // ignored, so only places away from it become candidates.
                if (isSameCityName(key, selectCityName))
                {
                    continue; //名称相同则忽略
                }
                imageInfos = coorImgMap.get(key);
                if (imageInfos == null || imageInfos.size() <= 0)
                {
                    continue;
                }
                // Edits the grouped list in place so it keeps only pending images; walking
                // backwards keeps the indexes valid. The minimum count is then applied to what
                // remains.
                for (int i = imageInfos.size() - 1; i >= 0; --i)
                {
                    if (!imageInfos.get(i).isPending())
                    {
                        imageInfos.remove(i);
                    }
                }
                if (imageInfos.size() < MinPhotoConfig.getPlaceMinPhotoCount())
                {
                    continue; //小于指定大小则忽略
                }
                //依据拍摄时间排序
                Collections.sort(imageInfos, new ImageListUtils.ImageTimeComparator());
                // After sorting, index 0 is the first image in comparator order. Its taken date is
                // compared with currentTimeMillis, so it is treated as milliseconds.
                long takenDate = ImageInfoUtils.getTakenDate(imageInfos.get(0));
                long startTime = takenDate + 86400000L;
                // Window check: with the first image taken at T, the place qualifies when
                // T+86,400,000 ≤ now < T+691,200,000. That is from one full day up to eight days
                // after T.
                long now = System.currentTimeMillis();
                // 时间范围为拍摄后1天至8天内
                if (now < startTime || now >= startTime + 604800000L)
                {
                    continue;
                }
                placeMap.put(key, imageInfos);
            }
            // 无符合条件数据则返回空
            if (placeMap.size() <= 0)
            {
                return null;
            }
            // 求最新一条数据
            long lastTime = -1;
            ImageInfo image;
            String lastKey = null;
            ArrayList<ImageInfo> lastPlaceInfos;
            for (String key : placeMap.keySet())
            {
                lastPlaceInfos = placeMap.get(key);
                if (lastPlaceInfos != null && lastPlaceInfos.size() > 0)
                {
                    image = lastPlaceInfos.get(0);
                    if (image == null)
                    {
                        continue;
                    }
                    long time = ImageInfoUtils.getTakenDate(image);
                    if (time > lastTime)
                    {
                        lastKey = key;
                        lastTime = time;
                    }
                }
            }
            //判断最新一条数据是否存在
            if (TextUtils.isEmpty(lastKey))
            {
                // Reached when no candidate had a non-null first image dated after -1.
                return null;
            }

            //返回最新一条数据
            ArrayList<ImageInfo> lastImgInfos = placeMap.get(lastKey);
            if (lastImgInfos == null)
            {
                return null;
            }
            String[] texts = CardDataBuilder.getPlaceTexts(lastKey, lastImgInfos.size());
            if (texts != null && texts.length >= 3)
            {
                // Query type 3 with code 10000 and the place name as key. The card's image list is
                // the filtered, sorted group.
                String indentQuery = CardDataBuilder.buildItemQuery(3, 10000, lastKey);
                CardResult placeCardResult = CardDataBuilder.buildCardResult(true, true, 10000, lastImgInfos.size(), texts[0], texts[1], texts[2],
                        indentQuery, lastImgInfos);
                return placeCardResult;
            }
        }
        return null;
    }

    /**
     * Returns a card with code 10001 for the first story, in the order getAllStories gives, that
     * meets every condition. The story must not be selected and must fall one to eight days after
     * its level time. It must also still have enough matching non-pending images. Returns null
     * when stories or images are missing or none qualifies.
     */
    private CardResult buildStoryResult(ArrayList<ImageInfo> allInfos)
    {
        ArrayList<StoryDbItem> storyItems = StoryDbHelper.getInstance(this).getAllStories();
        if (storyItems != null && storyItems.size() > 0)
        {
            ConcurrentHashMap<String, ImageInfo> imageInfoMap = buildImageMap(allInfos);
            if (imageInfoMap != null && imageInfoMap.size() > 0)
            {
                long takenDate;
                long startTime;
                long now;
                ArrayList<ImageInfo> lastImgInfos;
                for (StoryDbItem storyItem : storyItems)
                {
                    // 已选中的事件直接跳过
                    if (storyItem.selected)
                    {
                        continue;
                    }

                    // level is read as seconds, so now is in seconds too. For example, level
                    // 1,000,000 gives the window 1,086,400 ≤ now < 1,691,200.
                    takenDate = storyItem.level; // 拍摄时间(秒)
                    startTime = takenDate + 86400L; // 开始时间
                    now = System.currentTimeMillis() / 1000l;
                    // 时间范围需要在拍摄后1天至8天内
                    if (now < startTime || now >= startTime + 604800L)
                    {
                        continue;
                    }
                    // Paths from the detail table are looked up in a map keyed by
                    // ImageInfo.getKey(), so an image matches only when its key equals the stored
                    // path. Images removed by loadValidImages never match.
                    ArrayList<String> images = StoryDetailDao.getInstance(this).queryPathsById(storyItem.storyId);
                    if (images == null || images.size() <= 0)
                    {
                        continue;
                    }
                    // Replaces the story item's image list with only the matched, non-pending
                    // images. This is the reverse of the location filter, which keeps only pending
                    // ones.
                    storyItem.images = new ArrayList<>();
                    ImageInfo image;
                    for (String path : images)
                    {
                        image = imageInfoMap.get(path);
                        if (image == null || image.isPending())
                        {
                            continue;
                        }
                        storyItem.images.add(image);
                    }
                    // 判断数据是否满足要求
                    lastImgInfos = storyItem.images;
                    // A story below the festival minimum is skipped, and the loop goes on to the
                    // next story rather than ending.
                    if (lastImgInfos.size() < MinPhotoConfig.getFestivalMinPhotoCount())
                    {
                        continue;
                    }
                    //依据拍摄时间排序
                    Collections.sort(lastImgInfos, new ImageListUtils.ImageTimeComparator());
                    // modifyTime feeds the text lookup, while the query uses the title and
                    // createTime.
                    String[] texts = CardDataBuilder.getFestivalTexts(storyItem.modifyTime, lastImgInfos.size());
                    if (texts != null && texts.length >= 3)
                    {
                        String indentQuery = CardDataBuilder.buildStoryQuery(storyItem.title, storyItem.createTime);
                        CardResult storyCardResult = CardDataBuilder.buildCardResult(true, true, 10001, lastImgInfos.size(), texts[0],
                                texts[1], texts[2], indentQuery, lastImgInfos);
                        return storyCardResult;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Schedules exactly one card for onResult. The callback is copied into cb before submission,
     * so the task answers the caller that asked even if another request replaces the field
     * meanwhile. Nothing is scheduled when the field is null.
     */
    private void dispatchSingleResult(final ArrayList<ImageInfo> images)
    {
        if (callback != null)
        {
            final MmgrCallback cb = callback;
            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable()
            {
                @Override
                public void run()
                {
                    // Priority order: a location card wins outright, then a story card. Backup and
                    // category cards compete only when both are missing.
                    long t1 = System.currentTimeMillis();
                    //查询地点卡片, 如果有则返回
                    CardResult backupLocationResult = buildLocationResult(images);
                    if (backupLocationResult != null)
                    {
                        notifyResultTo(cb, backupLocationResult);
                        return;
                    }
                    //查询事件卡片, 如果有则返回
                    CardResult festivalResult = buildStoryResult(images);
                    if (festivalResult != null)
                    {
                        notifyResultTo(cb, festivalResult);
                        return;
                    }
                    ArrayList<CardResult> resultList = new ArrayList<CardResult>();
                    ArrayList<CardResult> localResults = new ArrayList<CardResult>(2);
                    // showCloud is true only when low-storage cards were built. In that case
                    // localResults holds just those cards, and they join the random pool.
                    boolean showCloud = collectLocalBackupTasks(localResults, images);
                    if (showCloud)
                    {//空间不足时的卡片参与随机选取
                        if (localResults.size() > 0)
                        {
                            resultList.addAll(localResults);
                        }
                    }
                    //封装宝宝/合照/风景信息
                    ArrayList<CardResult> categoryCardResults = buildCategoryResults(images);
                    if (categoryCardResults != null && categoryCardResults.size() > 0)
                    {
                        resultList.addAll(categoryCardResults);
                    }
                    //随机取一结果
                    if (resultList.size() > 0)
                    {
                        // Math.random() returns a value in [0,1), so the product truncates to a
                        // valid index. With three candidates, 0.7 × 3 = 2.1 gives index 2.
                        int index = (int) (Math.random() * resultList.size());
                        if (index >= 0 && index < resultList.size())
                        {
                            notifyResultTo(cb, resultList.get(index));
                            return;
                        }
                    }
                    //否则返回本地未备份卡片
                    if (!showCloud && localResults.size() > 0)
                    {
                        // Reached only with an empty pool. When showCloud is false, localResults
                        // may hold the 90002 card, which serves as a fallback rather than joining
                        // the random pick.
                        notifyResultTo(cb, localResults.get(0));
                        return;
                    }
                    // When nothing qualifies, a card with code -1 and no texts or images is sent,
                    // so the caller still gets a reply.
                    CardResult emptyResult = CardDataBuilder.buildCardResult(true, false, -1, 0, null, null, null, null, null);
                    notifyResultTo(cb, emptyResult);
                    String c = "callMmgrResult time=" + (System.currentTimeMillis() - t1);
                }
            });
        }
    }

    /**
     * Schedules all qualifying cards for one onResults call in a fixed order: location, story,
     * low-storage cards, category cards, and the local unbacked card last. It captures the
     * callback the same way as dispatchSingleResult.
     */
    private void dispatchResultList(final ArrayList<ImageInfo> images)
    {
        if (callback != null)
        {
            final MmgrCallback cb = callback;
            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable()
            {
                @Override
                public void run()
                {
                    ArrayList<CardResult> resultList = new ArrayList<CardResult>();
                    long t1 = System.currentTimeMillis();
                    //查询地点卡片
                    CardResult backupLocationResult = buildLocationResult(images);
                    if (backupLocationResult != null)
                    {
                        resultList.add(backupLocationResult);
                    }
                    //查询事件卡片
                    CardResult festivalResult = buildStoryResult(images);
                    if (festivalResult != null)
                    {
                        resultList.add(festivalResult);
                    }
                    //查询空间备份卡片
                    ArrayList<CardResult> cloudResults = new ArrayList<CardResult>(2);
                    ArrayList<CardResult> localResults = new ArrayList<CardResult>(1);
                    // Unlike the single path, low-storage cards and the 90002 card arrive in
                    // separate lists, so both kinds can appear in the same reply.
                    collectBackupTasks(cloudResults, localResults, images);
                    if (cloudResults.size() > 0)
                    {
                        resultList.addAll(cloudResults);
                    }
                    //查询宝宝/合照/风景卡片
                    ArrayList<CardResult> categoryCardResults = buildCategoryResults(images);
                    if (categoryCardResults != null && categoryCardResults.size() > 0)
                    {
                        resultList.addAll(categoryCardResults);
                    }
                    //本地未备份卡片放在最后
                    if (localResults.size() > 0)
                    {
                        resultList.addAll(localResults);
                    }
                    //没有数据返回空数据
                    if (resultList.size() <= 0)
                    {
                        // An empty result is replaced by one placeholder card with code -1, so
                        // onResults always receives a non-empty list from this path.
                        CardResult emptyResult = CardDataBuilder.buildCardResult(true, false, -1, 0, null, null, null, null, null);
                        resultList.add(emptyResult);
                    }

                    notifyResultsTo(cb, resultList);
                    String c = "callMmgrResult time=" + (System.currentTimeMillis() - t1);
                }
            });

        }
    }

    /**
     * Loads every coordinate record keyed by uniqueId. When two records share an id, the later one
     * in query order wins. Returns an empty map, never null, when there are no records, and clears
     * the query list after copying.
     */
    private HashMap<String, AddressInfo> loadRecordMap()
    {
        HashMap<String, AddressInfo> map = new HashMap<String, AddressInfo>();
        ArrayList<AddressInfo> infos = CoordsDao.getInstance(MmgrAccessService.this).queryAll();
        if (infos != null && infos.size() > 0)
        {
            for (AddressInfo info : infos)
            {
                map.put(info.uniqueId, info);
            }
            infos.clear();
        }
        return map;
    }

    /**
     * Indexes images by getKey() for the path lookups in buildStoryResult. Null images and null
     * keys are skipped, and a repeated key keeps the last image. Null or empty input returns null,
     * and the input is copied before iterating.
     */
    private ConcurrentHashMap<String, ImageInfo> buildImageMap(ArrayList<ImageInfo> temp)
    {
        if (null != temp && temp.size() > 0)
        {
            ArrayList<ImageInfo> allImageInfos = new ArrayList<ImageInfo>(temp);
            ConcurrentHashMap<String, ImageInfo> map = new ConcurrentHashMap<String, ImageInfo>();
            for (ImageInfo info : allImageInfos)
            {
                if (info == null || info.getKey() == null)
                {
                    continue;
                }
                map.put(info.getKey(), info);
            }
            return map;
        }
        return null;
    }

    // 取地点的显示名称
    private String resolveLocationName(AddressInfo info)
    {
        // For records whose country equals the my_country resource, only the city is used, and an
        // empty city gives null even if a province is set. For other countries, the first
        // non-empty of country, province and city is returned, so any record with a country name
        // resolves to that name.
        String country = info.country;
        // Calling equals on the resource string tolerates a null country, which then takes the
        // foreign branch and falls through to province or city.
        if (getString(R.string.my_country).equals(country))
        {
            String temp = info.city;
            if (!TextUtils.isEmpty(temp))
            {
                return temp;
            }
        }
        else
        {
            String province = info.province;
            String city = info.city;
            if (!TextUtils.isEmpty(country))
            {
                return country;
            }
            if (!TextUtils.isEmpty(province))
            {
                return province;
            }
            if (!TextUtils.isEmpty(city))
            {
                return city;
            }
        }
        return null;
    }

    /**
     * Compares two place names after dropping one trailing city-level suffix from each. With
     * suffix X, "AbX" and "Ab" compare equal. Null or empty names never match. The suffix test
     * looks at a one-character substring, so it can only match when the resource is exactly one
     * character long.
     */
    public final boolean isSameCityName(String source, String target)
    {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target))
        {
            return false;
        }
        String level = UIUtil.getStringRes(R.string.city_level);
        // sourceLength is taken before any stripping, so the second check below sees the original
        // length.
        int sourceLength = source.length();
        if (sourceLength > 1)
        {
            // 去掉城市级别后缀
            String temp = source.substring(source.length() - 1);
            if (temp.equals(level))
            {
                source = source.substring(0, source.length() - 1);
            }
        }

        // 目标名称是否去后缀同样取决于源名称的长度
        if (sourceLength > 1)
        {
            // 去掉城市级别后缀
            String temp = target.substring(target.length() - 1);
            if (temp.equals(level))
            {
                target = target.substring(0, target.length() - 1);
            }
        }
        return source.equals(target);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed; the start
        // intent itself is ignored.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every bind gets the same stub, and access checks run per transaction in onTransact
        // rather than here.
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Counts each creation of the service, separately from the per-request counter.
        ReportFacade.addItem(81362);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 按地点名称对图片分组, 跳过没有地点信息的图片
     */
    public HashMap<String, ArrayList<ImageInfo>> groupImagesByLocation(ArrayList sourceImgs)
    {
        // Null or empty input returns null, while input with no coordinate records returns an
        // empty map; buildLocationResult handles both.
        if (sourceImgs == null || sourceImgs.size() == 0)
        {
            return null;
        }
        ArrayList<ImageInfo> tempSources = new ArrayList<ImageInfo>(sourceImgs);
        HashMap<String, AddressInfo> map = loadRecordMap();
        HashMap<String, ArrayList<ImageInfo>> addInfoMap = new HashMap<String, ArrayList<ImageInfo>>();
        if (tempSources.size() > 0 && map != null && map.size() > 0)
        {
            ImageInfo imageInfo;
            String key;
            AddressInfo addrInfo;
            String addrKey;
            ArrayList<ImageInfo> tempInfos;
            for (Iterator<ImageInfo> it = tempSources.iterator(); it.hasNext(); )
            {
                imageInfo = it.next();
                key = imageInfo.getKey();
                // Images without a coordinate record under their getKey() are skipped, as are
                // records whose name resolves to null or empty.
                if (!map.containsKey(key))
                {
                    continue;
                }
                addrInfo = map.get(key);
                addrKey = resolveLocationName(addrInfo);
                if (TextUtils.isEmpty(addrKey))
                {
                    continue;
                }
                // Groups are keyed by the resolved display name, so different records that resolve
                // to the same country or city share one list.
                tempInfos = addInfoMap.get(addrKey);
                if (tempInfos != null)
                {
                    tempInfos.add(imageInfo);
                    continue;
                }
                tempInfos = new ArrayList<ImageInfo>();
                tempInfos.add(imageInfo);
                addInfoMap.put(addrKey, tempInfos);
            }
            // Clears only the copied source list and the record map. The grouped lists in
            // addInfoMap survive and are later edited in place by buildLocationResult.
            tempSources.clear();
            map.clear();
        }
        return addInfoMap;

    }

}
