/*
 * Builds the privacy settings screen or, when launched with a "type" extra of 1, 2 or 3, replaces
 * the scroll area with a child-info, cloud or agreement fragment. On the main screen, rows are
 * inflated from itemConfigs in order. Each row is wired to one shared click listener that routes
 * by view id to sub-pages, login-gated web and cloud pages, the VIP flow, or the two ad toggles.
 * The ad toggles keep their state in PrefStore and mirror it onto each row's item_box through
 * setItemSelected. That mirroring works only after initMainView has set itemContainer.
 */
package com.tencent.gallerymanager.ui.main.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qq.e.tg.TangramUtil;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.account.AccountCallback;
import com.tencent.gallerymanager.ui.main.account.AccountHelper;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentBusiness;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.ui.view.RLScrollView;
import com.tencent.gallerymanager.util.ResourceUtils;
import com.tencent.gallerymanager.util.ToastUtil;

public class PrivateSettingActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
  // 隐私设置中页面类型
  private static int typeInfo = 1;
  private static int typeCloud = 2;
  private static int typeAgreement = 3;
  private static int defaultType = 0;
  private LinearLayout itemContainer;

  /**
   * Shared by every row; the switch keys on view ids that the create methods copy from
   * itemConfigs, so a row added there needs a matching case here to react to taps.
   */
  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.private_item_info_magr:
          startInfoPage(PrivateSettingActivity.this);
          break;
        case R.id.private_item_cloud_magr:
          // The cloud page opens only after checkLogin reports success; on failure the tap does
          // nothing further.
          AccountHelper.getInstance(PrivateSettingActivity.this).checkLogin(new AccountCallback() {
            @Override
            public void onResult(boolean success) {
              if (!success) {
                return;
              }
              PrivateSettingActivity.startActivityWithType(PrivateSettingActivity.this, typeCloud);
            }
          });
          break;
        case R.id.function_item_ad:
          toggleAdPush();
          break;
        case R.id.function_item_ad_hudong:
          toggleHudongAdPush();
          break;
        case R.id.private_item_agreement_magr:
          startActivityWithType(PrivateSettingActivity.this, typeAgreement);
          break;
        case R.id.private_item_vip_magr:
          PaymentBusiness.getInstance().openVip(PrivateSettingActivity.this, "private_setting");
          break;
        case R.id.private_item_info_download:
          // Reported before the login check, so the event is counted even when login then fails.
          ReportFacade.report(85191);
          AccountHelper.getInstance(PrivateSettingActivity.this).checkLogin(new AccountCallback() {
            @Override
            public void onResult(boolean success) {
              if (!success) {
                return;
              }
              SecureWebViewActivity.openWebPage(
                      PrivateSettingActivity.this,
                      0,
                      getString(R.string.private_info_download),
                      "https://tool.example/j/privacy_h5");
            }
          });

          break;
      }
    }
  };

  /**
   * Each pair is {view id, title string id}, and array order is display order; the two
   * function_item_ad entries get the switch-style layout in populateSettingItems, the rest the
   * text layout.
   */
  private final int[][] itemConfigs = {
      {R.id.private_item_info_magr, R.string.private_info_magr},
      {R.id.private_item_cloud_magr, R.string.private_cloud_magr},
      {R.id.private_item_vip_magr, R.string.private_vip_magr},
      {R.id.private_item_agreement_magr, R.string.private_agreement_magr},
      {R.id.private_item_info_download, R.string.private_info_download},
      {R.id.function_item_ad, R.string.func_push_ad}
      , {R.id.function_item_ad_hudong, R.string.func_push_ad_hudong}
  };

  /**
   * Inflates without a parent, so the layout's own root params are dropped and the 60dp row height
   * is set explicitly below. An id of 0 keeps the id from the layout, and an icon of 0 hides the
   * left icon instead of leaving an empty slot.
   */
  private View createIconItemView(int id, int icon, String title) {
    View itemView = LayoutInflater.from(this).inflate(R.layout.setting_item_box, null);
    ImageView itemLeftIcon = (ImageView) itemView.findViewById(R.id.item_left_icon);
    TextView itemTitle = (TextView) itemView.findViewById(R.id.item_content);
    TextView itemSubTitle = (TextView) itemView.findViewById(R.id.item_sub_content);
    ImageView itemBox = (ImageView) itemView.findViewById(R.id.item_box);
    if (0 != id) {
      itemView.setId(id);
    }
    if (0 != icon) {
      itemLeftIcon.setImageResource(icon);
    } else {
      itemLeftIcon.setVisibility(View.GONE);
    }
    itemTitle.setText(title);
    itemSubTitle.setVisibility(View.GONE);
    itemView.setOnClickListener(itemClickListener);
    itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(60.0F)));
    return itemView;
  }

  /**
   * Same row shape as createIconItemView but built from setting_item_text and always without a
   * left icon; populateSettingItems passes an empty content string, so the right-hand text is
   * blank.
   */
  private View createTextItemView(int id, String title, String content) {
    View itemView = LayoutInflater.from(this).inflate(R.layout.setting_item_text, null);
    ImageView itemLeftIcon = (ImageView) itemView.findViewById(R.id.item_left_icon);
    TextView itemTitle = (TextView) itemView.findViewById(R.id.item_content);
    TextView itemSubTitle = (TextView) itemView.findViewById(R.id.item_sub_content);
    TextView itemContent = (TextView) itemView.findViewById(R.id.item_select_result);
    if (0 != id) {
      itemView.setId(id);
    }
    itemLeftIcon.setVisibility(View.GONE);
    itemTitle.setText(title);
    itemSubTitle.setVisibility(View.GONE);
    itemContent.setText(content);
    itemView.setOnClickListener(itemClickListener);
    itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(60.0F)));
    return itemView;
  }

  private void setupTitleBar(String title) {
    ((ImageView) findViewById(R.id.main_title_back_btn)).setImageResource(R.drawable.btn_title_back);
    findViewById(R.id.main_title_back_btn).setOnClickListener(this);
    TextView titleTextView = (TextView) findViewById(R.id.main_title_tv);
    titleTextView.setVisibility(View.VISIBLE);
    titleTextView.setText(title);
  }

  private void refreshAdSwitchStates() {
    // DiscoveryAdManager holds the personalized-ad state; copying its value into "A_A_P_S" makes
    // the next toggleAdPush start from it rather than from an older stored preference.
    boolean adPushEnable = com.tencent.belnonor.discovery.DiscoveryAdManager.isPersonalizedAdEnabled();
    PrefStore.getInstance().setBoolean("A_A_P_S", adPushEnable);
    setItemSelected(R.id.function_item_ad, adPushEnable);
    // The hudong switch has no outside source and reads as on when never stored.
    boolean adPushHudongEnable = PrefStore.getInstance().getBoolean("accept_ad_push_hudong", true);
    setItemSelected(R.id.function_item_ad_hudong, adPushHudongEnable);
  }

  private void populateSettingItems() {
    // Clears first so repeated calls do not duplicate rows.
    itemContainer.removeAllViews();
    int[][] cfgs = itemConfigs;
    if (null == cfgs || 0 >= cfgs.length) {
      return;
    }
    View item;
    for (int[] cfg : cfgs) {
      if (cfg[0] == R.id.function_item_ad || cfg[0] == R.id.function_item_ad_hudong) {
        item = createIconItemView(cfg[0], 0, getString(cfg[1]));
      }else{
        item = createTextItemView(cfg[0], getString(cfg[1]), "");
      }

      itemContainer.addView(item);
    }
  }

  private void initMainView() {
    // titleBar
    ((ImageView) findViewById(R.id.main_title_back_btn)).setImageResource(R.drawable.btn_title_back);
    findViewById(R.id.main_title_back_btn).setOnClickListener(this);
    TextView titleTextView = (TextView) findViewById(R.id.main_title_tv);
    titleTextView.setVisibility(View.VISIBLE);
    titleTextView.setText("隐私设置页面");
    // create items
    itemContainer = (LinearLayout) findViewById(R.id.content_view);
    // Rows must exist before refreshAdSwitchStates, because setItemSelected looks each switch up
    // inside itemContainer by id.
    populateSettingItems();
    refreshAdSwitchStates();
  }

  private void toggleHudongAdPush() {
    boolean was;
    // Despite its name, was holds the new state: the stored value negated. Example: stored true,
    // or absent and so defaulting to true, gives false. That false is saved, unselects the row,
    // turns off splash interactive ads in TangramUtil and shows the closing toast.
    was = !PrefStore.getInstance().getBoolean("accept_ad_push_hudong", true);
    PrefStore.getInstance().setBoolean("accept_ad_push_hudong", was);
    setItemSelected(R.id.function_item_ad_hudong, was);
    TangramUtil.setIsAllowShowSplashInteractiveAd(was);
    if (was) {
      ToastUtil.show("已允许展示摇一摇类开屏广告", ToastUtil.TipType.TYPE_GREEN);
    } else {
      ToastUtil.show("已关闭展示摇一摇类开屏广告", ToastUtil.TipType.TYPE_GREEN);
    }
  }

  private void toggleAdPush() {
    // Same inversion as toggleHudongAdPush: stored true yields false, which is saved, passed to
    // DiscoveryAdManager for the current account and reported as 85193; stored false yields true
    // and reports 85192.
    boolean was = !PrefStore.getInstance().getBoolean("A_A_P_S", true);
    PrefStore.getInstance().setBoolean("A_A_P_S", was);
    setItemSelected(R.id.function_item_ad, was);
    if (was) {
      com.tencent.belnonor.discovery.DiscoveryAdManager.setPersonalizedAdEnabled(AccountManager.getInstance().getCurrentAccount(), true);
      ReportFacade.report(85192);
      ToastUtil.show("已开启个性化广告推送", ToastUtil.TipType.TYPE_GREEN);
    } else {
      com.tencent.belnonor.discovery.DiscoveryAdManager.setPersonalizedAdEnabled(AccountManager.getInstance().getCurrentAccount(), false);
      ReportFacade.report(85193);
      ToastUtil.show("已关闭个性化广告推送", ToastUtil.TipType.TYPE_GREEN);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting_private);

    Intent intent = getIntent();
    // Each sub-page branch empties the scroll view and fills it with a new fragment, so
    // itemContainer stays null there and setItemSelected returns without effect.
    if (intent != null && intent.getIntExtra("type", defaultType) == typeInfo) {
      setupTitleBar(getString(R.string.private_child_info));
      RLScrollView scrollView = (RLScrollView) findViewById(R.id.id_scrollView);
      scrollView.removeAllViews();

      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction ft = fragmentManager.beginTransaction();
      ChildInfoFragment newChildInfoFragment = new ChildInfoFragment();
      ft.replace(R.id.id_scrollView, newChildInfoFragment);
      ft.commit();
    } else if (intent != null && intent.getIntExtra("type", defaultType) == typeCloud) {
      setupTitleBar(getString(R.string.private_cloud_magr));
      RLScrollView scrollView = (RLScrollView) findViewById(R.id.id_scrollView);
      scrollView.removeAllViews();

      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction ft = fragmentManager.beginTransaction();
      CloudFragment newCloudFragment = new CloudFragment();
      ft.replace(R.id.id_scrollView, newCloudFragment);
      ft.commit();
    } else if (intent != null && intent.getIntExtra("type", defaultType) == typeAgreement) {
      setupTitleBar(getString(R.string.private_agreement_magr));
      RLScrollView scrollView = (RLScrollView) findViewById(R.id.id_scrollView);
      scrollView.removeAllViews();

      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction ft = fragmentManager.beginTransaction();
      AgreementFragment newAgreementFragment = new AgreementFragment();
      ft.replace(R.id.id_scrollView, newAgreementFragment);
      ft.commit();
    } else {
      initMainView();
    }
  }

  /**
   * Starts a new instance of this activity; type chooses which page onCreate builds.
   */
  public static void startActivityWithType(Context context, int type) {
    Intent intent = new Intent(context, PrivateSettingActivity.class);
    intent.putExtra("type", type);
    context.startActivity(intent);
  }

  /**
   * Passes defaultType explicitly, which lands in the main-list branch just as a missing extra
   * would.
   */
  public static void startDefault(Context context) {
    Intent intent = new Intent(context, PrivateSettingActivity.class);
    intent.putExtra("type", defaultType);
    context.startActivity(intent);
  }

  public static void startInfoPage(Context context) {
    PrivateSettingActivity.startActivityWithType(context, typeInfo);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void setItemSelected(int itemMainId, boolean selected) {
    // Returns early on sub-pages, where itemContainer is never assigned.
    if (0 == itemMainId || null == itemContainer) {
      return;
    }
    View item = itemContainer.findViewById(itemMainId);
    // itemMainId must belong to a row already added to itemContainer; the null check covers row
    // layouts that have no item_box.
    ImageView itemBox = (ImageView) item.findViewById(R.id.item_box);
    if (null != itemBox) {
      itemBox.setSelected(selected);
    }
  }

  @Override
  public void onClick(View view) {
    // Only the title back button registers this listener, and it closes the activity.
    if (view.getId() == R.id.main_title_back_btn) {
      finish();
    }
  }
}
