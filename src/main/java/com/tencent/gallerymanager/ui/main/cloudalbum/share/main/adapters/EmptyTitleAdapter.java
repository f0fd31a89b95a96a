/*
 * Binds a ShareSwitchItem to an item_share_empty_title row that offers an add-new button. On each
 * bind, the item's checked flag sets the row height: full parent height when checked, content
 * height otherwise. Tapping tv_add_new reports an analytics event and then asks
 * CloudSpaceFragment's actions to show the create-album dialog, using the activity given at
 * construction.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import common.feed.list.ItemBinder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareSwitchItem;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceFragment;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyTitleAdapter implements ItemBinder<EmptyTitleAdapter.EmptyTitleHolder, ShareSwitchItem> {

    private final Activity activity;

    public EmptyTitleAdapter(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(EmptyTitleHolder emptyTitleHolder, ShareSwitchItem shareSwitchItem) {
        Intrinsics.checkNotNullParameter(emptyTitleHolder, "holder");
        Intrinsics.checkNotNullParameter(shareSwitchItem, "data");
        ViewGroup.LayoutParams layoutParams = emptyTitleHolder.itemView.getLayoutParams();
        // A row with no layout params keeps its current height; the checked flag is applied only
        // when params exist.
        if (layoutParams != null) {
            boolean bl = shareSwitchItem.getChecked();
            // -1: match parent, -2: wrap content
            if (bl) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        // A new listener is set on every bind, replacing the one from the holder's previous
        // binding.
        emptyTitleHolder.itemView.findViewById(R.id.tv_add_new).setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                ReportFacade.addItem(84419);
                // The activity is read through the static getActivity accessor; the other
                // arguments are passed as fixed values.
                CloudSpaceFragment.CloudAlbumActions.showCreateAlbumDialogDefault(CloudSpaceFragment.ACTIONS, EmptyTitleAdapter.getActivity(EmptyTitleAdapter.this), true, 0, 1, 4, null);
            }
        });
    }

    @Override
    public EmptyTitleHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_share_empty_title, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new EmptyTitleHolder(view);
    }

    /**
     * Static accessor through which the anonymous click listener reaches the private activity
     * field.
     */
    public static final Activity getActivity(EmptyTitleAdapter adapter) {
        return adapter.activity;
    }

    public static final class EmptyTitleHolder
    extends RecyclerView.ViewHolder {
        public EmptyTitleHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }
    }
}
