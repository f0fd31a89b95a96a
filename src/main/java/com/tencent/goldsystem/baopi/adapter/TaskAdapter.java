/*
 * Feeds a RecyclerView with tasks, using a download-style holder for task id 100007 and a crystal
 * task holder for all others. setTasks sorts the list before storing it, getItemViewType picks the
 * holder type, and onBindViewHolder casts to the holder that type produced. The most recently
 * created download holder is kept so pause and resume can reach its countdown.
 */
package com.tencent.goldsystem.baopi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.gold.model.TaskInfo;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.goldsystem.baopi.holder.CrystalTaskViewHolder;
import com.tencent.goldsystem.baopi.holder.DownloadTaskViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TaskInfo> tasks;
    private ViewClickCallback listener;

    private DownloadTaskViewHolder taskViewHolderHolder;

    public TaskAdapter(ViewClickCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (tasks != null) {
            return tasks.size();
        }
        return 0;
    }


    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (tasks != null) {
            // Type 1 marks task 100007; onBindViewHolder checks the same id, so its cast matches
            // the holder created for this type.
            if (tasks.get(position).getTaskId() == 100007) {
                type = 1;
            }
        }
        return type;
    }

    public ArrayList<TaskInfo> getTasks() {
        return tasks;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (GalleryActionUtils.isValidIndex(position, tasks)) {
            if (tasks.get(position).getTaskId() == 100007) {
                ((DownloadTaskViewHolder) holder).bindCrystalTask(tasks.get(position));
            } else {
                ((CrystalTaskViewHolder) holder).bindCrystalTask(tasks.get(position));
            }
        }
    }

    @Override
    public CrystalTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        View inflate = from.inflate(R.layout.holder_point_task_item, parent, false);
        if (viewType == 1) {
            // Both types inflate the same layout; returning the download holder as a
            // CrystalTaskViewHolder compiles because it is a subtype. Only the latest such holder
            // is kept in the field.
            taskViewHolderHolder = new DownloadTaskViewHolder(inflate, listener);
            return taskViewHolderHolder;
        }
        return new CrystalTaskViewHolder(inflate, listener);
    }

    public TaskInfo getTask(int index) {
        if (GalleryActionUtils.isValidIndex(index, tasks)) {
            return tasks.get(index);
        }
        return null;
    }


    public void pauseCountdowns() {
        // With no download holder created yet, pausing and resuming do nothing.
        if (taskViewHolderHolder != null) {
            taskViewHolderHolder.pauseDownload();
        }
    }


    public void resumeCountdowns() {
        if (taskViewHolderHolder != null) {
            taskViewHolderHolder.resumeDownload();
        }
    }

    public void setTasks(ArrayList<TaskInfo> list) {
        if (list != null) {
            // The list is sorted in place, so the caller's list is reordered. Collections.sort is
            // stable, so after the second sort tasks are ordered by kind ascending, and tasks of
            // equal kind keep the limit-ascending order from the first: limits 9 and 5 of kind 2
            // end up 5, 9, after any kind-1 task.
            Collections.sort(list, new DateComparator());
            Collections.sort(list, new ProgressComparator());
        }

        this.tasks = list;
    }



    public static class DateComparator implements Comparator<TaskInfo>, Serializable {
        @Override
        public int compare(TaskInfo a, TaskInfo b) {
            // Orders by getLimit ascending: a of 5 and b of 9 give sub 4, so -1 puts a first.
            long sub = b.getLimit() - a.getLimit();
            if (sub > 0L) {
                return -1;
            } else {
                return sub < 0L ? 1 : 0;
            }
        }
    }

    public static class ProgressComparator implements Comparator<TaskInfo>, Serializable {
        @Override
        public int compare(TaskInfo a, TaskInfo b) {
            long sub = b.getKind() - a.getKind();
            if (sub > 0L) {
                return -1;
            } else {
                return sub < 0L ? 1 : 0;
            }
        }
    }
}
