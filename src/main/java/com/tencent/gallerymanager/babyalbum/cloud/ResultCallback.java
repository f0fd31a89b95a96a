package com.tencent.gallerymanager.babyalbum.cloud;

/**
 * 网络请求回调，用于回传结果
 */
public interface ResultCallback<T> {
    /**
     * 结果回调
     * @param ret 结果码
     * @param result 返回结果
     * @param object 其他信息
     */
    void onResult(int ret, T result, Object object);
}
