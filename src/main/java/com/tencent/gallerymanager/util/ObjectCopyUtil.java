package com.tencent.gallerymanager.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies of model objects: a Parcelable is written to a Parcel and read back, a Serializable
 * goes through Java serialization. Returns null for null or when the copy fails.
 */
public class ObjectCopyUtil {

    public static Object deepCopy(Object source) {
        if (source == null) {
            return null;
        }
        if (source instanceof Parcelable) {
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeParcelable((Parcelable) source, 0);
                parcel.setDataPosition(0);
                return parcel.readParcelable(source.getClass().getClassLoader());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                parcel.recycle();
            }
        }
        if (source instanceof Serializable) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(source);
                out.close();
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
                return in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
