/*
 * Drives a banner view, found in the given container, that shows one TipsPopItem at a time and
 * registers itself with TipsPopManager on construction. showTips may be called off the UI thread:
 * it stores the item under a lock, then on the UI thread rereads the latest item, sets the icon,
 * close button, text and background, and fades the banner in. The banner fades out on the close
 * button, on hide, or when hideRunnable fires on the given handler after the item's createTime in
 * milliseconds. hide clears the current item and can tell the listener which popType closed.
 */
package com.tencent.gallerymanager.ui.main.timeline;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.tips.TipsPopItem;
import com.tencent.gallerymanager.ui.main.tips.TipsPopManager;

public class MainHeadTips implements View.OnClickListener {
  public Activity activity;
  private View root;
  private Handler handler;
  private Listener listener;
  private ImageView icon, closeButton, loadingIcon;
  private TextView textView;
  /**
   * Guards currentTips, which showTips may write from any thread while the UI thread reads it.
   */
  private Object lock = new Object();
  private TipsPopItem currentTips;
  private ObjectAnimator fadeOutAnimator;
  private ObjectAnimator fadeInAnimator;
  private ObjectAnimator loadingAnimator;
  private TipsPopManager tipsManager;
  /**
   * Passes true, so an automatic hide also reports onTipsClosed to the listener.
   */
  private Runnable hideRunnable = new Runnable() {
    @Override public void run() {
      hide(true);
    }
  };

  public MainHeadTips(Activity activity, ViewGroup container, Handler handler) {
    this.activity = activity;
    this.handler = handler;
    root = container.findViewById(R.id.main_head_tips_view);
    // Starts hidden, so the first show finds a non-visible root and runs the fade-in.
    root.setVisibility(View.GONE);
    bindViews(root);
    tipsManager = TipsPopManager.getInstance();
    tipsManager.attach(this);
  }

  private void applyTips(TipsPopItem tips) {
    // Text is parsed as HTML. A zero color, icon or background resource id leaves the previous
    // value in place.
    if (tips.text != null) {
      textView.setText(Html.fromHtml(tips.text));

      if (tips.colorRes != 0) {
        textView.setTextColor(activity.getResources().getColor(tips.colorRes));
      }
    }

    if (tips.iconRes != 0) {
      icon.setImageResource(tips.iconRes);
    }

    if (tips.backgroundRes != 0) {
      root.setBackgroundResource(tips.backgroundRes);
    }
  }

  // Flag 2 shows the spinning loading icon, 4 the static icon, 16 the close button, 8 the text.
  private void updateViews(TipsPopItem tips) {
    if (!tips.hasFlag(2) && !tips.hasFlag(4)) {
      icon.setVisibility(View.GONE);
      loadingIcon.setVisibility(View.GONE);
    }

    if (tips.hasFlag(2)) {
      loadingIcon.setVisibility(View.VISIBLE);
      icon.setVisibility(View.GONE);

      // The spinner animator is created once and reused. When the static icon takes over, end()
      // stops it at its final rotation.
      if (loadingAnimator == null) {
        loadingAnimator = createLoadingAnimator(loadingIcon);
      }

      loadingAnimator.start();
    } else if (tips.hasFlag(4)) {
      loadingIcon.setVisibility(View.GONE);
      icon.setVisibility(View.VISIBLE);

      if (loadingAnimator != null) {
        loadingAnimator.end();
      }

      if (tips.iconRes != 0) {
        icon.setImageResource(tips.iconRes);
      }
    }

    if (tips.hasFlag(16)) {
      // A blue-tint background gets the matching blue close icon.
      if (tips.backgroundRes == R.drawable.main_tips_bg_blue_tint) {
        closeButton.setImageResource(R.drawable.main_tips_close_blue);
      } else {
        closeButton.setImageResource(R.drawable.main_tips_close);
      }

      closeButton.setVisibility(View.VISIBLE);
    } else {
      closeButton.setVisibility(View.GONE);
    }

    if (tips.hasFlag(8)) {
      textView.setVisibility(View.VISIBLE);
    } else {
      textView.setVisibility(View.GONE);
    }
  }

  private void setCurrentTips(TipsPopItem tips) {
    synchronized (lock) {
      this.currentTips = tips;
    }
  }

  private void bindViews(View view) {
    icon = (ImageView) (view.findViewById(R.id.main_head_tips_icon));
    loadingIcon = (ImageView) (view.findViewById(R.id.main_head_tips_loading_icon));
    closeButton = (ImageView) (view.findViewById(R.id.main_head_tips_close));
    textView = (TextView) (view.findViewById(R.id.main_head_tips_text));
    closeButton.setOnClickListener(this);
    root.setOnClickListener(this);
  }

  private void show() {
    if (root == null) {
      return;
    }

    if (fadeInAnimator == null) {
      fadeInAnimator = createShowAnimator(root);
    }

    if (handler != null) {
      handler.removeCallbacks(hideRunnable);
    }

    // Cancelling a running fade-out still fires its end callback, which sets the root GONE, so the
    // fade-in below runs because the root is no longer visible. The cancelled animator is dropped
    // so that hide builds a fresh one.
    if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
      fadeOutAnimator.cancel();
      fadeOutAnimator = null;
    }

    // A banner that is already visible only gets its content and hide timer refreshed.
    if (root.getVisibility() != View.VISIBLE) {
      fadeInAnimator.start();
    }

    // A createTime of 0 keeps the banner up until it is closed.
    if (getCurrentTips() != null && getCurrentTips().createTime != 0) {
      handler.postDelayed(hideRunnable, getCurrentTips().createTime);
    }

    ReportFacade.addItem(83928);
  }

  /**
   * isToggleClick decides whether the listener hears about the close, and popType 0 is reported
   * when no item is current. Clearing the current item means a showTips runnable still queued
   * finds null and shows nothing.
   */
  public void hide(boolean isToggleClick) {
    if (root == null) {
      return;
    }

    if (handler != null) {
      handler.removeCallbacks(hideRunnable);
    }

    if (fadeOutAnimator == null) {
      fadeOutAnimator = createHideAnimator(root);
    } else {
      // A reused fade-out is cancelled before it restarts, so it runs again from full opacity.
      fadeOutAnimator.cancel();
    }

    fadeOutAnimator.start();
    int id;

    if (getCurrentTips() != null) {
      id = getCurrentTips().popType;
    } else {
      id = 0;
    }

    setCurrentTips(null);

    if (isToggleClick && listener != null) {
      listener.onTipsClosed(id);
    }
  }

  public TipsPopItem getCurrentTips() {
    synchronized (lock) {
      return currentTips;
    }
  }

  protected ObjectAnimator createHideAnimator(final View target) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(target, "Alpha", 1.0F, 0.0F);
    animator.setDuration(300L);
    animator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animation) {
      }

      @Override public void onAnimationEnd(Animator animation) {
        if (target != null) {
          // Setting GONE at the end frees the banner's layout space.
          target.setVisibility(View.GONE);
        }
      }

      @Override public void onAnimationCancel(Animator animation) {
      }

      @Override public void onAnimationRepeat(Animator animation) {
      }
    });
    return animator;
  }

  protected ObjectAnimator createLoadingAnimator(final View target) {
    // One linear full turn per second, repeating until ended.
    ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", 0.0F, 360.0F);
    animator.setRepeatMode(ValueAnimator.RESTART);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.setInterpolator(new LinearInterpolator());
    animator.setDuration(1000L);
    return animator;
  }

  protected ObjectAnimator createShowAnimator(final View target) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(target, "Alpha", 0.0F, 1.0F);
    animator.setDuration(300L);
    animator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animation) {
        if (target != null) {
          // Made visible at the start so the rising alpha can be seen.
          target.setVisibility(View.VISIBLE);
        }
      }

      @Override public void onAnimationEnd(Animator animation) {
      }

      @Override public void onAnimationCancel(Animator animation) {
      }

      @Override public void onAnimationRepeat(Animator animation) {
      }
    });
    return animator;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void showTips(final TipsPopItem tips) {
    if (tips == null) {
      return;
    }

    setCurrentTips(tips);

    if (activity != null) {
      // The runnable rereads currentTips instead of using tips. When several calls queue up, each
      // applies the newest item, and a hide in between leaves nothing to show.
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          TipsPopItem latest = getCurrentTips();
          if (latest == null) {
            return;
          }
          updateViews(latest);
          applyTips(latest);
          show();
        }
      });
    }
  }

  @Override public void onClick(View view) {
    // The close button hides with listener notification. A tap on the banner passes the current
    // item, which is null after a hide.
    if (view.getId() == R.id.main_head_tips_close) {
      hide(true);
      ReportFacade.addItem(83962);
    } else if (view.getId() == R.id.main_head_tips_view) {
      if (listener != null) {
        listener.onTipsClick(getCurrentTips());
      }
    }
  }

  /**
   * Lets the owner react when a tip is closed and when the banner is tapped.
   */
  public interface Listener {
    void onTipsClosed(int popType);

    void onTipsClick(TipsPopItem item);
  }
}
