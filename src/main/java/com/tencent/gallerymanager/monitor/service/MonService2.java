package com.tencent.gallerymanager.monitor.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;

import java.util.List;

/**
 * The binder interface of {@link MonService} (the album-lock monitor): the locked apps and the
 * lock-screen wallpapers it keeps. {@link MonServiceStub} is the service side; asInterface gives
 * the bound client the local object, or a proxy that marshals each call when the service runs in
 * another process.
 */
public interface MonService2 extends IInterface {
    List<AppInfo> getAppInfos() throws RemoteException;

    void saveAppInfo(AppInfo appInfo) throws RemoteException;

    void deleteAppInfo(AppInfo appInfo) throws RemoteException;

    void reset() throws RemoteException;

    List<WallpaperDBItem> getWallpapers() throws RemoteException;

    void deleteWallpapersBefore(long time) throws RemoteException;

    void updateAppInfo(AppInfo appInfo) throws RemoteException;

    void deleteByPackage(String packageName) throws RemoteException;

    void updateWallpaper(WallpaperDBItem item) throws RemoteException;

    void removeAppInfo(AppInfo appInfo) throws RemoteException;

    WallpaperDBItem getWallpaper(String path) throws RemoteException;

    void clearAppInfos() throws RemoteException;

    void flush() throws RemoteException;

    void release() throws RemoteException;

    void unlockApp(String appData) throws RemoteException;

    void saveWallpaper(WallpaperDBItem wallpaperData) throws RemoteException;

    void saveWallpapers(List<WallpaperDBItem> wallpaperDatas) throws RemoteException;

    void addAppInfo(AppInfo appInfo) throws RemoteException;

    abstract class MonServiceStub extends Binder implements MonService2 {
        private static final String DESCRIPTOR = "com.tencent.gallerymanager.monitor.service.MonService2";

        public MonServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MonService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MonService2) {
                return (MonService2) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static void writeItem(Parcel parcel, Parcelable item) {
            if (item == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                item.writeToParcel(parcel, 0);
            }
        }

        static <T> T readItem(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 17) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    List<AppInfo> result = getAppInfos();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 1: {
                    saveAppInfo(readItem(data, AppInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    deleteAppInfo(readItem(data, AppInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    reset();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    List<WallpaperDBItem> result = getWallpapers();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 5: {
                    deleteWallpapersBefore(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    updateAppInfo(readItem(data, AppInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    deleteByPackage(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    updateWallpaper(readItem(data, WallpaperDBItem.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    removeAppInfo(readItem(data, AppInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    WallpaperDBItem result = getWallpaper(data.readString());
                    reply.writeNoException();
                    writeItem(reply, result);
                    return true;
                }
                case 11: {
                    clearAppInfos();
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    flush();
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    release();
                    reply.writeNoException();
                    return true;
                }
                case 14: {
                    unlockApp(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 15: {
                    saveWallpaper(readItem(data, WallpaperDBItem.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 16: {
                    saveWallpapers(data.createTypedArrayList(WallpaperDBItem.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 17: {
                    addAppInfo(readItem(data, AppInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MonService2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public List<AppInfo> getAppInfos() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(AppInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void saveAppInfo(AppInfo appInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeItem(data, appInfo);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteAppInfo(AppInfo appInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeItem(data, appInfo);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<WallpaperDBItem> getWallpapers() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(WallpaperDBItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteWallpapersBefore(long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(time);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateAppInfo(AppInfo appInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeItem(data, appInfo);
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteByPackage(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateWallpaper(WallpaperDBItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeItem(data, item);
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeAppInfo(AppInfo appInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeItem(data, appInfo);
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public WallpaperDBItem getWallpaper(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                    return readItem(reply, WallpaperDBItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearAppInfos() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unlockApp(String appData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appData);
                    remote.transact(FIRST_CALL_TRANSACTION + 14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void saveWallpaper(WallpaperDBItem wallpaperData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeItem(data, wallpaperData);
                    remote.transact(FIRST_CALL_TRANSACTION + 15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void saveWallpapers(List<WallpaperDBItem> wallpaperDatas) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(wallpaperDatas);
                    remote.transact(FIRST_CALL_TRANSACTION + 16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addAppInfo(AppInfo appInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeItem(data, appInfo);
                    remote.transact(FIRST_CALL_TRANSACTION + 17, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
