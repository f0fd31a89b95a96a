package com.tencent.gallerymanager.service.smartchoice.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.data.card.status.ProcessStatus;
import com.tencent.gallerymanager.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Storage of the smart-choice cards: each kind's card list in a file of its own, and the process
 * status of every card ever offered (by card key), so a card the user dealt with is not offered
 * again.
 */
public class CardStore {
    private static final String TAG = "CardStore";
    private static final String STATUS_PREFS = "smart_choice_card_status";

    /** The folder of the card files and of the files the scans make. */
    public static File dir(Context context) {
        File dir = new File(context.getFilesDir(), "smart_choice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The cards stored at path; empty when there is no file or it can't be read. */
    public static synchronized ArrayList readCards(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return new ArrayList();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object o = in.readObject();
            if (o instanceof ArrayList) {
                return (ArrayList) o;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "read cards failed " + path + " " + e);
        }
        return new ArrayList();
    }

    /** Replaces the cards stored at path. */
    public static synchronized boolean writeCards(String path, ArrayList cards) {
        File file = new File(path);
        File tmp = new File(path + ".tmp");
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(cards == null ? new ArrayList() : new ArrayList(cards));
        } catch (Exception e) {
            LogUtil.w(TAG, "write cards failed " + path + " " + e);
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
    }

    public static int getStatus(Context context, String key) {
        return prefs(context).getInt(key, ProcessStatus.NOTPROCESSED.getValue());
    }

    public static boolean isProcessed(Context context, String key) {
        return getStatus(context, key) == ProcessStatus.PROCESSED.getValue();
    }

    public static void setStatus(Context context, String key, int status) {
        prefs(context).edit().putInt(key, status).apply();
    }
}
