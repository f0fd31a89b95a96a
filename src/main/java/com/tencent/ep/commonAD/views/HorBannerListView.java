/*
 * Shows a horizontally scrolling RecyclerView of ads from a given list, with one template-inflated
 * item per entry. Each bind wires the item's tagged button to a click path that may first ask the
 * user through OpenConfirmDialog. The click then tries a deep link and falls back to the event
 * handler, reporting to Reporter along the way. When confirmation is on, the app-install check for
 * template 353 ads can hide or show the whole list, not just the item.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.ad.base.service.ServiceCenter;
import com.tencent.ad.base.service.api.image.ImageLoader;
import com.tencent.ad.common.ScrollState;
import com.tencent.ad.common.ViewIds;
import com.tencent.ad.common.helper.AppUtil;
import com.tencent.ad.common.helper.ClickParams;
import com.tencent.ad.common.helper.Reporter;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdEventHandler;

import java.util.List;

public class HorBannerListView extends RecyclerView {

  /**
   * Read by getItemCount and by bind on every call; the list is not copied.
   */
  private List<AdDisplayModel> adDataList;
  private com.tencent.ad.common.config.AdTemplate adTemplate;

  private AdEventHandler adEventHandler;

  private boolean confirmBeforeOpen;

  private View extraView;

  public HorBannerListView(Context context,
      final List<AdDisplayModel> adDataList,
      final com.tencent.ad.common.config.AdTemplate adTemplate, AdEventHandler adEventHandler,
      boolean confirmBeforeOpen, View extraView) {
    super(context);
    this.adDataList = adDataList;
    this.adTemplate = adTemplate;
    this.adEventHandler = adEventHandler;
    this.confirmBeforeOpen = confirmBeforeOpen;
    this.extraView = extraView;

    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    // HORIZONTAL is inherited from RecyclerView, so items scroll sideways.
    layoutManager.setOrientation(HORIZONTAL);

    setLayoutManager(layoutManager);

    adapter = new AdAdapter(context);

    this.setAdapter(adapter);
  }

  private AdAdapter adapter;

  private class AdItemHolder extends ViewHolder {
    private TextView titleView;
    private TextView descView;
    private ImageView iconView;
    private TextView actionView;

    private View itemView;

    private Context context;

    /**
     * True only when the ad's app is installed and has a deep link; only then do clicks go through
     * the confirm dialog.
     */
    private boolean showOpenButton;

    private ClickParams clickParams;

    private AdDisplayModel boundModel;

    public AdItemHolder(View itemView, Context context) {
      super(itemView);
      this.titleView = (TextView) itemView.findViewById(ViewIds.title);
      this.descView = (TextView) itemView.findViewById(ViewIds.desc);
      this.iconView = (ImageView) itemView.findViewById(ViewIds.ad_icon);
      this.actionView = (TextView) itemView.findViewById(ViewIds.btn_iv);
      this.itemView = itemView;
      this.context = context;
      showOpenButton = false;
    }

    /**
     * A deep link that opens is recorded with reportAction. Otherwise, including when clickParams
     * is null, the event handler handles the click. The package report runs in both cases whenever
     * a package name is known.
     */
    private void reportClick(final ClickParams clickParams,
        final AdDisplayModel model) {

      if (clickParams != null && AppUtil
          .tryOpenDeepLink(clickParams.deepLink, adEventHandler, model)) {

        AdEventHandler.reportAction(model, 4, 0);

      } else {
        adEventHandler.handleClick(model);
      }

      if (clickParams != null && !TextUtils.isEmpty(clickParams.packageName)) {
        Reporter.report(279240, clickParams.packageName);
      }
    }

    /**
     * Binds the ad at index to this holder and returns whether the list is visible afterwards.
     */
    private boolean bind(final int index) {
      final AdDisplayModel model = adDataList.get(index);
      // RecyclerView reuses holders, so clickParams is parsed and the display reported each time
      // a holder is bound to another ad, for template 353 only.
      if (model != this.boundModel) {
        this.boundModel = model;
        this.clickParams = null;
        showOpenButton = false;
        if (353 == model.templateType) {
          this.clickParams = new ClickParams(model.extraData);
          adEventHandler.reportDisplay(model);
        }
      }

      // Sent on every bind, including rebinding the same ad on scroll, unlike the display report
      // above.
      if (this.clickParams != null && !TextUtils.isEmpty(this.clickParams.packageName)) {
        Reporter.report(279239, this.clickParams.packageName);
      }

      final View btnView = itemView.findViewWithTag("button");

      // Replaced on each bind. clickParams and showOpenButton are read from the holder at click
      // time, so they match the most recent bind.
      btnView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          if (HorBannerListView.this.confirmBeforeOpen) {
            if (showOpenButton) {
              OpenConfirmDialog dialog = new OpenConfirmDialog(context);
              dialog.show(new OpenConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                  reportClick(clickParams, model);
                }

                @Override
                public void onCancel() {

                }
              });
            } else {
              reportClick(clickParams, model);
            }
          } else {
            reportClick(clickParams, model);
          }
        }
      });

      titleView.setText(model.title);
      descView.setText(model.subTitle);
      // An empty button text keeps whatever the view already shows, which may be left over from a
      // previous ad bound to this holder.
      if (!TextUtils.isEmpty(model.buttonText)) {
        actionView.setText(model.buttonText);
      }

      ImageLoader imageLoader = ServiceCenter.get(ImageLoader.class);
      imageLoader.load(Uri.parse(model.imageUrl)).resize(-1, -1).centerCrop().noFade().into(iconView);

      // Only template 353 ads get clickParams, so other ads never change the list's visibility
      // here.
      if (this.clickParams != null && HorBannerListView.this.confirmBeforeOpen) {
        // 需要提示打开
        if (AppUtil.isAppInstalled(titleView.getContext(),
            this.clickParams.packageName)) {
          // 已安装
          if (TextUtils.isEmpty(this.clickParams.deepLink)) {
            // An installed app with no deep link hides the entire list, not only this item, so the
            // most recently bound item decides the list's visibility.
            HorBannerListView.this.setVisibility(GONE);
            showOpenButton = false;
          } else {
            HorBannerListView.this.setVisibility(VISIBLE);
            actionView.setText("打开");
            showOpenButton = true;
          }
        } else {
          // 未安装
          HorBannerListView.this.setVisibility(VISIBLE);
          showOpenButton = false;
        }
      }
      return HorBannerListView.this.getVisibility() == VISIBLE;
    }
  }

  private class AdAdapter extends RecyclerView.Adapter<AdItemHolder> {

    private Context context;

    public AdAdapter(Context context) {
      this.context = context;
    }

    @Override
    public int getItemCount() {
      return adDataList.size();
    }

    @Override
    public void onBindViewHolder(AdItemHolder holder, int position) {
      holder.bind(position);
    }

    @Override
    public AdItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Each item is inflated from the template and must be a LinearLayout, or the cast throws.
      LinearLayout contentView = (LinearLayout) ViewFactory.inflate(getContext(),
          adTemplate, ScrollState.horbannerlist_item);
      return new AdItemHolder(contentView, context);
    }
  }

}
