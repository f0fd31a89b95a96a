/*
 * Handles a click on one ad's button in a VerBannerListView. When the banner asks for confirmation
 * and the item view says it needs it, the click is deferred to OpenConfirmDialog through
 * AdDialogCallback. Otherwise the click is reported to the banner at once.
 */
package com.tencent.ep.commonAD.views;

import android.view.View;

import com.tencent.ad.common.helper.ClickParams;
import com.tencent.qqpim.discovery.AdDisplayModel;

class AdClickListener implements View.OnClickListener {

  final VerBannerListView banner;

  final View itemView;
  final ClickParams params;
  final AdDisplayModel model;

  AdClickListener(VerBannerListView banner, View itemView, ClickParams params,
      AdDisplayModel model) {
    this.banner = banner;
    this.itemView = itemView;
    this.params = params;
    this.model = model;
  }

  @Override
  public void onClick(View v) {
    if (banner.confirmBeforeOpen) {
      // itemView must implement ConfirmableView, or this cast throws.
      boolean shouldConfirm = ((ConfirmableView) itemView).needsConfirm();
      if (shouldConfirm) {
        OpenConfirmDialog dialog = new OpenConfirmDialog(banner.context);
        dialog.show(new AdDialogCallback(this));
      } else {
        banner.reportClick(params, model);
      }
    } else {
      banner.reportClick(params, model);
    }
  }
}
