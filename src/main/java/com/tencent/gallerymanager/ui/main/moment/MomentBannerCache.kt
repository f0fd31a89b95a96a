/*
 * Caches the topic banners fetched from the server for one activity. getBanners returns the cached
 * list once it holds entries; otherwise it starts a background request and returns null. The
 * answer arrives later through the constructor callback on the main thread. The request runs on
 * the IO dispatcher in the activity's lifecycle coroutine scope and keeps only banners whose
 * bannerType is 1. Nothing is requested while the device is offline.
 */
package com.tencent.gallerymanager.ui.main.moment

import BELNONOR.GetBannerListReq
import BELNONOR.GetBannerListResp
import BELNONOR.TopicBanner
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.coroutineScope
import com.tencent.gallerymanager.backup.request.SharkSender
import com.tencent.gallerymanager.net.device.DeviceInfoUtil
import com.tencent.gallerymanager.util.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 时刻Banner缓存
 */
class MomentBannerCache(
    private val activity: FragmentActivity,
    private var callback: ((ArrayList<TopicBanner>) -> Unit)?
) {
    /**
     * Stays null until the first response with retCode 0. It becomes an empty list when that
     * response holds no type-1 banners, and getBanners then asks again.
     */
    private var bannerList: ArrayList<TopicBanner>? = null
    /**
     * The same lock is used for filling bannerList and for running the callback.
     */
    private var lock: Any = Any()

    companion object {
        private val TAG = MomentBannerCache::class.simpleName
    }

    private fun dispatchBanners(callback: ((ArrayList<TopicBanner>) -> Unit)?) {
        synchronized(lock) {
            val banners = bannerList
            if (banners != null && callback != null) {
                callback(banners)
            }
        }
    }

    /**
     * When offline this returns without a request, so the caller gets null and no callback.
     */
    private fun requestBanners() {
        if (!NetworkUtils.isNetConnected(activity.applicationContext)) {
            return
        }

        activity.lifecycle.coroutineScope.launch(Dispatchers.IO) {
            val req = GetBannerListReq().apply {
                mobileInfo = DeviceInfoUtil.getMobileInfo()
                // These fields ask for the first page of up to 100 entries.
                index = 0
                pageSize = 100
            }

            // A null response or a nonzero retCode leaves the cache unchanged and skips the
            // callback.
            val resp = SharkSender.sendData(7637, req, GetBannerListResp()) as GetBannerListResp?

            resp?.let { bannerResp ->
                if (bannerResp.retCode == 0) {
                    synchronized(lock) {
                        // A fresh list replaces any earlier one. For example, banner types 1, 2, 1
                        // store two banners.
                        bannerList = ArrayList()
                        val topicBanners = bannerResp.topicBanners
                        if (!topicBanners.isNullOrEmpty()) {
                            topicBanners.forEach { banner ->
                                if (banner.bannerType == 1) {
                                    bannerList!!.add(banner)
                                }
                            }
                        }
                    }

                    // This switches to the main thread so the callback can touch UI.
                    // dispatchBanners takes the lock again there.
                    withContext(Dispatchers.Main) {
                        dispatchBanners(callback)
                    }
                }
            }
        }
    }

    /**
     * Each call made before the response arrives launches another request.
     */
    fun getBanners(): ArrayList<TopicBanner>? {
        val currentList = bannerList
        if (currentList == null) {
            requestBanners()
            return null
        }

        // An empty cache counts as missing, so the request is retried.
        if (currentList.size == 0) {
            requestBanners()
            return null
        }

        return synchronized(lock) {
            bannerList
        }
    }
}
