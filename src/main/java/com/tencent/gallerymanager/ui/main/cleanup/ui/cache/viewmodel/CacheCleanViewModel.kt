package com.tencent.gallerymanager.ui.main.cleanup.ui.cache.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.gallerymanager.ui.main.cleanup.ui.cache.CleanState

/**
 * State of the cache clean page (scanning, choosing, deleting, finished), kept across
 * configuration changes and observed by the page.
 */
class CacheCleanViewModel : ViewModel() {
    val resultLiveData = MutableLiveData<CleanState>()
}
