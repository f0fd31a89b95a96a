/*
 * Keeps the device's baby accounts in step with the shared baby albums the server lists.
 * syncAccounts fetches the server list and then works on a background thread. It first folds each
 * local account that matches a cloud one by name, birthday and birthday type into that cloud
 * account. It then rewrites the stored cloud-account table from the server list, re-binds faces,
 * and creates a cloud album for each account the local store still lists. The syncing flag is
 * shared by syncAccounts, syncAndNotify and isSyncing. The upload steps block their thread on a
 * latch until the network callback answers or the wait times out.
 */
package com.tencent.gallerymanager.babyalbum.cloud;

import BELVELIA.SharedAlbumID;

import android.text.TextUtils;

import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.database.BabyAccountDao;
import com.tencent.gallerymanager.database.BabyAccountNewDao;
import com.tencent.gallerymanager.database.BabyFaceDao;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.babyalbum.data.feed.BabyFaceUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BabyAccountSync {
    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static BabyAccountSync instance;
    private final BabyCloudAlbumNetwork accountApi;
    /**
     * True while a sync run is active. syncAccounts claims it with compareAndSet, and the
     * callbacks or the background task's finally block clear it.
     */
    private AtomicBoolean syncing;

    // A cloud account with the same name and birthday takes over the matching local account
    private void mergeBirthdayMatches(ArrayList<BabyCloudAccount> cloudAccounts, ArrayList<BabyAccount> localAccounts) {
        // For each cloud account, scans the local accounts and stops at the first match, so at
        // most one local account is merged into each cloud account. If either list is null or
        // empty, nothing happens.
        ArrayList<BabyFaceDbItem> listByBabyId;
        if (cloudAccounts != null && !cloudAccounts.isEmpty() && localAccounts != null && !localAccounts.isEmpty()) {
            // One calendar is reused for both birthdays. Each birthday is loaded with
            // setTimeInMillis before its fields are read, so no value carries over, and the fields
            // use the device's default time zone.
            GregorianCalendar calendar = new GregorianCalendar();
            for (BabyCloudAccount cloudAccount : cloudAccounts) {
                Iterator<BabyAccount> iterator = localAccounts.iterator();
                while (iterator.hasNext()) {
                    BabyAccount localAccount = iterator.next();
                    // Only year, month and day take part in the match, so births stored at 08:00
                    // and at 21:30 on the same day compare equal.
                    calendar.setTimeInMillis(cloudAccount.babyBirthday);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    int cloudYear = calendar.get(Calendar.YEAR);
                    int cloudMonth = calendar.get(Calendar.MONTH);
                    int cloudDay = calendar.get(Calendar.DAY_OF_MONTH);
                    StringBuilder birthdayLog = new StringBuilder().append("cloudBirthDay=");
                    calendar.setTimeInMillis(localAccount.babyBirthday);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    int localYear = calendar.get(Calendar.YEAR);
                    int localMonth = calendar.get(Calendar.MONTH);
                    int localDay = calendar.get(Calendar.DAY_OF_MONTH);
                    birthdayLog.append(cloudDay).append(" localBirthDay=").append(localDay);
                    // Names are compared with equals, so the match is exact and case-sensitive,
                    // and a null cloud babyName would throw here.
                    if (cloudYear == localYear && cloudMonth == localMonth && cloudDay == localDay && cloudAccount.babyBirthdayType == localAccount.babyBirthdayType && cloudAccount.babyName.equals(localAccount.babyName)) {
                        StringBuilder matchLog = new StringBuilder().append("account equals name=").append(localAccount.babyName);
                        // The local baby's faces are fetched before they are unbound and moved to
                        // the cloud album key. They then go to uploadFaceFeatures, which can block
                        // for up to 10 seconds.
                        listByBabyId = BabyFaceDao.getInstance(AppContextHolder.appContext).listByBabyId(localAccount.babyId);
                        boolean unbindBabyAndSetCloud = BabyFaceDao.getInstance(AppContextHolder.appContext).unbindBabyAndSetCloud(localAccount.babyId, cloudAccount.getAlbumKey());
                        uploadFaceFeatures(listByBabyId, cloudAccount);
                        StringBuilder deleteLog = new StringBuilder().append("delete ok = ").append(BabyAccountDao.getInstance(AppContextHolder.appContext).deleteAccount(localAccount.babyId)).append(" update=").append(unbindBabyAndSetCloud);
                        // The cloud account object takes the local baby id in memory. This is the
                        // same object that syncFromCloud later hands to mergeCloudAccounts for
                        // saving.
                        cloudAccount.babyId = localAccount.babyId;
                        int currentBabyId = getCurrentBabyId();
                        // A stored current id of -1 means no local baby is selected. If the merged
                        // baby was the selected one, the selection moves to the album key and the
                        // id is reset to -1.
                        if (currentBabyId != -1 && currentBabyId == localAccount.babyId) {
                            setCurrentAlbumId(cloudAccount.getAlbumKey());
                            setCurrentBabyId(-1);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fast path without a lock. The lock is taken only while the instance is still null, and the
     * second null check stops two threads from each creating one.
     */
    public static BabyAccountSync getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (BabyAccountSync.class) {
            if (instance == null) {
                instance = new BabyAccountSync();
            }
        }
        return instance;
    }

    private BabyAccountSync() {
        this.syncing = new AtomicBoolean(false);
        this.accountApi = new BabyCloudAlbumNetwork();
    }

    public boolean isSyncing() {
        return this.syncing.get();
    }

    public void syncAccounts() {
        // A call made while a run is active returns at once and makes no network request.
        if (this.syncing.compareAndSet(false, true)) {
            this.accountApi.listSharedAlbums(new ResultCallback<ArrayList<BabyCloudAccount>>() {
                @Override
                public void onResult(int ret, final ArrayList<BabyCloudAccount> cloudAccounts, Object extra) {
                    StringBuilder log = new StringBuilder().append("ret=").append(ret);
                    // On 0 a full merge and upload runs. On -5 only the local upload runs. Any
                    // other result posts StatusEvent(19, ret) and clears the flag right away.
                    if (ret == 0) {
                        // The work leaves the callback thread because both upload paths wait on
                        // latches, up to 20 seconds per account and 10 seconds per face update.
                        ThreadPoolManager.getInstance().submitBackground(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Merging comes first so that matched local accounts are
                                    // already deleted when uploadLocalAccounts reads
                                    // getValidAccounts again.
                                    syncFromCloud(cloudAccounts);
                                    uploadLocalAccounts();
                                } finally {
                                    // The finally block clears the flag even if the merge or
                                    // upload throws, so a failed run cannot block later
                                    // syncAccounts calls.
                                    syncing.set(false);
                                }
                            }
                        }, "");
                    } else if (ret == -5) {
                        ThreadPoolManager.getInstance().submitBackground(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    uploadLocalAccounts();
                                } finally {
                                    syncing.set(false);
                                }
                            }
                        }, "");
                    } else {
                        EventBus.getDefault().post(new StatusEvent(19, ret));
                        syncing.set(false);
                    }
                    // When background work is submitted, the flag is cleared only after the
                    // merge and upload finish, so isSyncing() covers the whole sync.
                }
            });
        }
    }

    /**
     * Sets the flag without checking it, then refreshes the stored cloud accounts and face
     * bindings. It neither merges nor uploads local accounts.
     */
    public void syncAndNotify() {
        this.syncing.set(true);
        this.accountApi.listSharedAlbums(new ResultCallback<ArrayList<BabyCloudAccount>>() {
            @Override
            public void onResult(int ret, ArrayList<BabyCloudAccount> cloudAccounts, Object extra) {
                // Unlike syncFromCloud, an empty list with ret 0 still reaches saveCloudAccounts,
                // which then deletes every stored cloud account. The flag is cleared on any
                // result, and the event is posted only on success.
                if (ret == 0 && cloudAccounts != null) {
                    saveCloudAccounts(cloudAccounts);
                    updateAccountFaces();
                    EventBus.getDefault().post(new StatusEvent(19));
                }
                syncing.set(false);
            }
        });
    }

    // Creates a cloud album for each local account, one at a time
    public void uploadLocalAccounts() {
        // Blocks the calling thread for each account in turn. With three accounts and a server
        // that never answers, this takes about 60 seconds.
        ArrayList<BabyAccount> validAccounts = BabyAccountDao.getInstance(AppContextHolder.appContext).getValidAccounts();
        if (validAccounts != null) {
            StringBuilder sizeLog = new StringBuilder().append("upload size=").append(validAccounts.size());
            // The callback sets this flag when it sees -12. It is checked after each wait, and
            // when set it stops the loop and posts StatusEvent(22).
            final AtomicBoolean abort = new AtomicBoolean(false);
            Iterator<BabyAccount> iterator = validAccounts.iterator();
            while (iterator.hasNext()) {
                BabyAccount babyAccount = iterator.next();
                final CountDownLatch latch = new CountDownLatch(1);
                StringBuilder accountLog = new StringBuilder().append("account babyId=").append(babyAccount.babyId).append(" babyName=").append(babyAccount.babyName);
                // The cloud account is built from the local one and carries its babyId, which
                // saveUploadedAccount later uses to delete the local row.
                final BabyCloudAccount babyCloudAccount = new BabyCloudAccount(babyAccount);
                StringBuilder cloudAccountLog = new StringBuilder().append("babyCloudAccount=").append(babyCloudAccount.toString());
                this.accountApi.createBabyAlbum(babyCloudAccount, new ResultCallback<SharedAlbumID>() {
                    @Override
                    public void onResult(int ret, SharedAlbumID sharedAlbumId, Object extra) {
                        StringBuilder resultLog = new StringBuilder().append("ret=").append(ret);
                        if (sharedAlbumId != null) {
                            resultLog = new StringBuilder().append("uin=").append(sharedAlbumId.UIN).append(" albumId=").append(sharedAlbumId.albumId);
                        }
                        if (extra != null && (extra instanceof Integer)) {
                            resultLog = new StringBuilder().append("babyId=").append(((Integer) extra).intValue());
                        }
                        if (babyCloudAccount != null) {
                            resultLog = new StringBuilder().append("babyId=").append(babyCloudAccount.babyId);
                        }
                        // Results 0 and -3 both persist the account. If sharedAlbumId is null,
                        // saveUploadedAccount does nothing.
                        if (ret == 0 || ret == -3) {
                            saveUploadedAccount(babyCloudAccount, sharedAlbumId);
                        } else if (ret == -12) {
                            abort.set(true);
                        }
                        // The latch is counted down on every result, so the wait ends as soon as
                        // any answer arrives.
                        latch.countDown();
                    }
                });
                try {
                    // The await result is ignored, so after a timeout the loop moves on. A
                    // callback that arrives later can still save the account or set the abort
                    // flag.
                    latch.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (abort.get()) {
                    EventBus.getDefault().post(new StatusEvent(22));
                    break;
                }
            }
        }
        // Posted whether the list was null, fully processed or aborted.
        EventBus.getDefault().post(new StatusEvent(19));
    }

    private void syncFromCloud(ArrayList<BabyCloudAccount> cloudAccounts) {
        // A null or empty server list changes nothing here: no merge, no deletions and no saves.
        if (cloudAccounts != null && !cloudAccounts.isEmpty()) {
            StringBuilder cloudLog = new StringBuilder().append("cloud data size =").append(cloudAccounts.size());
            ArrayList<BabyAccount> validAccounts = BabyAccountDao.getInstance(AppContextHolder.appContext).getValidAccounts();
            StringBuilder localLog = new StringBuilder().append("local size=");
            localLog.append(validAccounts == null ? "0" : String.valueOf(validAccounts.size()));
            // The birthday merge needs local accounts. mergeCloudAccounts runs whether or not
            // there are any.
            if (!(validAccounts == null || validAccounts.isEmpty())) {
                mergeBirthdayMatches(cloudAccounts, validAccounts);
            }
            mergeCloudAccounts(cloudAccounts);
        }
    }

    // Uploads the local face features that are not yet similar to any feature of the cloud account
    private void uploadFaceFeatures(ArrayList<BabyFaceDbItem> faceItems, final BabyCloudAccount cloudAccount) {
        // Needs a non-empty face list and a cloud account. Otherwise nothing is sent.
        if (faceItems != null && !faceItems.isEmpty() && cloudAccount != null) {
            ArrayList featureList = new ArrayList();
            ArrayList faceIds = new ArrayList();
            ArrayList otherItems = new ArrayList();
            Iterator<BabyFaceDbItem> iterator = faceItems.iterator();
            while (iterator.hasNext()) {
                BabyFaceDbItem item = iterator.next();
                // Only items for which prepareFeatures returns true add their features, paired
                // with their faceId at the same index.
                if (BabyFaceUtils.prepareFeatures(item)) {
                    featureList.add(item.features);
                    faceIds.add(Integer.valueOf(item.faceId));
                } else {
                    otherItems.add(item);
                }
            }
            // When the account already has features, this list is the account's own list. The
            // success callback appends to it.
            final ArrayList<float[]> cloudFeatures = cloudAccount.features != null ? cloudAccount.features : new ArrayList<float[]>();
            // Every prepared local feature must be dissimilar to all cloud features to count as
            // new. When the cloud account holds no features, all of them are new.
            if (!featureList.isEmpty()) {
                final ArrayList newFeatures = new ArrayList();
                Iterator featureIterator = featureList.iterator();
                while (featureIterator.hasNext()) {
                    // Example: three local features and two cloud features, with local feature two
                    // similar to cloud feature one. Then newFeatures holds local features one and
                    // three, after at most six comparisons.
                    float[] feature = (float[]) featureIterator.next();
                    boolean isNew = true;
                    Iterator cloudIterator = cloudFeatures.iterator();
                    while (cloudIterator.hasNext()) {
                        if (BabyFaceUtils.isSimilarFace(feature, (float[]) cloudIterator.next())) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew) {
                        newFeatures.add(feature);
                    }
                }
                if (!newFeatures.isEmpty()) {
                    StringBuilder sizeLog = new StringBuilder().append("noEquals size=").append(newFeatures.size());
                    // A copy is sent with type 8, holding only the new features. The original
                    // account keeps its list until the server confirms.
                    final BabyCloudAccount copy = cloudAccount.copy();
                    copy.features = newFeatures;
                    final CountDownLatch latch = new CountDownLatch(1);
                    this.accountApi.updateBabyInfo(copy, 8, new ResultCallback<BabyCloudAccount>() {
                        @Override
                        public void onResult(int ret, BabyCloudAccount result, Object extra) {
                            StringBuilder resultLog = new StringBuilder().append("ret=").append(ret).append(" albumId=").append(result);
                            // On success the new features are appended and assigned back, so the
                            // in-memory cloud account also holds them. This runs on the callback
                            // thread.
                            if (ret == 0) {
                                cloudFeatures.addAll(newFeatures);
                                cloudAccount.features = cloudFeatures;
                            }
                            latch.countDown();
                        }
                    });
                    try {
                        // After 10 seconds the method returns. If no success arrived by then, the
                        // in-memory features are unchanged at that point.
                        latch.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Deletes stored cloud accounts missing from the server list and saves the new ones
    private void saveCloudAccounts(ArrayList<BabyCloudAccount> cloudAccounts) {
        // Handles three cases. An empty server list deletes every stored account. An empty store
        // saves every server account. Otherwise the two lists are reconciled by album key.
        ArrayList<BabyCloudAccount> listAlbumAccounts = BabyAccountNewDao.getInstance(AppContextHolder.appContext).listAlbumAccounts();
        if (cloudAccounts == null || cloudAccounts.isEmpty()) {
            if (!(listAlbumAccounts == null || listAlbumAccounts.isEmpty())) {
                Iterator<BabyCloudAccount> iterator = listAlbumAccounts.iterator();
                while (iterator.hasNext()) {
                    StringBuilder deleteLog = new StringBuilder().append("ok=").append(BabyAlbumManager.getInstance().deleteCloudAccount(iterator.next().getAlbumKey()));
                }
            }
        } else if (listAlbumAccounts == null || listAlbumAccounts.isEmpty()) {
            Iterator<BabyCloudAccount> iterator = cloudAccounts.iterator();
            while (iterator.hasNext()) {
                StringBuilder saveLog = new StringBuilder().append("save new data=").append(BabyAccountNewDao.getInstance(AppContextHolder.appContext).save(iterator.next()));
            }
        } else {
            // Collects the albumId of each stored account whose album key is also on the server.
            // Stored accounts with no match are deleted.
            List knownAlbumIds = new ArrayList();
            Iterator<BabyCloudAccount> storedIterator = listAlbumAccounts.iterator();
            while (storedIterator.hasNext()) {
                BabyCloudAccount stored = storedIterator.next();
                boolean found = false;
                Iterator<BabyCloudAccount> cloudIterator = cloudAccounts.iterator();
                while (true) {
                    if (cloudIterator.hasNext()) {
                        // Example: stored keys A and B, server keys A and C. B is deleted, A is
                        // kept as it is, and C is saved.
                        if (stored.getAlbumKey().equals(cloudIterator.next().getAlbumKey())) {
                            knownAlbumIds.add(Integer.valueOf(stored.albumId));
                            found = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!found) {
                    StringBuilder deleteLog = new StringBuilder().append("ok=").append(BabyAlbumManager.getInstance().deleteCloudAccount(stored.getAlbumKey()));
                }
            }
            Iterator<BabyCloudAccount> newIterator = cloudAccounts.iterator();
            while (newIterator.hasNext()) {
                BabyCloudAccount cloudAccount = newIterator.next();
                // New server accounts are picked out by albumId rather than by key. Matched
                // accounts are not saved again, so server changes to an existing album's fields
                // are not written here.
                if (!knownAlbumIds.contains(cloudAccount.albumId)) {
                    StringBuilder saveLog = new StringBuilder().append("save new data=").append(BabyAccountNewDao.getInstance(AppContextHolder.appContext).save(cloudAccount));
                }
            }
        }
    }

    /**
     * Binds faces for each stored cloud account that has a non-empty album key.
     */
    private void updateAccountFaces() {
        ArrayList<BabyCloudAccount> listAlbumAccounts = BabyAccountNewDao.getInstance(AppContextHolder.appContext).listAlbumAccounts();
        if (listAlbumAccounts != null) {
            StringBuilder sizeLog = new StringBuilder().append("cloudAccount size =").append(listAlbumAccounts.size());
            Iterator<BabyCloudAccount> iterator = listAlbumAccounts.iterator();
            while (iterator.hasNext()) {
                BabyCloudAccount cloudAccount = iterator.next();
                if (!TextUtils.isEmpty(cloudAccount.getAlbumKey())) {
                    BabyFaceUtils.bindAccountToFaces(cloudAccount);
                }
            }
        }
    }

    private void saveUploadedAccount(BabyCloudAccount babyCloudAccount, SharedAlbumID sharedAlbumId) {
        // Copies uin and albumId from the server id. The local account is deleted only after the
        // save succeeds, and faces move and the selection switches only after that delete
        // succeeds. bindAccountToFaces runs whenever the save succeeded.
        if (babyCloudAccount != null && sharedAlbumId != null) {
            babyCloudAccount.uin = sharedAlbumId.UIN;
            babyCloudAccount.albumId = sharedAlbumId.albumId;
            boolean save = BabyAccountNewDao.getInstance(AppContextHolder.appContext).save(babyCloudAccount);
            StringBuilder saveLog = new StringBuilder().append("save ok =").append(save);
            if (save) {
                boolean deleteAccount = BabyAccountDao.getInstance(AppContextHolder.appContext).deleteAccount(babyCloudAccount.babyId);
                if (deleteAccount) {
                    BabyFaceDao.getInstance(AppContextHolder.appContext).unbindBabyAndSetCloud(babyCloudAccount.babyId, babyCloudAccount.getAlbumKey());
                    int currentBabyId = getCurrentBabyId();
                    if (currentBabyId != -1 && currentBabyId == babyCloudAccount.babyId) {
                        setCurrentAlbumId(babyCloudAccount.getAlbumKey());
                        setCurrentBabyId(-1);
                    }
                }
                StringBuilder deleteLog = new StringBuilder().append("delete is ok =").append(deleteAccount);
                BabyFaceUtils.bindAccountToFaces(babyCloudAccount);
            }
        }
    }

    /**
     * Saves before binding so that bindAccountToFaces sees the rewritten store.
     */
    public void mergeCloudAccounts(ArrayList<BabyCloudAccount> cloudAccounts) {
        saveCloudAccounts(cloudAccounts);
        updateAccountFaces();
    }

    /**
     * Asks the server only when the user is logged in and the store already holds cloud accounts.
     * It does not touch the syncing flag.
     */
    public void refreshAccountsIfLoggedIn() {
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            ArrayList<BabyCloudAccount> listAlbumAccounts = BabyAccountNewDao.getInstance(AppContextHolder.appContext).listAlbumAccounts();
            if (listAlbumAccounts != null && !listAlbumAccounts.isEmpty()) {
                this.accountApi.listSharedAlbums(new ResultCallback<ArrayList<BabyCloudAccount>>() {
                    @Override
                    public void onResult(int ret, ArrayList<BabyCloudAccount> cloudAccounts, Object extra) {
                        // Stores the list, re-binds faces and posts StatusEvent(19) only when the
                        // request succeeds with a list. Any other result leaves everything
                        // unchanged.
                        if (ret == 0 && cloudAccounts != null) {
                            saveCloudAccounts(cloudAccounts);
                            updateAccountFaces();
                            EventBus.getDefault().post(new StatusEvent(19));
                        }
                    }
                });
            }
        }
    }

    /**
     * Logged-in users are checked against the cloud-account store, and everyone else against the
     * local account store.
     */
    public boolean isAccountExist(String portrait) {
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            return BabyAccountNewDao.getInstance(AppContextHolder.appContext).existsByPortrait(portrait);
        }
        return BabyAccountDao.getInstance(AppContextHolder.appContext).existsPortrait(portrait);
    }

    /**
     * Sends the update and ignores the result apart from building a log string. A null account
     * sends nothing.
     */
    public void uploadAccount(BabyCloudAccount babyCloudAccount, int type) {
        if (babyCloudAccount != null) {
            this.accountApi.updateBabyInfo(babyCloudAccount, type, new ResultCallback<BabyCloudAccount>() {
                @Override
                public void onResult(int ret, BabyCloudAccount result, Object extra) {
                    StringBuilder resultLog = new StringBuilder().append("ret=").append(ret).append(" albumId=").append(result);
                }
            });
        }
    }

    /**
     * Passes the caller's callback straight to the network call. A null account means the callback
     * is never invoked.
     */
    public void uploadAccountWithCallback(BabyCloudAccount babyCloudAccount, int type, ResultCallback<BabyCloudAccount> resultCallback) {
        if (babyCloudAccount != null) {
            this.accountApi.updateBabyInfo(babyCloudAccount, type, resultCallback);
        }
    }

    /**
     * Fills uin and albumId into the same object the caller passed, then relays ret and extra
     * unchanged. A null sharedAlbumId leaves those fields as they were.
     */
    public void createAlbum(final BabyCloudAccount babyCloudAccount, final ResultCallback<BabyCloudAccount> resultCallback) {
        if (babyCloudAccount != null) {
            this.accountApi.createBabyAlbum(babyCloudAccount, new ResultCallback<SharedAlbumID>() {
                @Override
                public void onResult(int ret, SharedAlbumID sharedAlbumId, Object extra) {
                    if (sharedAlbumId != null) {
                        babyCloudAccount.uin = sharedAlbumId.UIN;
                        babyCloudAccount.albumId = sharedAlbumId.albumId;
                    }
                    if (resultCallback != null) {
                        resultCallback.onResult(ret, babyCloudAccount, extra);
                    }
                }
            });
        }
    }

    /**
     * Hands the account to createSharedAlbum and relays its String result. A null account does
     * nothing, and the callback is not called.
     */
    public void modifyAccount(BabyCloudAccount babyCloudAccount, ResultCallback<String> resultCallback) {
        if (babyCloudAccount != null) {
            this.accountApi.createSharedAlbum(babyCloudAccount, resultCallback);
        }
    }

    public void setCurrentBabyId(int babyId) {
        // Stored in preferences. getCurrentBabyId reads -1 when nothing is stored, and the sync
        // code treats -1 as no local baby selected.
        PrefStore.getInstance().putInt(BabyAlbumManager.currentBabyIdKey, babyId);
    }

    public int getCurrentBabyId() {
        return PrefStore.getInstance().getInt(BabyAlbumManager.currentBabyIdKey, -1);
    }

    public void setCurrentAlbumId(String albumKey) {
        // Holds the album key of the selected cloud account. Sync code writes it when the selected
        // local baby becomes a cloud account.
        PrefStore.getInstance().putString(BabyAlbumManager.currentAlbumIdKey, albumKey);
    }
}
