/*
 * Adds display text, a typed payload, a style and a click handler to a task identity. onConfirm
 * and onCancel handle the two user responses: both forward to the handler set through
 * setActionListener and add a report item. onConfirm also marks the task as clicked and posts a
 * TaskEntry on the default EventBus. equals and hashCode are inherited, so only id, name and model
 * id decide equality.
 */
package com.tencent.gallerymanager.promo.model;

import android.app.Activity;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.recommend.task.TaskClickListener;
import com.tencent.gallerymanager.recommend.model.TaskEntry;

import org.greenrobot.eventbus.EventBus;

/**
 * =====================================================================================
 * <p>
 * Description 任务结果数据类
 * <p>
 * =====================================================================================
 */
public class TaskResult<T> extends TaskInfo {


    public String retTitle; // 标题
    public String retSubTitle; // 描述：副标题


    public boolean hasRadDot; // 是否显示小红点
    public T data;
    public TaskStyle style; // 任务样式


    /**
     * Once set by onConfirm it is never cleared, and TaskSelector skips tasks that report it.
     */
    private boolean clicked = false; // 是否已点击过

    private int position;
    private double ratio;

    private TaskClickListener actionListener;


    /* --------------- 构造方法 ---------------*/


    public TaskResult(TaskInfo taskInfo) {
        // Copies only the three identity fields; titles, payload, style and listener start unset.
        super(taskInfo.taskId, taskInfo.taskName, taskInfo.modelId);
    }


    /* --------------- 使用方法 ---------------*/


    public void onConfirm(Activity activity, Object listener) {
        // Set before the event is posted, so subscribers already see isClicked as true.
        clicked = true;
        EventBus.getDefault().post(new TaskEntry(200, this));
        // Without a listener only this step is skipped; the event and the report still happen.
        if (actionListener != null) {
            actionListener.onTaskClick(activity, data, listener);
        }
        ReportFacade.addItem(85122);
    }


    public void onCancel(Activity activity, Object listener) {
        if (actionListener != null) {
            // Cancel calls onTaskShow rather than onTaskClick, and passes no payload.
            actionListener.onTaskShow(activity, listener);
        }
        ReportFacade.addItem(85121);
    }


    public double getRatio() {
        return ratio;
    }


    public int getPosition() {
        return position;
    }


    public boolean isClicked() {
        return clicked;
    }


    public void setActionListener(TaskClickListener listener) {
        actionListener = listener;
    }


    public void setRatio(double ratio) {
        this.ratio = ratio;
    }


    public void setPosition(int position) {
        this.position = position;
    }


    @Override
    public String toString() {
        // style may still be unset here; a null style is printed as "null".
        return "TaskRet{" +
                "retTitle='" + retTitle + '\'' +
                ", retSubTitle='" + retSubTitle + '\'' +
                ", hasRadDot=" + hasRadDot +
                ", taskStyle=" + style +
                '}' + "\n" + super.toString();
    }
}
