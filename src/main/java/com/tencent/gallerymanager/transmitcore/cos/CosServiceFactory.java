/*
 * Builds CosXmlService clients for COS uploads from an upload configuration or from loose
 * parameters. Each create method wraps the id, key, token and token start and expiry times in a
 * new CosCredentials. It then sets the app id and region with HTTPS on, and returns a new
 * CosXmlService bound to the given Context. The factory keeps no state between calls, and services
 * are not cached, so each call yields a separate client.
 */
package com.tencent.gallerymanager.transmitcore.cos;

import BELVELIA.CosUploadCfg;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;

public class CosServiceFactory {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CosServiceFactory instance;

    private CosServiceFactory() {

    }

    public static CosServiceFactory getInstance() {
        // The outer null check skips locking once the instance is set; the inner one stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (CosServiceFactory.class) {
                if (instance == null) {
                    instance = new CosServiceFactory();
                }
            }
        }
        return instance;
    }

    public CosXmlService createCosService(Context context, CosUploadCfg cfg) {
        CosCredentials cosCredentials = new CosCredentials(cfg.secretId,
                cfg.secretKey, cfg.token, cfg.tokenStartTime,
                cfg.tokenExpireTime);

        CosXmlServiceConfig cosXmlServiceConfig = new CosXmlServiceConfig.Builder()
                .setAppidAndRegion(cfg.appId, cfg.region).isHttps(true)
                .builder();

        CosXmlService cosService = new CosXmlService(context, cosXmlServiceConfig, cosCredentials);
        return cosService;
    }

    /**
     * Same construction as createCosService, but reads its fields from GalsaVia.CosUploadCfg.
     */
    public CosXmlService createCosServiceForTeam(Context context, GalsaVia.CosUploadCfg cfg) {
        CosCredentials cosCredentials = new CosCredentials(cfg.secretId,
                cfg.secretKey, cfg.token, cfg.tokenStartTime,
                cfg.tokenExpireTime);

        CosXmlServiceConfig cosXmlServiceConfig = new CosXmlServiceConfig.Builder()
                .setAppidAndRegion(cfg.appId, cfg.region).isHttps(true)
                .builder();

        CosXmlService cosService = new CosXmlService(context, cosXmlServiceConfig, cosCredentials);
        return cosService;
    }

    /**
     * Same steps as createCosService, with the seven values passed directly instead of read from a
     * configuration object.
     */
    public CosXmlService createCosServiceFromParams(Context context, String appId, String region, String secretId, String secretKey,
                                                    String token, long tokenStartTime, long tokenExpireTime) {
        CosCredentials cosCredentials = new CosCredentials(secretId,
                secretKey, token, tokenStartTime,
                tokenExpireTime);

        CosXmlServiceConfig cosXmlServiceConfig = new CosXmlServiceConfig.Builder()
                .setAppidAndRegion(appId, region).isHttps(true)
                .builder();

        CosXmlService cosService = new CosXmlService(context, cosXmlServiceConfig, cosCredentials);
        return cosService;
    }

}
