/*
 * Bound service whose binder lets other processes read and write privacy settings: the file-safe
 * and secure-space passwords, the bound QQ, the unified password type and the private-space
 * entrance switch. Password-type values go through the DataRange store taken from DaoFactory in
 * onCreate, while the entrance switch lives in PrefStore. Android runs onCreate before onBind, so
 * the store is set before any binder call arrives. String getters hand back an empty string in
 * place of null, and setting the entrance switch also reloads album data and reports the new
 * state.
 */
package com.tencent.gallerymanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.gallerymanager.dao.DaoFactory;
import com.tencent.gallerymanager.dao.DataRange;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.gallery.data.album.AlbumDataManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.tmsecure.log.DebugLog;
import com.tencent.tmsecurelite.commom.RemoteCallback;
import com.tencent.tmsecurelite.privacy.PrivacyServiceStub;

public class PhotoGalleryService extends Service {

    /**
     * Built on the first bind, then the same instance is returned to every client.
     */
    private PasswordServiceBinder binder;
    private DataRange passwordStore;

    /**
     * Incoming calls from other processes run on binder threads, not on the service's main thread.
     */
    class PasswordServiceBinder extends PrivacyServiceStub {

        @Override
        public void queryFileSafePassword(RemoteCallback cb) throws RemoteException {

        }

        @Override
        public void queryPrivacySafeQQ(RemoteCallback cb) throws RemoteException {

        }

        @Override
        public void queryPrivacyUnifiedPasswordType(RemoteCallback cb) throws RemoteException {

        }

        @Override
        public void querySecureSpacePassword(RemoteCallback cb) throws RemoteException {

        }

        @Override
        public void queryPrivacyEntranceStatus(RemoteCallback cb) throws RemoteException {

        }

        @Override
        public void queryServiceVersion(RemoteCallback cb) throws RemoteException {

        }

        @Override
        public void setFileSafePassword(String s) throws RemoteException {
            DebugLog.d("PhotoGalleryService", "setFileSafePassword");
            // The value is passed to the store as given, with no check here.
            passwordStore.setFileSafePassword(s);
        }

        @Override
        public void setPrivacySafeQQ(String qq) throws RemoteException {
            DebugLog.d("PhotoGalleryService", "setPrivacySafeQQ--->" + qq);
            passwordStore.setPrivacySafeQQ(qq);

        }

        @Override
        public void setSecureSpacePassword(String password) throws RemoteException {
            DebugLog.d("PhotoGalleryService", "setSecureSpacePassWord");
            passwordStore.setSecureSpacePassword(password);
        }

        @Override
        public void notifyFileSafePassword(String password) throws RemoteException {

        }

        @Override
        public void notifyEntranceStatus(boolean status) throws RemoteException {

        }

        @Override
        public void notifyPrivacySafeQQ(String password) throws RemoteException {

        }

        @Override
        public void setPrivacyUnifiedPasswordType(int type) throws RemoteException {
            DebugLog.d("PhotoGalleryService", "setPrivacyUnifiedPasswordType--->" + type);
            passwordStore.setPrivacyUnifiedPasswordType(type);
        }

        @Override
        public void notifyPasswordType(int type) throws RemoteException {

        }

        @Override
        public void notifySecureSpacePassword(String password) throws RemoteException {

        }

        @Override
        public String getFileSafePassword() throws RemoteException {
            String filePassword = passwordStore.getFileSafePassword();
            DebugLog.d("PhotoGalleryService", "getFileSafePassword");
            // Null becomes an empty string so remote callers always get a non-null value, but they
            // then cannot tell an unset password from an empty one.
            if (filePassword == null) {
                filePassword = "";
            }
            return filePassword;
        }

        @Override
        public String getPrivacySafeQQ() throws RemoteException {
            String privacySafeQQ = passwordStore.getPrivacySafeQQ();
            DebugLog.d("PhotoGalleryService", "getPrivacySafeQQ--->" + privacySafeQQ);
            if (privacySafeQQ == null) {
                privacySafeQQ = "";
            }
            return privacySafeQQ;
        }

        @Override
        public int getPrivacyUnifiedPasswordType() throws RemoteException {
            // Returned as stored, with no default applied in this method.
            int privacyUnifiedPasswordType = passwordStore.getPrivacyUnifiedPasswordType();
            DebugLog.d("PhotoGalleryService", "getPrivacyUnifiedPasswordType--->" + privacyUnifiedPasswordType);
            return privacyUnifiedPasswordType;
        }

        @Override
        public String getSecureSpacePassword() throws RemoteException {
            String secureSpacePassword = passwordStore.getSecureSpacePassword();
            DebugLog.d("PhotoGalleryService", "getSecureSpacePassWord");
            if (secureSpacePassword == null) {
                secureSpacePassword = "";
            }
            return secureSpacePassword;
        }

        @Override
        public boolean getPrivacyEntranceStatus() throws RemoteException {
            DebugLog.d("PhotoGalleryService", "getPrivacyEntranceStatus");
            // Defaults to true, so the entrance counts as shown until the key is first written.
            return PrefStore.getInstance().getBoolean("open_albumset_privatespace_entrance", true);
        }

        @Override
        public int getServiceVersion() throws RemoteException {
            // Always reports version 0.
            return 0;
        }

        @Override
        public void setPrivacyEntranceStatus(boolean show) throws RemoteException {

            DebugLog.d("PhotoGalleryService", "setPrivacyEntranceStatus -> " + show);
            // Written before the reload below so the album data is rebuilt from the new value.
            PrefStore.getInstance().putBoolean("open_albumset_privatespace_entrance", show);
            //引导页还未首次显示时，同步引导页的显示状态
            if (!PrefStore.getInstance().getBoolean("privacy_guide_show_first_time", false)) {
                PrefStore.getInstance().putBoolean("privacy_guide_show", show);
            }
            // Reloads album data so the album set picks up the entrance change.
            AlbumDataManager.getInstance(getApplicationContext()).reload();
            if (show) {
                // Event 80032 gets 1 when the entrance is shown and 0 when it is hidden.
                ReportFacade.addIntValue(80032, 1);
            } else {
                ReportFacade.addIntValue(80032, 0);
            }


        }
    }

    @Override
    public void onCreate() {

        DebugLog.d("PhotoGalleryService", "onCreate onCreate onCreate");
        super.onCreate();
        // Fetched once per service instance, and every password call on the binder depends on it.
        passwordStore = DaoFactory.getDataRange();
    }

    @Override
    public IBinder onBind(Intent intent) {

        DebugLog.d("PhotoGalleryService", "onBind onBind onBind");
        if (binder == null) {
            binder = new PasswordServiceBinder();
        }
        return binder;
    }
}
