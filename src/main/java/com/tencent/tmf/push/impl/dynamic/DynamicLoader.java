/*
 * Asks the backend, through the shared JceTransport, whether a push jar is available for the
 * current channel, and passes the returned fields to the caller's downloader. Nothing happens, and
 * neither callback fires, when the transport is unset or the channel is outside 1 to 4.
 */
package com.tencent.tmf.push.impl.dynamic;

import android.text.TextUtils;

import app.service.contract.transport.FinishListener;
import app.service.contract.transport.JceTransport;
import app.version.VersionTable;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.push.api.dynamic.IDynamicDownloader;
import com.tencent.tmf.push.api.dynamic.IDynamicLoadCallback;
import com.tencent.tmf.push.impl.GlobalConstants;
import com.tencent.tmf.push.impl.RomTypeDetector;

import Protocol.transfer.FileRequest;
import Protocol.transfer.SessionKey;

/**
 * dex接口对象，获取下载参数，实际上间接调用动态加载模块
 */
public class DynamicLoader
{
    private static class LoaderHolder {
        private static DynamicLoader INSTANCE = new DynamicLoader();
    }

    public static DynamicLoader getInstance() {
        return LoaderHolder.INSTANCE;
    }

    private DynamicLoader() {

    }

    public void requestDownload(final IDynamicDownloader downloader, final IDynamicDownloader.IDownloadCallback downloadCallback, final IDynamicLoadCallback callback) {
        JceTransport service = GlobalConstants.sSharkService;
        if(service != null) {
            int channel = RomTypeDetector.getInstance().getRomType();
            if(channel > 0 && channel < 5) {
                // The key carries the channel, the table's version name for it and the stored jar
                // version, which is empty after DynamicLoadManager clears it.
                SessionKey sessionKey = new SessionKey();
                sessionKey.code = channel;
                sessionKey.text = VersionTable.versionNames[channel - 1];
                sessionKey.detail = DexVersionStore.getInstance().getLastDexVersion();

                // Command 3431 is sent with an empty FileRequest, which serves as the response
                // template.
                service.sendAsync(3431, sessionKey, new FileRequest(), 0, new FinishListener() {
                    @Override
                    public void onFinish(int request, int seq, int channel, int errorCode, JceStruct data) {
                        if(data instanceof FileRequest) {
                            FileRequest fileRequest = (FileRequest) data;
                            // A reply is accepted only when count is 0, enabled is true and all
                            // four strings are non-empty. title, filename, extra and path are then
                            // passed to startDownload in that order, and its callback reaches
                            // DynamicLoadManager's onSuccess or onFail.
                            if (fileRequest.count == 0 &&
                                    fileRequest.enabled &&
                                    !TextUtils.isEmpty(fileRequest.title) &&
                                    !TextUtils.isEmpty(fileRequest.filename) &&
                                    !TextUtils.isEmpty(fileRequest.extra) &&
                                    !TextUtils.isEmpty(fileRequest.path)) {
                                downloader.startDownload(fileRequest.title, fileRequest.filename, fileRequest.extra, fileRequest.path, downloadCallback);
                                return;
                            }
                        }
                        // Every other outcome, including a non-FileRequest reply, reports -1000;
                        // errorCode is not inspected directly.
                        if (callback != null) {
                            callback.onResult(-1000);
                        }
                    }
                });
            }
        }
    }
}
