/*
 * Declares a data-binding holder that exposes six views of a cache-clean screen as final public
 * fields. The protected constructor sets them once, after the base ViewDataBinding is initialised,
 * from views a concrete subclass supplies in a fixed argument order. No binding variables or
 * expressions live here, so callers use the fields only to reach the inflated views.
 */
package com.tencent.gallerymanager.cachecleanbinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.LottieRedPack;

public abstract class CacheCleanBinding extends ViewDataBinding {
  @NonNull
  public final LottieRedPack lottieRedPack;
  @NonNull
  public final RelativeLayout cacheCleanContainer;
  @NonNull
  public final RelativeLayout titleLayout;
  @NonNull
  public final RelativeLayout rootLayout;
  @NonNull
  public final TextView cleanBtn;
  @NonNull
  public final TextView cacheTrueTitle;

  /**
   * Arguments arrive in the order built by CacheCleanBindingImpl from its bindings array. The back
   * button is passed in but kept in no field.
   */
  protected CacheCleanBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCleanBackBtn, LottieRedPack lottieRedPack, RelativeLayout rlCacheCleanContainer,
      RelativeLayout rlTitle, RelativeLayout rootLayout, TextView tvCacheTrueTitle,
      TextView tvCleanBtn) {
    // The base class must be initialised first, with the binding component, root view and local
    // field count, before the view fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.lottieRedPack = lottieRedPack;
    this.cacheCleanContainer = rlCacheCleanContainer;
    this.titleLayout = rlTitle;
    // Holds the outermost layout of the screen, the view the subclass finds in slot 0 of its
    // bindings array.
    this.rootLayout = rootLayout;
    this.cleanBtn = tvCleanBtn;
    this.cacheTrueTitle = tvCacheTrueTitle;
  }
}
