/*
 * Fills a card with a crystal score and two shop item slots. load checks the network and
 * initialises GoldManager; on success it requests the task page, shows its score, then syncs shop
 * data to fill both slots. On failure, offline state or missing data it falls back to refreshUi,
 * which shows GoldManager's synced info and a local item. Nearly every view write in these
 * callbacks first checks that a Selectable presenter is set and selected, so setPresenter must be
 * called before results arrive or they are dropped. A tap on either click area shows a login
 * prompt and then opens GoldSystemMainActivity.
 */
package com.tencent.gallerymanager.ui.main.more.card;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.util.NetworkUtils;
import app.ads.GoldManager;
import app.gold.task.GoldTaskController;
import app.gold.task.ShopDataLoader;
import app.gold.model.TaskBundle;
import app.gold.model.TaskDetail;
import app.gold.model.TaskPage;
import app.gold.model.UrlEntry;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.more.selection.Selectable;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.goldsystem.baopi.GoldSystemMainActivity;

public class GoldCard implements View.OnClickListener {

    private static final String TAG = GoldCard.class.getSimpleName();

    private Activity activity;
    private TextView crystalScoreText;
    private TextView itemTitle;
    private TextView itemSubTitle;
    private ImageView itemImage;
    private final View group;
    private View wideClick;
    /**
     * Gate for view updates; while it is null or not selected, refreshUi, hideScore and shop
     * results leave the views alone.
     */
    private Selectable presenter;
    /**
     * The second slot is filled from the second shop detail, or from the local fallback item in
     * refreshUi.
     */
    private final TextView itemTitle1;
    private final TextView itemSubTitle1;
    private final ImageView itemImage1;

    public GoldCard(Activity activity, View root) {
        this.activity = activity;

        View itemRoot = root.findViewById(R.id.more_tab_gold_item);
        group = root.findViewById(R.id.group);
        wideClick = root.findViewById(R.id.ll_wide_click);
        crystalScoreText = (TextView) root.findViewById(R.id.crystal_score_tv);
        itemTitle = (TextView) root.findViewById(R.id.shop_item_title);
        itemSubTitle = (TextView) root.findViewById(R.id.shop_item_sub_title);
        itemImage = (ImageView) root.findViewById(R.id.shop_item_image_iv);
        itemTitle1 = (TextView) root.findViewById(R.id.shop_item_title1);
        itemSubTitle1 = (TextView) root.findViewById(R.id.shop_item_sub_title1);
        itemImage1 = (ImageView) root.findViewById(R.id.shop_item_image_iv1);

        wideClick.setOnClickListener(this);
        itemRoot.setOnClickListener(this);
    }

    // Local fallback item shown when no shop data is available
    private TaskDetail buildOfflineItem() {
        // The count 800 appears as the second slot's subtitle whenever the fallback is shown.
        TaskDetail detail = new TaskDetail();
        detail.setCount(800);
        detail.setStatus(1000);
        detail.setName(GalleryActionUtils.getStringRes(R.string.jifen_offline_text_7));
        detail.setIconRes(R.mipmap.more_fuli_loacal_item);
        return detail;
    }

    private void clearPendingLoad() {
    }

    private void hideScore() {
        // The score is hidden only while the presenter is set and selected.
        if (presenter == null || !presenter.isSelected()) {
            return;
        }

        crystalScoreText.setVisibility(View.INVISIBLE);
    }

    private void loadGoldData(boolean success, UrlEntry urlEntry) {
        // Anything short of success with a non-null UrlEntry goes straight to the fallback
        // display.
        if (success) {
            if (null != urlEntry) {
                clearPendingLoad();
                GoldManager.getInstance().requestTasks(new GoldTaskController.TaskListCallback() {
                    @Override
                    public void onSuccess(TaskPage page) {
                        if (page == null) {
                            refreshUi();
                            return;
                        }

                        // The number shown as the score is the page's getPageIndex value; score
                        // text and group are made visible without the presenter check.
                        int score = page.getPageIndex();
                        crystalScoreText.setVisibility(View.VISIBLE);
                        group.setVisibility(View.VISIBLE);
                        crystalScoreText.setText(String.valueOf(score));
                        // Shop sync starts only after a non-null page, so a failed or empty page
                        // request never reaches it.
                        GoldManager.getInstance().syncGold(new ShopDataLoader.Callback2() {
                            @Override
                            public void onOffline() {
                                // Offline and failed syncs only check the presenter and leave the
                                // slots as they are.
                                if (presenter == null) {
                                    return;
                                }

                                presenter.isSelected();
                            }

                            @Override
                            public void onLoaded(TaskBundle data) {
                                if (presenter == null || !presenter.isSelected()) {
                                    return;
                                }

                                String canonicalName = TAG;
                                // Both slots are filled together, so at least two details are
                                // needed; with one or none both slots keep their previous
                                // contents.
                                if (data != null && data.getDetails().size() > 1) {
                                    TaskDetail detail = data.getDetails().get(0);
                                    // Each detail's description is the image source handed to
                                    // Glide, and its count becomes the subtitle.
                                    Glide.with(itemImage).asDrawable().load(detail.getDescription()).into(itemImage);
                                    itemTitle.setText(detail.getName());
                                    itemSubTitle.setText(detail.getCount() + "");

                                    TaskDetail detail1 = data.getDetails().get(1);
                                    Glide.with(itemImage1).asDrawable().load(detail1.getDescription()).into(itemImage1);
                                    itemTitle1.setText(detail1.getName());
                                    itemSubTitle1.setText(detail1.getCount() + "");
                                }
                            }

                            @Override
                            public void onFail() {
                                if (presenter == null) {
                                    return;
                                }

                                presenter.isSelected();
                            }
                        });
                    }

                    @Override
                    public void onFail(int code) {
                        // Code 5 also brings up the login prompt before the fallback display runs.
                        if (5 == code) {
                            LoginPrompt.fromActivity(activity).show();
                        }
                        hideScore();
                        refreshUi();
                    }

                    @Override
                    public void onOffline() {
                        hideScore();
                        refreshUi();
                    }
                });
            } else {
                refreshUi();
            }
        } else {
            refreshUi();
        }
    }

    private void refreshUi() {
        if (presenter == null || !presenter.isSelected()) {
            return;
        }

        crystalScoreText.setVisibility(View.INVISIBLE);
        // The first slot comes from GoldManager's sync info; when that is null the slot keeps
        // whatever it showed before.
        TaskDetail detail = GoldManager.getInstance().getSyncInfo();
        if (detail != null) {
            itemImage.setImageResource(detail.getIconRes());
            itemTitle.setText(detail.getName());
            itemSubTitle.setVisibility(View.VISIBLE);
            itemSubTitle.setText(String.valueOf(detail.getCount()));
        }

        TaskDetail detail1 = buildOfflineItem();
        if (detail1 != null) {
            itemImage1.setImageResource(detail1.getIconRes());
            itemTitle1.setText(detail1.getName());
            itemSubTitle1.setVisibility(View.VISIBLE);
            itemSubTitle1.setText(String.valueOf(detail1.getCount()));
        } else {
            group.setVisibility(View.GONE);
        }
    }

    /**
     * Once the activity is dropped, login callbacks skip starting GoldSystemMainActivity.
     */
    public void release() {
        if (activity != null) {
            activity = null;
        }
    }

    public void load() {
        // Without a network the fallback display is shown and GoldManager is not initialised.
        if (NetworkUtils.isNetworkAvailable()) {
            GoldManager.getInstance().init((success, urlEntry) -> {
                loadGoldData(success, urlEntry);
            });
        } else {
            refreshUi();
        }
    }

    public void setPresenter(Selectable presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // These three report items are sent for every click, before the id is checked.
        ReportFacade.addItem(83939);
        ReportFacade.addItem(84680);
        ReportFacade.addItem(84677);

        final int id = v.getId();
        switch (id) {
            case R.id.ll_wide_click:
                LoginPrompt.fromActivity(activity).show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean b) {
                        // The page opens whenever the login callback fires, whatever result b
                        // holds, as long as release has not run.
                        if (activity != null) {
                            GoldSystemMainActivity.start(activity);
                        }
                        ReportFacade.addItem(83162);
                    }
                });
                break;
            // Same flow as the wide click area; only the final report item differs.
            case R.id.more_tab_gold_item:
                LoginPrompt.fromActivity(activity).show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean b) {
                        if (activity != null) {
                            GoldSystemMainActivity.start(activity);
                        }
                        ReportFacade.addItem(83164);
                    }
                });
        }
    }
}
