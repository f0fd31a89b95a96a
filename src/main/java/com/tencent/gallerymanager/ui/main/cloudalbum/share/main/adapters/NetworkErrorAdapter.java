/*
 * Binds a ShareFooterItem to a share_item_network_error row whose whole view acts as a retry
 * button. A click runs onRetryClick, which starts as the no-op NetworkErrorDefaultClick until the
 * owner calls setOnRetryClick. The footer data is only null-checked, never displayed.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import common.feed.list.ItemBinder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareFooterItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkErrorAdapter implements ItemBinder<NetworkErrorAdapter.NetworkErrorHolder, ShareFooterItem> {

    private Function0<Unit> onRetryClick = NetworkErrorDefaultClick.INSTANCE;

    @Override
    public void onBindViewHolder(NetworkErrorHolder networkErrorHolder, ShareFooterItem shareMainItem) {
        Intrinsics.checkNotNullParameter(networkErrorHolder, "holder");
        Intrinsics.checkNotNullParameter(shareMainItem, "data");
        networkErrorHolder.itemView.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                // The callback is read at click time, not at bind time. A setOnRetryClick call
                // made after binding therefore also applies to rows already on screen.
                NetworkErrorAdapter.this.getOnRetryClick().invoke();
            }
        });
    }

    @Override
    public NetworkErrorHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_item_network_error, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "rootView");
        return new NetworkErrorHolder(view);
    }

    public final Function0<Unit> getOnRetryClick() {
        return this.onRetryClick;
    }

    /**
     * Rejects null; to make retry do nothing, pass an empty callback instead.
     */
    public final void setOnRetryClick(Function0<Unit> function0) {
        Intrinsics.checkNotNullParameter(function0, "<set-?>");
        this.onRetryClick = function0;
    }

    public static final class NetworkErrorHolder
    extends RecyclerView.ViewHolder {
        public NetworkErrorHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }
    }
}
