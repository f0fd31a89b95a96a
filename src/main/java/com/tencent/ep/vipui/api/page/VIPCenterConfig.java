package com.tencent.ep.vipui.api.page;

/**
 * VIP中心页面配置类
 */
public class VIPCenterConfig {
    //**********支付配置********//

    /**
     * 支付配置
     */
    public PayConfig  payConfig;
    //**********支付配置********//

    // ********** 下载服务******//

    /**
     * 下载服务
     */
    public DownloadService downloadService;
    /**
     * Passed to the pager adapter by VIPCenterPage.setConfig. A missing service is only logged by
     * validateConfig, so null is not rejected.
     */
    public interface DownloadService {
        /**
         * Start download for url.
         * @param url The url to download.
         */
        void startDownload(String url);
    }

    //**********下载服务********//

    //**********页面渲染********//

    /**
     * 页面渲染
     */
    public ShowConfig showConfig;
    //**********页面渲染********//
    /**
     * 用于VIP页面的数据提供者
     */
    public VIPCenterConfig.ConfigProvider vipProvider;

    /**
     * VIP页面数据提供者
     */
    public interface ConfigProvider {
        /**
         * 获取数据提供者
         */
        AccountBannerInfo getProvider();
    }
}
