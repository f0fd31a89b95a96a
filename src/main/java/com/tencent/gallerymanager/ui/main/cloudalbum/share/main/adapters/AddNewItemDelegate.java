/*
 * Binds ShareEmptyItem entries in a feed list to an "add new" row, and opens the cloud space
 * screen when the row is clicked. onCreateViewHolder inflates the row layout, and onBindViewHolder
 * attaches a click listener to it. The listener records report event 84419 and then calls
 * CloudSpaceFragment's companion start with the activity given to the constructor. The bound
 * item's data is null-checked but otherwise unused.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceFragment;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareEmptyItem;

import kotlin.jvm.internal.Intrinsics;

public final class AddNewItemDelegate implements common.feed.list.ItemBinder<AddNewItemDelegate.AddNewHolder, ShareEmptyItem> {
   private final Activity activity;

   public AddNewItemDelegate(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      this.activity = activity;
   }

   /**
    * Static accessor that lets the anonymous click listener reach the private activity field.
    */
   public static final Activity getActivity(AddNewItemDelegate delegate) {
      return delegate.activity;
   }

   @Override
   public void onBindViewHolder(AddNewItemDelegate.AddNewHolder holder, ShareEmptyItem data) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      Intrinsics.checkNotNullParameter(data, "data");
      // The listener is set again on every bind, so a recycled holder always gets a fresh handler
      // from this delegate.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            ReportFacade.addItem(84419);
            CloudSpaceFragment.Companion.start(AddNewItemDelegate.getActivity(AddNewItemDelegate.this), true, 20, 2);
         }
      });
   }

   @Override
   public AddNewItemDelegate.AddNewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // attachToRoot is false because RecyclerView attaches the returned view itself.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_add_new, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      return new AddNewItemDelegate.AddNewHolder(view);
   }

   public static final class AddNewHolder extends RecyclerView.ViewHolder {
      public AddNewHolder(View view) {
         super(view);
         Intrinsics.checkNotNullParameter(view, "view");
      }
   }
}
