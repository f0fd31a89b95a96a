// Stand-in for the phone-manager companion app's lite SDK's privacy service contract (tmsecurelite.privacy): the calls that companion app makes to the gallery about its privacy passwords.
package com.tencent.tmsecurelite.privacy;

import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.tmsecurelite.commom.RemoteCallback;

/**
 * query* answer through the callback, get* answer at once, set* store a value and notify* tell
 * the gallery of a value changed on the other side.
 */
public interface IPrivacyService extends IInterface {
    String DESCRIPTOR = "com.tencent.tmsecurelite.privacy.IPrivacyService";

    void queryFileSafePassword(RemoteCallback cb) throws RemoteException;
    void queryPrivacySafeQQ(RemoteCallback cb) throws RemoteException;
    void queryPrivacyUnifiedPasswordType(RemoteCallback cb) throws RemoteException;
    void querySecureSpacePassword(RemoteCallback cb) throws RemoteException;
    void queryPrivacyEntranceStatus(RemoteCallback cb) throws RemoteException;
    void queryServiceVersion(RemoteCallback cb) throws RemoteException;
    void setFileSafePassword(String value) throws RemoteException;
    void setPrivacySafeQQ(String value) throws RemoteException;
    void setSecureSpacePassword(String value) throws RemoteException;
    void notifyFileSafePassword(String value) throws RemoteException;
    void notifyEntranceStatus(boolean value) throws RemoteException;
    void notifyPrivacySafeQQ(String value) throws RemoteException;
    void setPrivacyUnifiedPasswordType(int value) throws RemoteException;
    void notifyPasswordType(int value) throws RemoteException;
    void notifySecureSpacePassword(String value) throws RemoteException;
    String getFileSafePassword() throws RemoteException;
    String getPrivacySafeQQ() throws RemoteException;
    int getPrivacyUnifiedPasswordType() throws RemoteException;
    String getSecureSpacePassword() throws RemoteException;
    boolean getPrivacyEntranceStatus() throws RemoteException;
    int getServiceVersion() throws RemoteException;
    void setPrivacyEntranceStatus(boolean value) throws RemoteException;
}
