/*
 * Scores and orders recommended TaskResult entries. rankTasks reads a score mode from PrefStore
 * and gives each task a ratio through ScoreCalculator: mode 0 is random, 1 uses count history, 2
 * is zero. It sorts by position ascending, then ratio descending, logs the order and returns the
 * same list, which it sorts in place. It also stores the list size under a pref key.
 */
package com.tencent.gallerymanager.recommend.sort;

import com.tencent.gallerymanager.promo.model.TaskResult;
import com.tencent.gallerymanager.recommend.sort.score.ScoreCalculator;
import com.tencent.gallerymanager.prefs.PrefStore;

import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecommendSorter {

    private static volatile RecommendSorter mInstance;

    private RecommendSorter() {
    }

    /**
     * Creates the instance lazily with double-checked locking. The field is volatile, so another
     * thread never sees a partly built instance.
     */
    public static RecommendSorter getInstance() {
        if (mInstance == null) {
            synchronized (RecommendSorter.class) {
                if (mInstance == null) {
                    mInstance = new RecommendSorter();
                }
            }
        }
        return mInstance;
    }

    /**
     * Lower positions come first; within an equal position, the higher ratio comes first. Entries
     * with equal position and ratio compare as 0, and Collections.sort is stable, so they keep
     * their incoming order. Example: (pos 0, 0.2), (pos 1, 0.9), (pos 0, 0.7) becomes (0, 0.7),
     * (0, 0.2), (1, 0.9). Exceptions, including one from a null list, are printed and not
     * rethrown.
     */
    private void sortByScore(List<TaskResult> taskList) {

        try {
            Collections.sort(taskList, new Comparator<TaskResult>() {
                @Override
                public int compare(TaskResult o1, TaskResult o2) {

                    if (o1.getPosition() == o2.getPosition()) {
                        if (o1.getRatio() > o2.getRatio()) {
                            return -1;
                        }
                        if (o1.getRatio() < o2.getRatio()) {
                            return 1;
                        }
                    } else {
                        if (o1.getPosition() > o2.getPosition()) {
                            return 1;
                        }
                        if (o1.getPosition() < o2.getPosition()) {
                            return -1;
                        }
                    }
                    return 0;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<TaskResult> rankTasks(List<TaskResult> tasks) {
        // The score mode defaults to 1. Any value other than 0, 1 or 2 leaves every ratio
        // unchanged.
        int scoreType = PrefStore.getInstance().getInt("A_AI_T_T", 1);

        // Scoring and the size record happen only for two or more tasks. Null, empty or
        // single-entry lists are only sorted and logged.
        if (tasks != null && tasks.size() > 1) {
            int oldSize = PrefStore.getInstance().getInt("gallery_push_base_baby_album_last_push_time", 0);
            int newSize = tasks.size();

            // The list size is stored under this key on every call that has two or more tasks.
            PrefStore.getInstance().putInt("gallery_push_base_baby_album_last_push_time", newSize);

            if (newSize > oldSize) {
                PrefStore.getInstance().putInt("gallery_push_base_baby_album_last_push_time", newSize);
            }

            // Each ratio is replaced by a value from [0, 1), by calculateScore from the task's
            // modelId and taskId, or by 0 so that positions alone decide the order.
            for (TaskResult task : tasks) {
                if (scoreType == 0) {
                    task.setRatio(ScoreCalculator.getInstance().randomScore(task.taskId));
                } else if (scoreType == 1) {
                    task.setRatio(ScoreCalculator.getInstance().calculateScore(task.modelId, task.taskId));
                } else if (scoreType == 2) {
                    task.setRatio(0);
                }
            }
        }

        // Runs for any input, including a null list, whose failure sortByScore catches.
        sortByScore(tasks);

        Log.d("AI_Task", "scoreType = " + scoreType);
        // Builds one debug line per task, numbered from 1: index, taskId, ratio and title.
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        int index = 0;
        if (tasks != null) {
            for(TaskResult task : tasks) {
                sb.append((++index) + ", " + task.taskId + ", " + task.getRatio() + ", " + task.retTitle + ";\n");
            }
        }
        Log.d("AI_Task", sb.toString());
        return tasks;
    }
}
