/*
 * Builds a horizontal batch-operation bar. The left part is a weighted LinearLayout that receives
 * the operation buttons from the inherited layout logic. The right part is a fixed-width column
 * with a check box above the all-select label. Every child view is created on the first
 * layoutButtons call, and later calls only hand the same button container to the superclass again.
 * The listener constructors decide whether a click flips the check box by itself or leaves its
 * state to the click listener.
 */
package com.tencent.qqpimsecure.uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpimsecure.res.StringRes;
import com.tencent.qqpimsecure.uilib.components.model.ButtonModel;
import com.tencent.qqpimsecure.uilib.frame.ResourceHelper;
import com.tencent.gallerymanager.util.DensityUtil;

import java.util.List;

public class QBatchOperationBar extends QOperationBar {
	/**
	 * These fields have no initializers, so values assigned while the superclass constructor runs
	 * are not reset once it returns.
	 */
	private QCheckBox checkBox;
	private LinearLayout checkBoxContainer;
	private LinearLayout buttonContainer;

	public QBatchOperationBar(Context context) {
		super(context);
	}

	public QBatchOperationBar(Context context,
			List<ButtonModel> dataModel) {
		super(context, dataModel);
	}

	public QBatchOperationBar(Context context,
			List<ButtonModel> dataModel,
			CompoundButton.OnCheckedChangeListener checkBoxListener) {
		super(context, dataModel);

		// checkBox is only created inside layoutButtons, so that method must already have run here
		// or this line dereferences null.
		checkBox.setAutoToggleOnClick(true);
		checkBox.setOnCheckedChangeListener(checkBoxListener);
	}

	public QBatchOperationBar(Context context, List<ButtonModel> dataModel,
			View.OnClickListener checkBoxListener) {
		super(context, dataModel);

		// With auto-toggle off, a click reaches the listener but the checked state changes only if
		// the listener sets it.
		checkBox.setAutoToggleOnClick(false);
		checkBox.setOnClickListener(checkBoxListener);
	}

	public QBatchOperationBar(Context context, AttributeSet aSet) {
		super(context, aSet);
	}
	
	public QCheckBox getCheckBox () {
		return checkBox;
	}
	
	public LinearLayout getCheckBoxContainer () {
		return checkBoxContainer;
	}

	@Override
	protected void layoutButtons(LinearLayout container) {
		// On later calls the views already exist, so control falls straight through to the super
		// call with the same container.
		if (checkBox == null) {
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);

			checkBox = new QCheckBox(getContext());

			buttonContainer = new LinearLayout(getContext());
			LayoutParams aParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Weight 1 lets the button row take whatever width the check-box column, which has
			// weight 0, leaves over.
			aParams.weight = 1;
			addView(buttonContainer, aParams);

			TextView tv = new QTextView(getContext());
			CharSequence text = ResourceHelper.getString(this.getContext(),
					StringRes.checkbox_all_select);
			tv.setText(text);

			checkBoxContainer = new LinearLayout(getContext());
			checkBoxContainer.setOrientation(LinearLayout.VERTICAL);
			
			LayoutParams checkBoxParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			checkBoxParams.gravity = Gravity.CENTER_VERTICAL;
			checkBoxContainer.addView(checkBox, checkBoxParams);

			LayoutParams aParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int textTopOffset = DensityUtil.dipToPx(getContext(), 6);
			// The negative 6dp top margin pulls the label up closer under the check box.
			aParams1.topMargin = -textTopOffset;
			checkBoxContainer.addView(tv, aParams1);

			int checkBoxRightPadding = DensityUtil.dipToPx(getContext(), 5);

			LayoutParams aParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			aParams2.weight = 0;
			aParams2.leftMargin = checkBoxRightPadding;
			addView(checkBoxContainer, aParams2);
		}
		super.layoutButtons(buttonContainer);
	}
}
