/*
 * Caches recommended moment templates fetched for a template id. getTemplates returns the cached
 * list if it has entries; otherwise it sends a request and returns null. The constructor callback
 * later gets the new list on the main thread. Each server template is turned into a
 * TemplateConfigItem and kept only if TemplateValidator.isSupported accepts it. hasTemplates
 * checks the cache without any network call. The list is built in full before it is assigned to
 * templateList, which is volatile, so reads outside the lock see either the whole previous list or
 * the whole new one.
 */
package com.tencent.gallerymanager.ui.main.moment

import BELNONOR.GetRecommandTemplateReq
import BELNONOR.GetRecommandTemplateResp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.coroutineScope
import com.tencent.gallerymanager.backup.request.SharkSender
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem
import com.tencent.gallerymanager.ui.main.moment.template.TemplateValidator
import com.tencent.gallerymanager.net.device.DeviceInfoUtil
import com.tencent.gallerymanager.util.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 时刻模板缓存
 */
class MomentTemplateCache(
    private val activity: FragmentActivity,
    private var callback: ((ArrayList<TemplateConfigItem>) -> Unit)?
) {
    /**
     * Volatile because getTemplates and hasTemplates read this field from the caller's thread
     * without the lock, while the IO coroutine writes it.
     */
    @Volatile
    private var templateList: ArrayList<TemplateConfigItem>? = null
    /**
     * Serializes building the list and running the callback.
     */
    private var lock: Any = Any()

    companion object {
        private val TAG = MomentTemplateCache::class.simpleName
    }

    private fun dispatchTemplates(callback: ((ArrayList<TemplateConfigItem>) -> Unit)?) {
        synchronized(lock) {
            val templates = templateList
            if (templates != null && callback != null) {
                callback(templates)
            }
        }
    }

    /**
     * The cache holds a single list whatever the id is. Once it is filled, getTemplates with a
     * different id returns the earlier list and sends no request.
     */
    private fun requestTemplates(templateId: Int) {
        if (!NetworkUtils.isNetConnected(activity.applicationContext)) {
            return
        }

        activity.lifecycle.coroutineScope.launch(Dispatchers.IO) {
            val req = GetRecommandTemplateReq().apply {
                mobileInfo = DeviceInfoUtil.getMobileInfo()
                this.templateId = templateId
                position = 0
            }

            val resp = SharkSender.sendData(7638, req, GetRecommandTemplateResp()) as GetRecommandTemplateResp?

            resp?.let { templateResp ->
                val retCode = templateResp.retCode
                // A null response, a nonzero retCode or a null templates field keeps the previous
                // cache and skips the callback.
                if (retCode == 0) {
                    val templates = templateResp.templates
                    if (templates != null) {
                        synchronized(lock) {
                            // The capacity uses the raw count; filtering can leave fewer entries.
                            val newList = ArrayList<TemplateConfigItem>(templates.size)
                            templates.forEach { template ->
                                if (template != null) {
                                    // Null entries were skipped above. Here a template the
                                    // validator rejects is dropped, and the ?.let drops a null
                                    // conversion result. For example, three templates with one
                                    // null and one unsupported leave one item.
                                    val templateConfig = TemplateConfigItem.fromTemplate(template)
                                    if (TemplateValidator.isSupported(templateConfig)) {
                                        templateConfig?.let {
                                            newList.add(it)
                                        }
                                    }
                                }
                            }
                            // The list is assigned only after the loop, so readers never see it
                            // half filled.
                            templateList = newList
                        }

                        // The callback runs on the main thread after the lock is released.
                        withContext(Dispatchers.Main) {
                            dispatchTemplates(callback)
                        }
                    }
                }
            }
        }
    }

    /**
     * A null or empty cache triggers a request for this templateId and returns null. Repeated
     * calls before the answer each send another request.
     */
    fun getTemplates(templateId: Int): ArrayList<TemplateConfigItem>? {
        val currentList = templateList
        if (currentList == null) {
            requestTemplates(templateId)
            return null
        }

        if (currentList.size == 0) {
            requestTemplates(templateId)
            return null
        }

        return synchronized(lock) {
            templateList
        }
    }

    /**
     * This only reads the cache and never starts a request.
     */
    fun hasTemplates(): Boolean {
        return templateList?.isNotEmpty() == true
    }
}
