/*
 * Base type for recommendation tasks. A subclass must supply readiness, a name and a display
 * style. It may override priority, subtitle, red-dot flag, payload and the show and click
 * callbacks. buildTask copies these into a TaskResult that carries the task itself as its action
 * listener, so UI events on the result reach the subclass. Equality uses taskId and the TaskInfo
 * built in the constructor.
 */
package com.tencent.gallerymanager.recommend.task;

import android.app.Activity;

import com.tencent.gallerymanager.promo.model.TaskInfo;
import com.tencent.gallerymanager.promo.model.TaskResult;
import com.tencent.gallerymanager.promo.model.TaskStyle;

import java.util.Objects;

public abstract class BaseTask<T> implements TaskClickListener<T> {
    /**
     * Built once from the constructor's id, algorithm and model id. It seeds every TaskResult and
     * takes part in equals and hashCode.
     */
    private TaskInfo info;
    public int taskId;

    public BaseTask(int taskId, String algorithm, int modelId) {
        info = new TaskInfo(taskId, algorithm, modelId);
        this.taskId = taskId;
    }

    /**
     * This value becomes the result's position, and RecommendSorter puts lower positions first.
     */
    public int getPriority() {
        return 0;
    }

    public String getExtraText() {
        return "";
    }

    @Override
    public void onTaskShow(Activity activity, Object task) {
    }

    @Override
    public void onTaskClick(Activity activity, T task, Object taskRet) {
    }


    /**
     * The getters are called on every build, so each result reflects the subclass state at that
     * moment. TaskManager calls preprocess and checks isReady before calling this.
     */
    public TaskResult buildTask() {
        TaskResult retTask = new TaskResult(info);

        retTask.setActionListener(this);
        retTask.hasRadDot = isShowFirst();
        retTask.style = getDisplay();
        retTask.retTitle = getName();
        retTask.retSubTitle = getExtraText();
        retTask.data = getPayload();
        retTask.setPosition(getPriority());

        return retTask;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseTask<?> baseTask = (BaseTask<?>) o;
        return taskId == baseTask.taskId && Objects.equals(info, baseTask.info);
    }

    @Override
    public int hashCode() {
        return Objects.hash(taskId, info);
    }

    public void preprocess() {
    }

    public boolean isShowFirst() {
        return false;
    }

    public abstract boolean isReady();

    public abstract String getName();

    public abstract TaskStyle getDisplay();

    public T getPayload() {
        return null;
    }
}
