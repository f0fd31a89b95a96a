/*
 * Switches an activity's gold screen between loading, empty and content states by setting the
 * visibility of the shop, treasure, task list, empty and loading views, starting or clearing the
 * loading animation as it goes. It also watches the scroll view. Scrolling down past 55dp fades
 * the title background in, and scrolling back up above that point fades it out. The first time the
 * shop or treasure section becomes visible, an exposure event is reported for it. Views are looked
 * up once in the constructor, so the activity's layout must already be set.
 */
package com.tencent.goldsystem.presenter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.sharpP.SharpPImageView;

public class LoadingStatePresenter {
    private SharpPImageView loadingImage;
    private View emptyView;
    private View loadingView;
    private View taskListView;
    private View shopView;
    private View treasureView;
    private TextView emptyText;
    private Activity activity;
    private boolean initialized;
    private ImageView titleBgImage;
    private NestedScrollView scrollView;
    /**
     * Set true by showTitleBg and false by hideTitleBg, so each fade runs once per change of
     * direction.
     */
    private boolean titleBgHidden = false;
    /**
     * Created lazily on first use and reused, so each run restarts from the animator's start
     * value.
     */
    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;
    private boolean shopExposed = false;
    private boolean treasureExposed = false;

    public LoadingStatePresenter(Activity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * Fades alpha from 1 to 0 over 500 ms. It does nothing unless the background was last faded
     * in, and it always starts from full alpha, even if the fade-in is still running.
     */
    private void hideTitleBg() {
        if (!titleBgHidden) {
            return;
        }
        titleBgHidden = false;
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(1f, 0f);
            hideAnimator.setDuration(500);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    titleBgImage.setAlpha((float) animation.getAnimatedValue());
                }
            });
        }
        hideAnimator.start();
    }

    private void initViews() {
        emptyView = activity.findViewById(R.id.layout_empty);
        emptyText = (TextView) activity.findViewById(R.id.empty_text_tv);
        loadingView = activity.findViewById(R.id.layout_loading);
        taskListView = activity.findViewById(R.id.layout_task_list);
        shopView = activity.findViewById(R.id.layout_shop);
        treasureView = activity.findViewById(R.id.gold_treasure_lay);
        titleBgImage = (ImageView) activity.findViewById(R.id.title_bg_iv);
        scrollView = (NestedScrollView) activity.findViewById(R.id.scroll_view);
        loadingImage = (SharpPImageView) activity.findViewById(R.id.loading_siv);
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY)
                -> onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        String log = "scrollX:" + scrollX + " scrollY:" + scrollY + " oldScrollX:" + oldScrollX + " oldScrollY:" + oldScrollY;
        // Direction comes from comparing the old and new scrollY. Going from 40 to 60 shows the
        // background and going from 60 to 40 hides it, given a 55dp threshold of about 50px; a
        // position exactly at the threshold does neither.
        if (oldScrollY > scrollY) {
            if (scrollY < GalleryActionUtils.dpToPxNoActivity(55f)) {
                hideTitleBg();
            }
        } else {
            if (scrollY > GalleryActionUtils.dpToPxNoActivity(55f)) {
                showTitleBg();
            }
        }

        // report the first time the shop section scrolls into view
        if (!shopExposed) {
            // getLocalVisibleRect overwrites r1 with the shop's visible part and returns true if
            // any of it is on screen, so the hit rect filled first is not what decides the result.
            Rect r1 = new Rect();
            scrollView.getHitRect(r1);
            if (shopView.getLocalVisibleRect(r1)) {
                ReportFacade.addItem(83231);
                shopExposed = true;
            }
        }

        // Same check for the treasure section, reported at most once per presenter.
        if (!treasureExposed) {
            Rect r1 = new Rect();
            scrollView.getHitRect(r1);
            if (treasureView.getLocalVisibleRect(r1)) {
                ReportFacade.addItem(83292);
                treasureExposed = true;
            }
        }
    }

    private void showTitleBg() {
        if (titleBgHidden) {
            return;
        }
        titleBgHidden = true;
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(0f, 1f);
            showAnimator.setDuration(500);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    titleBgImage.setAlpha((float) animation.getAnimatedValue());
                }
            });
        }
        showAnimator.start();
    }

    /**
     * Stops and clears the loading animation without changing any view's visibility.
     */
    public void stopLoadingImage() {
        if (null != loadingImage) {
            loadingImage.stop();
            loadingImage.clear();
        }
    }

    public void markInitialized() {
        if (!initialized) {
            initialized = true;
        }
    }

    /**
     * Both branches stop and clear the loading animation. The empty state hides the treasure view
     * with GONE but the shop and task list with INVISIBLE, so those two keep their space.
     */
    public void showEmptyOrContent(boolean isEmpty, boolean offline) {
        if (isEmpty) {
            // Callers pass true when offline (GoldManager's two onOffline callbacks) and false on failures.
            if (offline) {
                emptyText.setText(R.string.jifen_please_connect);
            } else {
                emptyText.setText(R.string.str_cloud_get_operations_error);
            }

            shopView.setVisibility(View.INVISIBLE);
            treasureView.setVisibility(View.GONE);
            taskListView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            loadingImage.stop();
            loadingImage.clear();

            emptyView.setVisibility(View.VISIBLE);
        } else {
            shopView.setVisibility(View.VISIBLE);
            treasureView.setVisibility(View.VISIBLE);
            taskListView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            loadingImage.stop();
            loadingImage.clear();

            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding the loading state shows the content and makes the empty view INVISIBLE, whereas
     * showEmptyOrContent uses GONE for it.
     */
    public void showLoading(boolean show) {
        if (show) {
            shopView.setVisibility(View.INVISIBLE);
            treasureView.setVisibility(View.GONE);
            taskListView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);

            loadingView.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            // The image is set again on each show because the hide branch clears it.
            loadingImage.setSharpPImage(R.raw.tri_loading);
            loadingImage.resume();
        } else {
            shopView.setVisibility(View.VISIBLE);
            treasureView.setVisibility(View.VISIBLE);
            taskListView.setVisibility(View.VISIBLE);

            loadingImage.stop();
            loadingImage.clear();
            loadingImage.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }
}
