/*
 * Picks one cloud-configured tab and queues it for display as a red dot. `deployTabConfig` calls
 * `readTopConfig`, which parses the cached JSON under "tablist". `readTopConfig` keeps entries
 * inside their start–end window that have not been marked clicked, and returns the one with the
 * highest prior. On a background IO coroutine tied to the activity's lifecycle, the chosen entry's
 * image URL is preloaded through Glide, and a `CloudTab` is added to `RedDotQueue`.
 */
package com.tencent.gallerymanager.ui.main.tab.config

import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.tencent.gallerymanager.cloudconfig.configfile.manager.ConfigFileStore
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.prefs.RedDotQueue
import com.tencent.gallerymanager.ui.main.FrameActivity
import com.tencent.gallerymanager.ui.main.tab.CloudTab
import com.tencent.gallerymanager.util.PrefsUtil
import com.tencent.gallerymanager.util.TimelineDateUtil
import common.foundation.platform.app.base.context.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Tab 云端配置处理器
 */
object TabCloudManager {

    @JvmStatic
    fun deployTabConfig(activity: FrameActivity) {
        // A null result means no entry qualified, and nothing is launched.
        val configBean = readTopConfig() ?: return
        activity.lifecycleScope.launch(Dispatchers.IO) {
            Glide.with(activity).load(configBean.url).preload()
            val tab = CloudTab(activity, configBean)
            RedDotQueue.getInstance().addRedDot(tab)
        }
    }

    private fun isWithinValidPeriod(config: TabConfigBean): Boolean {
        val currentTime = System.currentTimeMillis()
        // A parse result of 0 is treated as unparsable and becomes null. A null start or end
        // rejects the entry.
        val start = TimelineDateUtil.parseWithPattern(config.start, "yyyy-MM-dd HH:mm:ss").takeIf { it != 0L }
        val end = TimelineDateUtil.parseWithPattern(config.end, "yyyy-MM-dd HH:mm:ss").takeIf { it != 0L }
        if (start != null && end != null) {
            // The window is inclusive: the entry passes when start <= now <= end.
            if (start > currentTime || end < currentTime) {
                return false
            }

            // 标记已置位则不再显示
            val prefixValue =
                PrefStore.getInstance().readBoolean(config.clickPrefix, false)
            // An entry whose `clickPrefix` flag reads true in `PrefStore` is dropped even inside
            // its window.
            return !prefixValue
        }
        return false
    }

    /**
     * 取 prior 最大的配置
     */
    private fun readTopConfig(): TabConfigBean? {
        val str = PrefsUtil.getPreferences(AppContextHolder.context, "template_tab_cloud_config_cache")
            .getString("tab_cloud_config_key")
        if (str.isNullOrEmpty()) {
            // With no cached string, the stored config file is cleared along with returning null.
            ConfigFileStore.clearConfigFile(40895)
            return null
        }
        val list = mutableListOf<TabConfigBean>()
        // A JSONException, such as a missing key or a wrong type, ends the loop at that entry.
        // Entries accepted before it are kept and still compete.
        try {
            val jsonObject = JSONObject(str)
            val jsonList = jsonObject.getJSONArray("tablist")
            for (i in 0 until jsonList.length()) {
                val content = jsonList.getJSONObject(i)
                val id = content.getInt("id")
                val position = content.getInt("position")
                val prior = content.getInt("prior")
                val url = content.getString("url")
                val start = content.getString("start")
                val end = content.getString("end")
                val item = TabConfigBean(id, position, prior, url, start, end)
                if (isWithinValidPeriod(item)) {
                    list.add(item)
                }
            }
        } catch (e: JSONException) {
            e.message
        }

        // `maxByOrNull` returns the first entry with the highest prior: for priors 3, 5, 5 the
        // earlier 5 wins. An empty list gives null.
        val top = list.maxByOrNull { it.prior }
        return top
    }

}
