package com.tencent.qqpimsecure.pushcore.api;

/**
 * Host settings handed to ObviLixProxy.initCoreService; its presence makes this the core process.
 */
public interface IObviLixConfig {
    int getParamType(int paramId);

    String getBuild();

    String getChannel();

    boolean judgeGlobalControl(int controlType, int value);

    int getProductId();
}
