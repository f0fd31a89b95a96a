package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import com.tencent.ad.common.config.AdTemplate;

/**
 * Inflates the layout of an ad template's view.
 */
final class ViewFactory {

  private ViewFactory() {
  }

  static View inflate(Context context, AdTemplate template, int layoutId) {
    return LayoutInflater.from(context).inflate(layoutId, null, false);
  }
}
