/*
 * Stacks one SingleImageStyle view per ad vertically, built once in the constructor by populate.
 * Only template 353 ads get a display report, a Reporter entry and an AdClickListener on their
 * tagged button. That listener calls back into reportClick here, after a confirm dialog when
 * confirmBeforeOpen is set.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ad.common.ScrollState;
import com.tencent.ad.common.ViewIds;
import com.tencent.ad.common.helper.AppUtil;
import com.tencent.ad.common.helper.ClickParams;
import com.tencent.ad.common.helper.Reporter;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdEventHandler;
import com.tencent.qqpim.discovery.DiscoveryConfig;

import java.util.ArrayList;
import java.util.List;

public class VerBannerListView extends LinearLayout {

  private List<AdDisplayModel> adDataList;
  private com.tencent.ad.common.config.AdTemplate adTemplate;

  private AdEventHandler adEventHandler;

  private List<ConfirmableView> items;

  /**
   * Package-visible because AdClickListener reads it, together with context, to decide on and
   * build the dialog.
   */
  boolean confirmBeforeOpen;

  Context context;

  private View extraView;

  public VerBannerListView(Context context, final List<AdDisplayModel> adDataList,
      final com.tencent.ad.common.config.AdTemplate adTemplate, AdEventHandler adEventHandler,
      final boolean confirmBeforeOpen, final View extraView) {
    super(context);
    super.setOrientation(VERTICAL);

    this.adDataList = adDataList;
    this.adTemplate = adTemplate;
    this.adEventHandler = adEventHandler;
    this.confirmBeforeOpen = confirmBeforeOpen;
    this.context = context;
    this.extraView = extraView;

    populate();
  }

  /**
   * clickParams must be non-null; each caller passes the ClickParams built in populate. A deep
   * link that opens is recorded with reportAction, otherwise the event handler takes the click,
   * and the package report follows either way.
   */
  final void reportClick(ClickParams clickParams, final AdDisplayModel model) {
    if (AppUtil
        .tryOpenDeepLink(clickParams.deepLink, adEventHandler, model)) {

      AdEventHandler.reportAction(model, 4, 0);
    } else {
      adEventHandler.handleClick(model);
    }

    if (!TextUtils.isEmpty(clickParams.packageName)) {
      Reporter.report(279242, clickParams.packageName);
    }
  }

  private View createAdView(final AdDisplayModel model) {
    SingleImageStyle view = (SingleImageStyle) ViewFactory.inflate(getContext(),
        adTemplate, ScrollState.single_image_style);
    // The null listener attaches no close handler, and the close button is hidden just below.
    view.setImageAndTextSized(model.imageUrl, model.title, model.subTitle,
        model.buttonText, null);

    view.hideCloseButton();

    view.showDivider();

    view.hideBackground();

    // For targeted ads, relabels the ad title view when the inflated template has one.
    if (DiscoveryConfig.isTargetedAd()) {
      TextView tvTitle = (TextView) view.findViewById(ViewIds.ad_title);
      if (tvTitle != null) {
        tvTitle.setText("定推广告");
      }
    }

    return view;
  }

  private void populate() {

    items = new ArrayList<>();

    for (final AdDisplayModel model : adDataList) {
      final View adView = createAdView(model);

      // createAdView returns a SingleImageStyle, which implements ConfirmableView, so this cast
      // holds.
      ConfirmableView item = (ConfirmableView) adView;
      if (item != null) {
        items.add(item);
      }

      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      adView.setLayoutParams(layoutParams);

      if (353 == model.templateType) {
        final ClickParams clickParams = new ClickParams(model.extraData);
        adEventHandler.reportDisplay(model);
        // The inflated template must contain a view tagged button, because its listener is set
        // without a null check.
        final View clickView = adView.findViewWithTag("button");

        clickView.setOnClickListener(new AdClickListener(this,
            adView, clickParams, model));

        if (!TextUtils.isEmpty(clickParams.packageName)) {
          Reporter.report(279241, clickParams.packageName);
        }
      }

      addView(adView);
    }
  }
}
