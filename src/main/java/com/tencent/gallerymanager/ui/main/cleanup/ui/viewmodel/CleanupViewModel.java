/*
 * Exposes the cleanup page's CleanState through one LiveData that lives as long as this ViewModel.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tencent.gallerymanager.ui.main.cleanup.ui.cache.CleanState;

/**
 * 清理页面的ViewModel，持有清理状态
 */
public final class CleanupViewModel extends ViewModel {
    private final MutableLiveData<CleanState> resultLiveData = new MutableLiveData<>();
    
    /**
     * Returns the mutable object, so callers can both observe and set the state.
     */
    public final MutableLiveData<CleanState> getResultLiveData() {
        return resultLiveData;
    }
}
