/*
 * Caches one picked ad model and its slot per slot id in a single shared instance.
 * loadAdWithListener and preloadAd request ads for a slot from AdLoader, pickAd chooses one model
 * from the result, and both SparseArrays store the choice under that id. loadAdWithListener also
 * saves the model's package in PrefStore, so later picks for the slot prefer it. Callers read the
 * cache through hasAd, getAdModel and getAdLoader, and clear it with removeAd.
 */
package app.ads;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.ad.loader.AdLoader;
import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;
import com.tencent.gallerymanager.monitor.albumlock.model.InstalledAppLoader;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdSlot;

import org.greenrobot.eventbus.EventBus;

import app.gold.value.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    private static final String TAG = "n";
    private AdLoader adLoader;
    private SparseArray<AdDisplayModel> adModels;
    private SparseArray<AdSlot> adLoaders;
    private InstalledAppLoader lockedAppHelper;

    /**
     * The JVM initializes Holder on the first getInstance call, and class initialization runs
     * once, so only one AdManager is built even with concurrent first calls.
     */
    private static class Holder {
        static AdManager instance = new AdManager();
    }

    private AdManager() {
        adLoader = new AdLoader();
        adModels = new SparseArray<>();
        adLoaders = new SparseArray<>();
        lockedAppHelper = new InstalledAppLoader(AppManager.getInstance().application);
    }

    public static AdManager getInstance() {
        return Holder.instance;
    }

    /**
     * True only when a model is cached for the id, its package P is nonempty and lockedAppHelper
     * returns package info for it. A missing cache entry gives false.
     */
    public boolean hasInstalledAd(int id) {
        AdDisplayModel model = adModels.get(id);
        if (model != null && !TextUtils.isEmpty(model.P) && lockedAppHelper.getPackageInfo(model.P) != null) {
            // 已安装
            return true;
        }
        return false;
    }

    public boolean hasAd(int id) {
        AdDisplayModel model = getAdModel(id);
        return model != null;
    }

    public AdSlot getAdLoader(int id) {
        if (adLoaders != null) {
            return adLoaders.get(id);
        }
        return null;
    }

    public AdDisplayModel getAdModel(int id) {
        if (adModels != null) {
            return adModels.get(id);
        }
        return null;
    }

    /**
     * Saved values are kept per slot, for example id 7 uses the key "A_M_N|7". The default is an
     * empty string when savePackage never stored one.
     */
    public String getSavedPackage(int id) {
        return PrefStore.getInstance().getString("A_M_N|" + id, "");
    }

    /**
     * Nothing is written when no model is cached or its package is empty, so an older saved value
     * stays in place.
     */
    public void savePackage(int id) {
        if (adModels != null && adModels.get(id) != null) {
            String p = adModels.get(id).P;
            if (!TextUtils.isEmpty(p)) {
                PrefStore.getInstance().putString("A_M_N|" + id, p);
            }
        }
    }

    /**
     * Clears both caches for the slot, so hasAd reports false until a later load fills it again.
     */
    public void removeAd(int id) {
        if (adModels != null) {
            adModels.remove(id);
        }
        if (adLoaders != null) {
            adLoaders.remove(id);
        }
    }

    /** Called once the user earned the reward of this ad: a watched ad is not offered again, so it leaves the cache. */
    public void setAdRewarded(int id, boolean rewarded) {
        if (rewarded) {
            removeAd(id);
        }
    }

    public void loadAd(final int id, final boolean flag) {
        loadAdWithListener(id, flag, null);
    }

    /**
     * Returns at once when not forced and a model is already cached. Otherwise the slot is cleared
     * first, so it stays empty if the new load picks nothing. When the list for this id is missing
     * or pickAd returns null, neither listener method is called. The ValueHolder(3) event is
     * posted after every onLoaded, but not after onFailed.
     */
    public void loadAdWithListener(final int id, final boolean flag, final AdListener listener) {
        // flag == true 表示强制刷新
        StringBuilder builder = new StringBuilder();
        builder.append("id = ").append(id).append(" | flag = ").append(flag).append(" | listener = ").append((listener != null));
        if (!flag && hasAd(id)) {
            // 如果不强制刷新 并且已经有一个广告
            return;
        }
        removeAd(id);
        adLoader.loadAdBySlot(id, new AdLoader.AdLoadCallback() {
            @Override
            public void onLoaded(AdSlot adSlot, SparseArray<List<AdDisplayModel>> sparseArray) {
                StringBuilder builder = new StringBuilder();
                builder.append("sparselist size = ").append((sparseArray != null ? sparseArray.size() : 0));
                if (sparseArray != null && sparseArray.size() > 0) {
                    List<AdDisplayModel> models = sparseArray.get(id);
                    if (models != null && models.size() > 0) {
                        // 查询是否已经装有最新的优惠
                        AdDisplayModel model = pickAd(id, models);
                        if (model != null) {
                            adModels.put(id, model);
                            adLoaders.put(id, adSlot);
                            // Must follow the put, since savePackage reads the model back from
                            // adModels.
                            savePackage(id);
                            if (listener != null) {
                                listener.onAdLoaded(adSlot, model);
                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                }
                EventBus.getDefault().post(new ValueHolder(3));
            }

            @Override
            public void onFailed(int errCode) {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
    }

    /**
     * Does the same pick and cache as loadAdWithListener, but through loadNativeAd. The old entry
     * is kept until a new pick replaces it, the package is not saved, no event is posted and
     * failures are ignored. flag forces the request even when an ad is cached.
     */
    public void preloadAd(final int id, boolean flag) {
        if (!hasAd(id) || flag) {
            adLoader.loadNativeAd(id, new AdLoader.AdLoadCallback() {
                @Override
                public void onLoaded(AdSlot slot, SparseArray<List<AdDisplayModel>> array) {
                    if (array != null && array.size() > 0) {
                        List<AdDisplayModel> models = array.get(id);
                        if (models != null && models.size() > 0) {
                            AdDisplayModel model = pickAd(id, models);
                            if (model != null) {
                                adModels.put(id, model);
                                adLoaders.put(id, slot);
                            }
                        }
                    }
                }

                @Override
                public void onFailed(int code) {
                    // ignore
                }
            });
        }
    }

    /**
     * Builds an exclusion list from listAppsCached plus the packages of ads cached under the four
     * fixed ids, except a package equal to this slot's saved one, so the slot can keep it. Models
     * whose package is excluded are dropped. The first kept model with the saved package is
     * returned at once, else the first kept model in list order, or null if none is left. Models
     * with an empty package are never dropped. Example: models A, B, C with A excluded: a saved B
     * returns B, and with nothing saved B is returned too as the first kept.
     */
    private AdDisplayModel pickAd(int id, List<AdDisplayModel> models) {
        List<AppInfo> appInfos = lockedAppHelper.listAppsCached(false, false, true, false, false);
        List<AdDisplayModel> displayModels = new ArrayList<>(models);
        int[] productIds = new int[]{92001007, 92001010, 92001008, 92001009};
        String p = getSavedPackage(id);
        if (p == null) p = "";
        for (int i = 0; i < productIds.length; i++) {
            AdDisplayModel model = getAdModel(productIds[i]);
            if (model != null && !TextUtils.isEmpty(model.P)) {
                if (!model.P.equals(p)) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(model.P);
                    appInfos.add(appInfo);
                }
            }
        }
        for (AdDisplayModel model : models) {
            boolean installed = false;
            for (AppInfo appInfo : appInfos) {
                if (!TextUtils.isEmpty(model.P) && model.P.equals(appInfo.getPackageName())) {
                    displayModels.remove(model);
                    installed = true;
                }
            }
            if (!installed && !TextUtils.isEmpty(model.P)) {
                if (model.P.equals(p)) {
                    return model;
                }
            }
        }
        if (displayModels.size() > 0) {
            return displayModels.get(0);
        }
        return null;
    }

    /**
     * Reports the result of loadAdWithListener: onAdLoaded gets the picked model and its slot, and
     * onAdFailed fires when the loader fails or returns an empty result.
     */
    public interface AdListener {
        void onAdLoaded(AdSlot slot, AdDisplayModel model);

        void onAdFailed();
    }
}
