/*
 * Screen that lists shared albums with their space use and a link to the share space manager.
 * onCreate sets the layout, wires the RecyclerView to SpaceUseAdapter, hooks up the back and
 * see-space buttons, shows a loading dialog and then observes the view model's album list. Each
 * emission dismisses the dialog, replaces the adapter's items in place, refreshes every row and
 * shows the empty text only for an empty list. View lookups go through findViewCached, which is
 * backed by a map created on first use. Companion.start launches the screen from another activity.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.spaceuse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.ViewIds;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.sharespace.manager.ShareSpaceMgrActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class ShareSpaceUseActivity extends BaseFragmentTintBarActivity {
   /**
    * Single companion instance through which callers reach start.
    */
   public static final ShareSpaceUseActivity.Companion Companion = new ShareSpaceUseActivity.Companion(null);
   private final SpaceUseAdapter adapter = new SpaceUseAdapter();
   private HashMap viewCache;
   /**
    * A new view model is built with each activity instance, from the application object rather
    * than from the activity.
    */
   private final SpaceUseViewModel viewModel;

   public ShareSpaceUseActivity() {
      // The application must already be set on AppManager when the activity is constructed, or the
      // null check below throws.
      Application application = AppManager.getInstance().application;
      Intrinsics.checkNotNullExpressionValue(application, "GalleryApp.instance().mApplication");
      this.viewModel = new SpaceUseViewModel(application);
   }

   /**
    * Static accessor that gives the anonymous observer access to the private adapter.
    */
   public static final SpaceUseAdapter getAdapter(ShareSpaceUseActivity activity) {
      return activity.adapter;
   }

   // Looks up a view by id, caching the result for later calls.
   public View findViewCached(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // The int id is boxed to an Integer key.
      View cached = (View) this.viewCache.get(id);
      View view = cached;
      // A null lookup result is stored too, but a stored null counts as a miss, so that id is
      // searched again on the next call.
      if (cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setTintColor(R.color.standard_white);
      this.setContentView(R.layout.activity_share_space_use);
      int contentId = ViewIds.rvContent;
      // The second lookup of the same id is answered from the cache.
      RecyclerView recyclerView = (RecyclerView) this.findViewCached(contentId);
      Intrinsics.checkNotNullExpressionValue(recyclerView, "rvContent");
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      recyclerView = (RecyclerView) this.findViewCached(contentId);
      Intrinsics.checkNotNullExpressionValue(recyclerView, "rvContent");
      recyclerView.setAdapter(this.adapter);
      ((ImageView) this.findViewCached(ViewIds.ivBack)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            ShareSpaceUseActivity.this.onBackPressed();
         }
      });
      ((TextView) this.findViewCached(ViewIds.tvSeeSpace)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            ShareSpaceMgrActivity.launch(ShareSpaceUseActivity.this);
         }
      });
      // Shown before observing so it covers the wait for the first list; the first emission
      // dismisses it.
      this.showLoading(GalleryActionUtils.getStringRes(R.string.loading));
      this.viewModel.getShareAlbumList().observe(this, new Observer() {
         public final void onChanged(List list) {
            ShareSpaceUseActivity.this.dismissLoadingDialog();
            // Clearing and re-adding keeps the adapter's final list object, and
            // notifyDataSetChanged then rebinds every row.
            ShareSpaceUseActivity.getAdapter(ShareSpaceUseActivity.this).getItems().clear();
            List items = ShareSpaceUseActivity.getAdapter(ShareSpaceUseActivity.this).getItems();
            // A null emission fails this check, so the list is never null past this point.
            Intrinsics.checkNotNullExpressionValue(list, "it");
            items.addAll(list);
            ShareSpaceUseActivity.getAdapter(ShareSpaceUseActivity.this).notifyDataSetChanged();
            TextView emptyView = (TextView) ShareSpaceUseActivity.this.findViewCached(ViewIds.tvEmpty);
            Intrinsics.checkNotNullExpressionValue(emptyView, "tvEmpty");
            byte visibility;
            // The empty text shows only when there are no
            // albums.
            if (list.isEmpty()) {
               visibility = View.VISIBLE;
            } else {
               visibility = View.GONE;
            }

            emptyView.setVisibility(visibility);
         }

         @Override
         public void onChanged(Object value) {
            onChanged((List) value);
         }
      });
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Starts the screen with an explicit intent and no extras.
       */
      public final void start(Activity activity) {
         Intrinsics.checkNotNullParameter(activity, "activity");
         activity.startActivity(new Intent(activity, ShareSpaceUseActivity.class));
      }
   }
}
