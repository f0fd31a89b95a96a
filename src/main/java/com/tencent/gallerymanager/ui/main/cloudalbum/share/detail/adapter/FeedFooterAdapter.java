/*
 * Binds a FeedFootBean to a footer row holding a divider line, a date and a delete link.
 * `onBindViewHolder` shows either the line (type 1) or the date, then shows the delete link when
 * the bean allows it. A click on the link goes one of two ways. If dateText is non-empty, the link
 * shows that text and the click calls clickAction directly. Otherwise a confirmation dialog opens,
 * and its delete button calls clickAction. clickAction receives the holder's layout position and
 * defaults to the no-op DefaultClickAction until setClickAction replaces it.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.FeedFootBean;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareAlbumDetailActivity;

import common.feed.list.ItemBinder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FeedFooterAdapter
	implements ItemBinder<FeedFooterAdapter.FooterViewHolder, FeedFootBean> {



	private final Activity activity;

	/**
	 * The defaults make a click harmless until a real action is installed, and keep the dialog
	 * path active.
	 */
	public FeedFooterAdapter(Activity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		this.activity = activity;
		clickAction = DefaultClickAction.INSTANCE;
		dateText = "";
	}

	/**
	 * Static accessors that let outside code reach the private dialog method and the activity
	 * field.
	 */
	public static final void showDeleteDialogFor(FeedFooterAdapter adapter, Activity activity, int position) {
		adapter.showDeleteDialog(activity, position);
	}

	public static final Activity getActivity(FeedFooterAdapter adapter) {
		return adapter.activity;
	}

	/**
	 * The positive button is labelled cancel and only dismisses. The negative button, labelled
	 * delete, dismisses and then runs clickAction with the position captured when the dialog
	 * opened.
	 */
	private final void showDeleteDialog(Activity activity, final int position) {

		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity,
			ShareAlbumDetailActivity.class);
		builder.setTitle("删除动态");
		builder.setMessage("确定删除该条动态吗?");
		builder.setPositiveButton(R.string.cancel,
			DismissClickListener.INSTANCE);
		builder.setNegativeButton(R.string.enter_delete,
			new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which
				) {
					dialog.dismiss();
					getClickAction().invoke(position);
				}
			});
		// The constant 2 requests the two-button dialog type, as the check message below shows.
		Dialog dialog = builder.createDialog(2);
		Intrinsics.checkNotNullExpressionValue(dialog, "DialogManager.Builder(ac….Builder.TYPE_TWO_BUTTON)");
		dialog.show();
	}

	/**
	 * A non-empty value replaces the delete link's label and sends clicks straight to clickAction,
	 * with no confirmation dialog.
	 */
	private String dateText;

	public final String getDateText() {
		return this.dateText;
	}

	private Function1<? super Integer, Unit> clickAction;

	public final Function1<Integer, Unit> getClickAction() {
		return (Function1<Integer, Unit>) this.clickAction;
	}

	public final void setDateText(String dateText) {

		this.dateText = dateText;
	}

	public final void setClickAction(Function1<? super Integer, Unit> clickAction) {

		this.clickAction = clickAction;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(FooterViewHolder holder, FeedFootBean data) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		Intrinsics.checkNotNullParameter(data, "data");
		// For type 1 the date view is hidden and its text is left untouched. Other types reset the
		// date text from the bean on each bind.
		if (data.getType() == 1) {
			holder.getLineView().setVisibility(View.VISIBLE);
			holder.getDateView().setVisibility(View.GONE);
		} else {
			holder.getLineView().setVisibility(View.GONE);
			holder.getDateView().setVisibility(View.VISIBLE);
			holder.getDateView().setText(data.getDate());
		}

		TextView delete = holder.getDeleteView();
		boolean figure = data.isShowDelete() ;

		delete.setVisibility(figure ? View.VISIBLE : View.GONE);

		// The separator is appended only when the date is visible, and in that case the date text
		// was just reset from the bean. Rebinding therefore adds one separator rather than
		// stacking them.
		if(figure) {
			if(holder.getDateView().getVisibility() == View.VISIBLE) {
				holder.getDateView().setText(holder.getDateView().getText().toString() + "  · ");
			}
		}

		if(!TextUtils.isEmpty(dateText)) {
			holder.getDeleteView().setText(dateText);
		}
		// The position is read when the click happens, not at bind time, so it follows the holder
		// if rows have moved.
		holder.getDeleteView().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {

				if(!TextUtils.isEmpty(dateText)) {
					getClickAction().invoke(holder.getLayoutPosition());
				} else {
					showDeleteDialog(activity, holder.getLayoutPosition());
				}
			}
		});

	}

	@Override
	public FooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.share_item_feed_footer, parent, false);

		return new FeedFooterAdapter.FooterViewHolder(view);
	}

	public static final class FooterViewHolder extends RecyclerView.ViewHolder {

		private
		final View lineView;
		private
		final TextView dateView;
		private
		final TextView deleteView;


		public final View getLineView() {
			return this.lineView;
		}

		public final TextView getDateView() {
			return this.dateView;
		}

		public final TextView getDeleteView() {
			return this.deleteView;
		}

		/**
		 * Each lookup throws at once if the footer layout lacks the id.
		 */
		public FooterViewHolder(View view) {
			super(view);
			Intrinsics.checkNotNullParameter(view, "view");
			View findViewById = view.findViewById(R.id.line);
			Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.line)");
			this.lineView = findViewById;
			View findViewById1 = view.findViewById(R.id.tv_date);
			Intrinsics.checkNotNullExpressionValue(findViewById1, "view.findViewById(R.id.tv_date)");
			this.dateView = (TextView) findViewById1;
			View findViewById2 = view.findViewById(R.id.tv_delete);
			Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.tv_delete)");
			this.deleteView = (TextView) findViewById2;
		}
	}
}
