package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import com.tencent.base.ad.model.AdModel;

/**
 * Inflates the layout of a common ad view for one ad model.
 */
final class AdViewInflater {

  private AdViewInflater() {
  }

  static View inflate(Context context, AdModel adModel, int layoutId) {
    return LayoutInflater.from(context).inflate(layoutId, null, false);
  }
}
