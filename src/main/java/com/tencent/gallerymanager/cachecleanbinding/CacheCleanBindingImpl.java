/*
 * Concrete binding for the cache-clean screen: it looks up the views once and has no variables to
 * bind. The static table maps six view ids to slots 1 to 6 of a seven-slot bindings array, and
 * slot 0 holds the root. mapBindings walks the inflated tree to fill that array, and the private
 * constructor casts the slots into the superclass fields. mDirtyFlags marks a pending rebind:
 * invalidateAll sets it to 1 and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is non-zero.
 */
package com.tencent.gallerymanager.cachecleanbinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.LottieRedPack;

public class CacheCleanBindingImpl extends CacheCleanBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Each value is the view's slot in the bindings array; the constructor reads slots 1 to 6 by
    // these same numbers, so the two must change together.
    sViewsWithIds.put(R.id.rl_cache_clean_container, 1);
    sViewsWithIds.put(R.id.rl_title, 2);
    sViewsWithIds.put(R.id.iv_clean_back_btn, 3);
    sViewsWithIds.put(R.id.tv_cache_true_title, 4);
    sViewsWithIds.put(R.id.tv_clean_btn, 5);
    sViewsWithIds.put(R.id.lottie_red_pack, 6);
  }

  /**
   * Starts with all bits set, so the binding reads as dirty until the constructor's invalidateAll
   * narrows it to 1.
   */
  private long mDirtyFlags = -1L;

  public CacheCleanBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private CacheCleanBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[3], (LottieRedPack) bindings[6],
        (RelativeLayout) bindings[1], (RelativeLayout) bindings[2], (RelativeLayout) bindings[0],
        (TextView) bindings[4], (TextView) bindings[5]);
    // Clears the tag on the root layout that mapBindings used to locate it; setRootTag then
    // attaches this binding to the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // The flag is read and written only under the instance lock, so invalidateAll, executeBindings
    // and hasPendingBindings see each other's changes.
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    this.requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // There are no declared variables: any id is reported as set and nothing is stored.
    boolean variableSet = true;
      return variableSet;
  }



  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field count passed up is 0, so no observable fields are registered and a field
    // change never marks the binding dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // With no expressions to evaluate, a rebind only clears the pending flag, so
      // hasPendingBindings turns false afterwards.
      mDirtyFlags = 0;
    }
  }
}
