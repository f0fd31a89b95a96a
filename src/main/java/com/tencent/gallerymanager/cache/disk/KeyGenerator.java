package com.tencent.gallerymanager.cache.disk;

public interface KeyGenerator {

    /**
     * 生成编码key
     *
     * @param url 原本的url
     * @return 用于存储文件的key
     */
    String generateKey(String url);
}
