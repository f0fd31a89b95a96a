/*
 * Runs the gold-system main screen: it builds one presenter per section, initializes GoldManager,
 * and on success requests the task page, then syncs shop data, while a separate request fills the
 * sign-in card. Results are pushed into the presenters, and a LoadingStatePresenter switches
 * between loading, empty or error, and content. The static flags rewarded and needsRefresh are
 * reset in onCreate, set by presenter callbacks, and read in onResume and onDestroy. EventBus
 * events and returns to the screen trigger reloads, and GoldManager's automatic mode is off for
 * the screen's lifetime.
 */
package com.tencent.goldsystem.baopi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ads.AdManager;
import app.ads.GoldManager;
import app.gold.model.TaskBundle;
import app.gold.model.TaskDetail;
import app.gold.model.TaskInfo;
import app.gold.model.TaskPage;
import app.gold.model.UrlEntry;
import app.gold.task.GoldTaskController;
import app.gold.task.ShopDataLoader;
import app.gold.value.ValueHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.goldsystem.baopi.sign.SignType;
import com.tencent.goldsystem.presenter.CrystalTaskPresenter;
import com.tencent.goldsystem.presenter.GoldCrystalPresenter;
import com.tencent.goldsystem.presenter.GoldShopPresenter;
import com.tencent.goldsystem.presenter.LoadingStatePresenter;
import com.tencent.goldsystem.presenter.SignCardPresenter;
import com.tencent.goldsystem.presenter.TreasureWinnerPresenter;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoldSystemMainActivity extends BaseFragmentTintBarActivity implements
        GoldCrystalPresenter.ScoreListener,
        CrystalTaskPresenter.PresenterListener,
        GoldShopPresenter.ShopListener {

    private static final String TAG = GoldSystemMainActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance; set when a task or shop item is selected, and if
     * still false when the screen is destroyed, item 83230 is reported.
     */
    public static boolean rewarded = false;
    /**
     * Set by banner or shop item clicks; onResume clears it and reloads the tasks.
     */
    public static boolean needsRefresh = false;

    public static String EXTRA_COME_FROM = "come_from_key";
    public static int FROM_DEFAULT = 1;
    public static int FROM_OTHER = 2;

    /**
     * presenters
     */
    private GoldCrystalPresenter pointPresenter;
    private SignCardPresenter signPresenter;
    private CrystalTaskPresenter crystalPresenter;
    private TreasureWinnerPresenter exchangePresenter;
    private GoldShopPresenter webNavigator;
    private LoadingStatePresenter loadingPresenter;

    public static void start(Context context) {
        startFrom(context, FROM_DEFAULT);
    }


    /**
     * Runs on every resume, reporting task 1 only when the ad with this id is installed.
     */
    private void reportTaskStatus() {
        boolean installed = AdManager.getInstance().hasInstalledAd(92001010);
        if (installed) {
            GoldManager.getInstance().reportTask(1);
        }
    }

    private void initPresenters() {
        pointPresenter = new GoldCrystalPresenter(this, this);
        signPresenter = new SignCardPresenter(this);
        crystalPresenter = new CrystalTaskPresenter(this, this);
        // Registered as a lifecycle observer so it receives this activity's lifecycle events.
        getLifecycle().addObserver(crystalPresenter);
        exchangePresenter = new TreasureWinnerPresenter(this);
        webNavigator = new GoldShopPresenter(this, this);
        loadingPresenter = new LoadingStatePresenter(this);
        loadingPresenter.showLoading(true);

        // Starts at a score of zero and resets both static flags, so a new instance does not
        // inherit them from an earlier one.
        pointPresenter.updateScore(0, false);
        rewarded = false;
        needsRefresh = false;
    }

    /**
     * A successful init loads tasks; a failed one hides the spinner and shows the error state.
     */
    private void handleTaskResult(boolean result, UrlEntry url) {
        if (result) {
            requestTasks(false);
        } else {
            loadingPresenter.showLoading(false);
            loadingPresenter.showEmptyOrContent(true, false);
        }
    }

    /**
     * Starts two independent requests: the task page, which on success chains a gold sync for the
     * shop and banner, and the sign record for the sign-in card; useCache only reaches
     * updateScore.
     */
    private void requestTasks(boolean useCache) {
        GoldManager.getInstance().requestTasks(new GoldTaskController.TaskListCallback() {
            @Override
            public void onOffline() {
                loadingPresenter.showEmptyOrContent(true, true);
            }

            @Override
            public void onSuccess(TaskPage page) {
                if (page == null) {
                    // A null page returns without touching the loading state.
                    return;
                }
                pointPresenter.updateScore(page.getPageIndex(), useCache);
                crystalPresenter.bindData(page);
                signPresenter.refreshSignCard();

                // The shop sync starts only after a task page has arrived, so shop and banner data
                // are not loaded when the task request fails.
                GoldManager.getInstance().syncGold(new ShopDataLoader.Callback2() {
                    @Override
                    public void onOffline() {
                        loadingPresenter.showEmptyOrContent(true, true);
                    }

                    @Override
                    public void onLoaded(TaskBundle bundle) {
                        // Both branches show content; only a non-null bundle sets the record link
                        // and passes its details, otherwise null is passed to the shop list.
                        if (bundle != null) {
                            loadingPresenter.showLoading(false);
                            loadingPresenter.showEmptyOrContent(false, false);
                            webNavigator.setJumpUrl("https://tool.example/j/jfdh_record");
                            webNavigator.updateItems(bundle.getDetails());
                        } else {
                            loadingPresenter.showLoading(false);
                            loadingPresenter.showEmptyOrContent(false, false);
                            webNavigator.updateItems(null);
                        }

                        // Called for both outcomes, with a null bundle in the else case.
                        exchangePresenter.showBanner(bundle);
                    }

                    @Override
                    public void onFail() {
                        loadingPresenter.showLoading(false);
                        loadingPresenter.showEmptyOrContent(true, false);
                    }
                });
            }

            @Override
            public void onFail(int code) {
                loadingPresenter.showLoading(false);
                loadingPresenter.showEmptyOrContent(true, false);
                // Code 5 also asks the user to log in, after the error state is shown.
                if (5 == code) {
                    //提示登录
                    LoginPrompt.fromActivity(GoldSystemMainActivity.this).show();
                }
            }
        });


        GoldManager.getInstance().fetchTaskList(new GoldTaskController.SignRecordCallback() {
            @Override
            public void onNoData() {
                // With no record the card shows seven default days and a count of 0; onFail falls
                // back the same way.
                SignType[] signTypes = new SignType[7];
                Arrays.fill(signTypes, SignType.TYPE_DEFAULT);
                signPresenter.updateSignData(0, signTypes);
            }

            @Override
            public void onSignDays(int days, SignType[] results) {
                signPresenter.updateSignData(days, results);
            }

            @Override
            public void onFail() {
                SignType[] signTypes = new SignType[7];
                Arrays.fill(signTypes, SignType.TYPE_DEFAULT);
                signPresenter.updateSignData(0, signTypes);
            }
        });
    }

    @Override
    public void onSyncStateChanged(boolean refreshed) {
        // Shows a progress dialog while refreshed is true and dismisses it when false.
        if (refreshed) {
            showLoading("领取积分中...");
        } else {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onBannerClick() {
        needsRefresh = true;
    }

    @Override
    public void onItemSelected(TaskDetail detail) {
        needsRefresh = true;
        rewarded = true;
    }

    private void loadData() {
        loadingPresenter.showLoading(true);
        GoldManager.getInstance().init((result, url) -> handleTaskResult(result, url));
    }


    /**
     * Counts whole days since the stored time by integer division: 36 hours gives 1, which is
     * reported and resets the stamp, while 20 hours gives 0 and keeps the old stamp. With nothing
     * stored the start is 0, so the count is days since the epoch.
     */
    private void reportDaysSinceLastJif() {
        long prevTime = PrefStore.getInstance().getLong("JIF_TIME", 0L);
        long currentTime = System.currentTimeMillis();
        long diffDays = (currentTime - prevTime) / (1000 * 60 * 60 * 24);
        if (diffDays > 0) {
            ReportFacade.addParamValues(83175, String.valueOf(diffDays));
            PrefStore.getInstance().putLong("JIF_TIME", System.currentTimeMillis());
        }
    }

    public static void startFrom(Context context, int from) {
        Intent intent = new Intent(context, GoldSystemMainActivity.class);
        intent.putExtra(EXTRA_COME_FROM, from);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_system_main);
        initPresenters();
        loadData();

        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setTintDrawable(R.drawable.gold_status_bar_bg, false);
        ReportFacade.addItem(83071);
        // Automatic mode stays off while this screen exists and is turned back on in onDestroy.
        GoldManager.getInstance().setAutomatic(false);
        reportDaysSinceLastJif();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GoldManager.getInstance().setAutomatic(true);
        if (loadingPresenter != null) {
            loadingPresenter.stopLoadingImage();
        }

        if (crystalPresenter != null) {
            crystalPresenter.clearActivity();
        }

        if (exchangePresenter != null) {
            exchangePresenter.stopRolling();
        }

        if (!rewarded) {
            ReportFacade.addItem(83230);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Values 1 to 3 reload tasks with useCache true, 4 reloads with false, and any other value is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ValueHolder valueHolder) {
        if (valueHolder == null) {
            return;
        }
        int task = valueHolder.getValue();
        if ((2 == task) || (1 == task) || (3 == task)) {
            requestTasks(true);
            return;
        }
        if (4 == task) {
            requestTasks(false);
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            // The flag is cleared before the reload so one resume consumes it.
            needsRefresh = false;
            requestTasks(false);
        }

        reportTaskStatus();
    }

    @Override
    public void onScoreChanged(int score) {
    }

    @Override
    public void onListUpdated() {
    }

    @Override
    public void onItemsUpdated() {
        loadingPresenter.markInitialized();
    }

    @Override
    public void onItemSelected(TaskInfo task) {
        // Unlike the TaskDetail overload, this sets only rewarded and does not schedule a reload
        // on resume.
        rewarded = true;
    }


}
