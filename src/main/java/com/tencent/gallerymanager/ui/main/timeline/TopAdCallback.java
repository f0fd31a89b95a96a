/*
 * Receives the AdLoader result for the card and picks the first model stored under one fixed key.
 * Only when that model has an image URL and a matching style id does it post a LoadImageTask to
 * the card's handler, which runs the image load on that handler's thread.
 */
package com.tencent.gallerymanager.ui.main.timeline;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.gallerymanager.ad.loader.AdLoader;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdSlot;

import java.util.List;

class TopAdCallback implements AdLoader.AdLoadCallback {

    final TimelineAdCard card;

    TopAdCallback(TimelineAdCard card) {
        this.card = card;
    }

    @Override
    public void onLoaded(AdSlot slot, SparseArray<List<AdDisplayModel>> sparseArray) {
        // A null or empty result ends here with nothing shown, as does any failure through
        // onFailed.
        if (sparseArray == null || sparseArray.size() <= 0) return;

        List<AdDisplayModel> adDisplayModels = sparseArray.get(92001002);
        if (adDisplayModels == null || adDisplayModels.size() <= 0) return;

        // Only the first model is used; any others in the list are ignored.
        AdDisplayModel model = adDisplayModels.get(0);
        if (!TextUtils.isEmpty(model.imageUrl) && model.styleId == 236) {
            card.handler.post(new LoadImageTask(this, model, slot));
        }
    }

    @Override
    public void onFailed(int code) {

    }

}
