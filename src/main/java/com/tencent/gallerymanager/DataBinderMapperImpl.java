/*
 * Maps layout ids and view tags to binding classes for the data binding library, for one layout,
 * activity_album_cache_clean. getDataBinder turns the framework layout id into a local index
 * through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against the expected
 * string before it builds CacheCleanBindingImpl. getLayoutId goes the other way, from tag to
 * layout id, and convertBrIdToString names binding-variable ids. collectDependencies adds the base
 * adapters mapper so its layouts can be resolved too.
 */
package com.tencent.gallerymanager;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {

  private static final int LAYOUT_ACTIVITYALBUMCACHECLEAN = 1;

  /**
   * Maps each framework layout id to a local index. SparseIntArray.get returns 0 for an unknown
   * id, so indexes start at 1 and callers test for > 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tencent.gallerymanager.R.layout.activity_album_cache_clean, LAYOUT_ACTIVITYALBUMCACHECLEAN);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag tells which layout variant the view came from, so a missing tag is an error and
      // not an ordinary miss.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYALBUMCACHECLEAN: {
          // Only the "_0" variant is accepted; any other tag for this layout throws instead of
          // returning null.
          if ("layout/activity_album_cache_clean_0".equals(tag)) {
            return new com.tencent.gallerymanager.cachecleanbinding.CacheCleanBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_album_cache_clean is invalid. Received: " + tag);
        }
      }
    }
    // null means this mapper does not handle the layout id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // In the multi-root version, the tag is read from the first view. No layout here has several
    // roots, so the switch has no cases and the method returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag gives 0, the same value the sparse lookup uses for a miss.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * As a nested holder class, its table is filled only when sKeys is first used; index 0 maps to
   * "_all".
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Same holder pattern for the tag-to-layout map that getLayoutId reads.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/activity_album_cache_clean_0", com.tencent.gallerymanager.R.layout.activity_album_cache_clean);
    }
  }
}
