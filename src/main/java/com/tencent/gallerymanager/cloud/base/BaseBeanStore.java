/*
 * Defines the storage contract for one bean type: subclasses prepare storage in init, then count,
 * look up by id and save in bulk, and free it in release.
 */
package com.tencent.gallerymanager.cloud.base;

import java.util.ArrayList;

public abstract class BaseBeanStore<BEAN, WRAPPER, SHELL> {

    /**
     * 初始化数据库
     */
    public abstract void init();

    /**
     * 查询结果数量
     */
    public abstract int count();

    /**
     * 根据id查询实例
     *
     * @param id
     */
    public abstract BEAN findById(long id);

    /**
     * 保存多条数据
     *
     * @param beans
     */
    public abstract void saveAll(ArrayList<BEAN> beans);

    /**
     * 释放数据库
     */
    public abstract void release();
}
