/*
 * Extends IDataBase with a callback that takes channel data as a serialized String, and an on/off
 * switch for the 997 data source.
 */
package com.tencent.qqpimsecure.pushcore.api.data;

public interface IDataFetchService extends IDataBase {
    public void onChannelDataReceived(String serialize);

    void set997DataSourceEnable(boolean enable);
}
