/*
 * Runs as a WorkManager job that tries a fixed set of gold-reward reminders in priority order and
 * reports the outcome back to WorkManager. The constructor builds the three PushTask instances and
 * sorts them so the lowest getPriority value is tried first. doWork first requires an 18-hour gap
 * since the time stored under JF_PRV_PT, then stops at the first task that returns 0.
 */
package com.tencent.goldsystem.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.goldsystem.work.push.ObtainPushTask;
import com.tencent.goldsystem.work.push.PushTask;
import com.tencent.goldsystem.work.push.ShopPushTask;
import com.tencent.goldsystem.work.push.SignPushTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GoldPushWorker extends Worker {
    private ArrayList<PushTask> tasks;

    public GoldPushWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        if (tasks == null) {
            tasks = new ArrayList<>(3);
            tasks.add(new ObtainPushTask(context));
            tasks.add(new ShopPushTask(context));
            tasks.add(new SignPushTask(context));
            // The resulting order is SignPushTask (0), then ShopPushTask (1), then ObtainPushTask
            // (2).
            Collections.sort(tasks, new PriorityComparator());
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        long lastPushTime = PrefStore.getInstance().getLong("JF_PRV_PT", 0);

        // 18 * 60 * 60 * 1000 = 64,800,000 ms; with no stored time the default 0 makes the gap
        // large enough.
        if (System.currentTimeMillis() - lastPushTime > 18 * 60 * 60 * 1000) {
            for (PushTask pushTask : tasks) {
                int res = pushTask.tryPush();
                if (res == 0) {
                    return PushTask.toWorkResult(res);
                }
            }
        }
        // Reached when the gap is too short or no task returned 0, so WorkManager schedules
        // another attempt.
        return Result.retry();
    }

    public static class PriorityComparator implements Comparator<PushTask>, Serializable {
        @Override
        public int compare(PushTask task1, PushTask task2) {
            // Example: task1 priority 0 and task2 priority 2 give res 2 and result -1, so task1
            // sorts first; equal priorities give 0.
            long res = task2.getPriority() - task1.getPriority();
            int result = 0;
            if (res > 0) {
                result = -1;
            } else if (res < 0) {
                result = 1;
            }
            return result;
        }
    }
}
