/*
 * Reads back the group list that ClassifyGroupHandler.saveGroups serializes into the private app
 * file "classify_group", giving the stored ClassifyGroupResult's list or null.
 */
package com.tencent.gallerymanager.cloud.classify;

import com.tencent.gallerymanager.service.classification.obj.SerializableClassifyGroup;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class ClassifyGroupCache {

    /**
     * A missing or empty file, a bad stream header, a class mismatch or a stored null object all
     * end in null, since every exception lands in the empty catch.
     */
    public static ArrayList<SerializableClassifyGroup> loadClassifyGroups() {
        FileInputStream in = null;
        ObjectInputStream oi = null;
        try {
            in = AppContextHolder.context.openFileInput("classify_group");
            oi = new ObjectInputStream(in);
            // The cast assumes the file holds a ClassifyGroupResult; any other stored type throws
            // ClassCastException, which is caught and also gives null.
            ClassifyGroupResult result = (ClassifyGroupResult) oi.readObject();
            if (result == null) {
                return null;
            }
            return result.mClassifyGroupList;

        } catch (Exception e) {
        } finally {
            if (oi != null) {
                try {
                    oi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
