package com.tencent.gallerymanager.galrodor.manager;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;

import java.util.List;

/**
 * Desc: 中央cmd面向商业的管理接口
 */
public interface GalroDorManager {

    /**
     * 启动cloudcmd接收
     */
    void start();


    /**
     * 刷新需要监听的cmdId
     *
     * @param cmdIds 需要监听的cmdid集合
     */
    void refreshCmdIds(List<Integer> cmdIds);


    /**
     * 注册业务
     *
     * @param cmdId    业务接收的事件id
     * @param listener 业务的监听器
     */
    void registerBusiness(int cmdId, BusinessEventListener listener);


    /**
     * 停止cloudcmd接收
     */
    void stop();
}
