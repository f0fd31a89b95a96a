/*
 * Turns the cloud config string list into classify groups and, on an event with result 0, saves
 * them with Java serialization to the private file "classify_group", which
 * ClassifyGroupCache.loadClassifyGroups reads back. fetchData parses the raw strings into a
 * ClassifyGroupResult. onBusinessEvent takes that object, attaches a TaskState filled from the
 * Conch, writes it and reports the command id with value 1 through GalroDorReporter. MODE_PRIVATE
 * replaces the file on each save, so it holds only the latest list.
 */
package com.tencent.gallerymanager.cloud.classify;

import android.content.Context;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.service.classification.obj.SerializableClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.SerializableClassifyRecord;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ClassifyGroupHandler implements BusinessEventListener {

    // 每项格式: 组ID;组名~分类ID;分类名;最小数量&分类ID;分类名;最小数量...
    private void parseGroups(ClassifyGroupResult result, List<String> list) {
        // A null or empty list returns before mClassifyGroupList is set, leaving it null. Example
        // entry "3;People~10;Face;5&11;Pet;2" gives group 3 named People with two records:
        // 10/Face/min 5 and 11/Pet/min 2.
        if (list == null || list.size() <= 0) {
            return;
        }
        ArrayList<SerializableClassifyGroup> groupDataList = new ArrayList<>();
        for (String value : list) {
            if (value == null || value.length() <= 0) {
                continue;
            }
            try {
                String[] items = value.split("~");
                if (items == null || items.length <= 0) {
                    continue;
                }
                String groupId = items[0];
                if (groupId == null || groupId.length() <= 0) {
                    continue;
                }
                SerializableClassifyGroup group = new SerializableClassifyGroup();
                String[] groupIds = groupId.split(";");
                // An id part without a ';', such as "3", still adds a group, but with its id and
                // name left unset.
                if (groupIds == null || groupIds.length <= 1) {
                    groupDataList.add(group);
                    continue;
                }
                group.mGroupId = Integer.parseInt(groupIds[0]);
                group.mGroupName = groupIds[1];
                // "3;People" with no '~' part, or an empty one after it, keeps the group with id
                // and name but no summary list.
                if (items.length <= 1) {
                    groupDataList.add(group);
                    continue;
                }

                String summary = items[1];
                if (summary == null || summary.length() <= 0) {
                    groupDataList.add(group);
                    continue;
                }
                String[] summaries = summary.split("&");
                if (summaries == null || summaries.length <= 0) {
                    groupDataList.add(group);
                    continue;
                }

                group.mSummaryList = new ArrayList<>();
                for (int i = 0; i < summaries.length; i++) {
                    String[] newSummaries = summaries[i].split(";");
                    // Parts with fewer than three ';' fields are skipped, and fields past the
                    // third are ignored, so "10;Face" adds nothing while "10;Face;5;x" adds
                    // 10/Face/5.
                    if (newSummaries == null || newSummaries.length <= 2) {
                        continue;
                    }
                    SerializableClassifyRecord record = new SerializableClassifyRecord();
                    record.mClassifyId = Integer.parseInt(newSummaries[0]);
                    record.mClassifyName = newSummaries[1];
                    record.mMinCount = Integer.parseInt(newSummaries[2]);
                    group.mSummaryList.add(record);
                }
                groupDataList.add(group);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.mClassifyGroupList = groupDataList;
    }


    private void saveGroups(ClassifyGroupResult result) {
        if (result == null) {
            return;
        }
        ObjectOutputStream oo = null;
        FileOutputStream out = null;
        try {
            out = AppContextHolder.context.openFileOutput("classify_group", Context.MODE_PRIVATE);
            oo = new ObjectOutputStream(out);
            oo.writeObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The object stream is closed before the file stream so its buffered bytes are flushed
            // into the file first.
            if (oo != null) {
                try {
                    oo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBusinessEvent(int business, Conch conch, Object object, long handleTime, long uniqueKey) {
        // Only business result 0 with a non-null object is saved; the cast expects the
        // ClassifyGroupResult that fetchData built.
        if (business != 0 || object == null) {
            return;
        }
        ClassifyGroupResult result = (ClassifyGroupResult) object;
        TaskState baseResult = new TaskState();
        ConchConverter.fillModel(baseResult, conch);
        // mBaseResult is transient, so this state stays on the in-memory object and is not written
        // by saveGroups.
        result.mBaseResult = baseResult;
        saveGroups(result);
        GalroDorReporter.reportFailure(conch.cmdId, 1);
    }

    @Override
    public Object fetchData(List<String> list) {
        try {
            ClassifyGroupResult result = new ClassifyGroupResult();
            // A null or empty list still yields a non-null result whose group list is null; only
            // an exception escaping parseGroups gives null.
            parseGroups(result, list);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
