package com.tencent.tab.sdk.core.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tab.sdk.core.export.injector.log.ITabLog;
import com.tencent.tab.sdk.core.export.injector.thread.ITabThread;

import java.util.EnumMap;

/**
 * Tab handler of SDK events<p>
 * <p>
 * Tab SDK事件处理器
 *
 * @param <Setting> Type of setting
 * @param <DependInjector> Type of depend injector
 * @param <EventType> Type of event
 */
abstract class TabEventManager<Setting extends TabComponentSetting, DependInjector extends TabDependInjector, EventType extends Enum<EventType>> {

    /**
     * Class of the event type<p>
     * <p>
     * 事件类型的类
     */
    @NonNull
    private final Class<EventType> mEventTypeClass;

    /**
     * Collection map about event notifier
     */
    @NonNull
    private final EnumMap<EventType, ITabEventNotifier> mEventNotifierMap;

    /**
     * Tab component log implementation<p>
     * <p>
     * 日志接口对象
     */
    @Nullable
    private final ITabLog mLogImpl;

    /**
     * Tab component thread implementation<p>
     * <p>
     * 线程接口对象
     */
    @Nullable
    protected final ITabThread mThreadImpl;

    /**
     * Dependent injection object
     */
    @NonNull
    protected final DependInjector mDependInjector;

    /**
     * Tab component setting
     */
    @NonNull
    protected Setting mSetting;

    /**
     * Constructor of TabEventManager<p>
     * <p>
     * 构造器，TabEventManager实例对象
     *
     * @param setting        Tab component setting
     * @param dependInjector Dependent injection object
     */
    protected TabEventManager(@NonNull Setting setting, @NonNull DependInjector dependInjector) {
        // Order matters: the event type class must be set before the EnumMap is built, because an
        // EnumMap needs its key class.
        mSetting = setting;
        mDependInjector = dependInjector;
        mLogImpl = dependInjector.getLogImpl();
        mThreadImpl = dependInjector.getThreadImpl();
        // Called from the base constructor, so an override runs before the subclass's own fields
        // are assigned and must not read them.
        mEventTypeClass = getEventTypeClass();
        mEventNotifierMap = new EnumMap<>(mEventTypeClass);
        // Also runs during base construction, with subclass fields still at their defaults;
        // notifiers must be registered here, since nothing else fills the map.
        initEventNotifierMap(mEventNotifierMap);
    }

    /**
     * Execute the notified task<p>
     * <p>
     * 执行通知的任务
     *
     * @param task Notify the task for the listener
     */
    protected void execNotifyTask(@NonNull Runnable task) {
        // With no thread implementation the task is dropped silently; it is never run inline on
        // the caller's thread.
        if (mThreadImpl == null) {
            return;
        }
        mThreadImpl.execNotifyTask(task);
    }

    /**
     * Get given event notifier by type<p>
     * <p>
     * 获取指定事件类型的通知器
     *
     * @param eventType Event type
     * @return event notifier of the type(null if the type is null or has no notifier)
     */
    @Nullable
    protected ITabEventNotifier getEventNotifier(EventType eventType) {
        // A null type and a type with no registered notifier both yield null, so callers must
        // null-check the result.
        if (eventType == null) {
            return null;
        }
        return mEventNotifierMap.get(eventType);
    }

    /**
     * Print component log content<p>
     * <p>
     * 打印组件日志内容
     *
     * @param content log print of content
     */
    protected void logI(String content) {
        // Logging is a no-op without a log implementation. The setting is read at call time, so
        // lines logged after updateSetting carry the new environment and ids.
        if (mLogImpl == null) {
            return;
        }
        mLogImpl.i(getLogTag(), TabUtils.buildLogContent(mSetting.getEnvironment(), mSetting.getAppId(), mSetting.getSceneId(),
                mSetting.getGuid(), content));
    }

    /**
     * Get Type of EventType<p>
     * <p>
     * 获取事件类型的类型
     *
     * @return the type of EventType
     */
    @NonNull
    protected abstract Class<EventType> getEventTypeClass();

    /**
     * Get log print of tag<p>
     * <p>
     * 获取日志打印所属的标志
     *
     * @return log print of tag(can't be null)
     */
    @NonNull
    protected abstract String getLogTag();

    /**
     * Collection notification handler<p>
     * <p>
     * 初始化通知处理器集合
     *
     * @param eventNotifierMap Manager event collection
     */
    protected abstract void initEventNotifierMap(@NonNull EnumMap<EventType, ITabEventNotifier> eventNotifierMap);


    /**
     * update the TabComponetSetting<p>
     * 更新TabComponentSetting
     *
     * @param setting The TabComponetSetting
     */
    void updateSetting(@NonNull Setting setting) {
        // Only the reference is swapped; existing notifiers and the injector stay as they were.
        mSetting = setting;
        logI("updateSetting-----finish");
    }

    /**
     * Task that notifies the event listeners of a notifier<p>
     * <p>
     * 实现Tab组件通知用户的任务
     *
     * @param <EventNotifier> Event notifier type
     * @param <EventListener> Event listeners of interface type
     */
    protected static abstract class NotifyTask<EventNotifier extends ITabEventNotifier<EventListener>, EventListener>
            extends TabWeakTask<EventNotifier>
            implements ITabEventNotifyCallback<EventListener> {

        /**
         * Constructor of NotifyTask
         *
         * @param ref event notifier, weakly referenced
         */
        protected NotifyTask(EventNotifier ref) {
            // The notifier is held weakly, so a task that runs after the notifier has been
            // collected has nothing to notify.
            super(ref);
        }
    }
}
