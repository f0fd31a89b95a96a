/*
 * Abstract unit of work; subclasses put their action in execute.
 */
package com.tencent.gallerymanager.cloud.base;

public abstract class BaseTask<BEAN> {
    /**
     * 将要执行的任务内容
     */
    public abstract void execute();
}
