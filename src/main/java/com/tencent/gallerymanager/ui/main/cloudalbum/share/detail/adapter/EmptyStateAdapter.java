/*
 * Binds an EmptyBean to a placeholder row in the share detail list. `onCreateViewHolder` inflates
 * the empty-state layout, and the holder looks up the icon and two tip views once.
 * `onBindViewHolder` then picks the icon and tip visibility from the bean's empty flag, so a
 * recycled holder is fully reset on each bind.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.EmptyBean;

import common.feed.list.ItemBinder;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyStateAdapter
	implements ItemBinder<EmptyStateAdapter.EmptyViewHolder,EmptyBean> {

	public EmptyStateAdapter() {

	}

	@Override
	public void onBindViewHolder(EmptyViewHolder holder, EmptyBean data) {
		// When empty is true, the row shows the no-permission icon and hides both tips. Otherwise
		// it shows the uploading drawable with both tips.
		if(data.getEmpty() ) {
			holder.getIcon().setImageResource(R.mipmap.no_permission_icon);
			// INVISIBLE rather than GONE keeps the tips' space, so the icon stays at the same
			// position in both states.
			holder.getTipOne().setVisibility(View.INVISIBLE);
			holder.getTipTwo().setVisibility(View.INVISIBLE);
		} else {
			holder.getIcon().setImageResource(R.drawable.share_detail_uploading);
			holder.getTipOne().setVisibility(View.VISIBLE);
			holder.getTipTwo().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public EmptyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.share_item_detail_empty, parent, false);
		return new EmptyStateAdapter.EmptyViewHolder(view);
	}

	public static final class EmptyViewHolder extends RecyclerView.ViewHolder {

		private final ImageView icon;
		private final TextView tipOne;
		private final TextView tipTwo;


		public EmptyViewHolder(View view) {
			super(view);

			View findViewById = view.findViewById(R.id.iv_album_empty);
			// This throws at once if the layout lacks this id, so a missing view fails when the
			// holder is built rather than at bind time.
			Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.iv_album_empty)");
			this.icon = (ImageView) findViewById;


			View findViewById1 = view.findViewById(R.id.tv_tips1);
			Intrinsics.checkNotNullExpressionValue(findViewById1, "view.findViewById(R.id.tv_tips1)");
			this.tipOne = (TextView) findViewById1;


			View findViewById2 = view.findViewById(R.id.tv_tips2);
			Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.tv_tips2)");
			this.tipTwo = (TextView) findViewById2;

		}


		public final ImageView getIcon() {
			return this.icon;
		}

		public final TextView getTipOne() {
			return this.tipOne;
		}

		public final TextView getTipTwo() {
			return this.tipTwo;
		}


	}
}
