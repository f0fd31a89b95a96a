package com.tencent.tab.sdk.core.impl;

import androidx.annotation.NonNull;

public final class TabSDKFactory extends TabSDKAbstractFactory {

    /**
     * Private constructor: the only instance comes from singleton().
     */
    private TabSDKFactory() {

    }

    /**
     * 单例
     *
     * @return the instance of singleton
     */
    public static TabSDKFactory singleton() {
        return TabSDKFactoryHolder.SINGLETON;
    }

    @Override
    @NonNull
    protected TabDependInjector getDefaultDependInjector() {
        return TabDefaultDependInjector.singleton().getDependInjector();
    }

    // Use static inner classes to implement singleton patterns
    private static class TabSDKFactoryHolder {
        /**
         * The holder class is initialized on the first singleton() call; class initialization
         * makes creation lazy and thread-safe without locking.
         */
        private static final TabSDKFactory SINGLETON = new TabSDKFactory();
    }
}
