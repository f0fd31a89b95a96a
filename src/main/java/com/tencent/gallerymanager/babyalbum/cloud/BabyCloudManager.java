/*
 * A single eagerly created instance wraps changes to baby accounts and hands them to
 * BabyAccountSync along with a numeric type code. The update methods differ only in that code.
 * updateFeatureList and updateShaList first overwrite the account's shas, and both return early on
 * a null account.
 */
package com.tencent.gallerymanager.babyalbum.cloud;

import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;

import java.util.ArrayList;

public class BabyCloudManager {
    private static final BabyCloudManager instance = new BabyCloudManager();

    public static BabyCloudManager getInstance() {
        return instance;
    }

    private BabyCloudManager() {

    }

    public void uploadAccount(BabyAccount account, ArrayList<BabyFaceDbItem> resultList, ResultCallback callback) {
        // With no face results the method returns without contacting BabyAccountSync, and the
        // callback is never invoked.
        if (resultList == null || resultList.isEmpty()) return;
        BabyCloudAccount babyCloudAccount = new BabyCloudAccount(account, resultList);
        BabyAccountSync.getInstance().createAlbum(babyCloudAccount, callback);
    }

    public void createSharedAlbum(BabyCloudAccount account, final ResultCallback<String> callback) {
        BabyAccountSync.getInstance().modifyAccount(account, callback);
    }

    public void updateFeatureList(BabyCloudAccount babyCloudAccount, ArrayList<String> shas) {
        if (babyCloudAccount == null) {
            return;
        }
        // The given list replaces the account's shas before the upload with type 7; updateShaList
        // does the same with type 9.
        babyCloudAccount.shas = shas;
        BabyAccountSync.getInstance().uploadAccount(babyCloudAccount, 7);
    }

    public void updateBirthday(BabyCloudAccount babyCloudAccount, final ResultCallback<BabyCloudAccount> callback) {
        // 5 is the value BabyCloudAlbumNetwork.updateBabyInfo treats as the birthday case, and the
        // 4, 3 and 2 below match its gender, name and portrait cases.
        BabyAccountSync.getInstance().uploadAccountWithCallback(babyCloudAccount, 5, callback);
    }

    public void updateSex(BabyCloudAccount babyCloudAccount, final ResultCallback<BabyCloudAccount> callback) {
        BabyAccountSync.getInstance().uploadAccountWithCallback(babyCloudAccount, 4, callback);
    }

    public void updateName(BabyCloudAccount babyCloudAccount, final ResultCallback<BabyCloudAccount> callback) {
        BabyAccountSync.getInstance().uploadAccountWithCallback(babyCloudAccount, 3, callback);
    }

    public void updatePortrait(BabyCloudAccount babyCloudAccount, final ResultCallback<BabyCloudAccount> callback) {
        BabyAccountSync.getInstance().uploadAccountWithCallback(babyCloudAccount, 2, callback);
    }

    public void updateShaList(BabyCloudAccount babyCloudAccount, ArrayList<String> shaList) {
        if (babyCloudAccount == null) {
            return;
        }
        babyCloudAccount.shas = shaList;
        BabyAccountSync.getInstance().uploadAccount(babyCloudAccount, 9);
    }

    public void clearAll() {
        BabyAccountSync.getInstance().syncAndNotify();
    }
}
