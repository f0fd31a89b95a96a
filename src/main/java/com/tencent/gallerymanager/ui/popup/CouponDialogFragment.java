/*
 * Shows a dialog with a title, up to three lines of tips, a background image, and positive and
 * negative buttons. Two factories build it: newInstance supplies only button texts and a
 * background drawable resource, and newInstanceWithTips supplies the texts and a background URL.
 * Both put the values in the arguments bundle, turn off outside-touch cancel and show the fragment
 * at once. bindArguments reads the extra keys, and onCreateView fills the inflated layout from the
 * fields. Either button runs its listener and then dismisses the dialog.
 */
package com.tencent.gallerymanager.ui.popup;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;

public class CouponDialogFragment extends CommonDialogFragment {
    /**
     * Keys for the values that only this dialog reads back in bindArguments.
     */
    private static final String EXTRA_DIALOG_TIPS2 = "extra_dialog_tips2";
    private static final String EXTRA_DIALOG_TIPS3 = "extra_dialog_tips3";
    private static final String EXTRA_DIALOG_BG_URL = "extra_dialog_bgUrl";
    private static final String EXTRA_DIALOG_BG_RESID = "extra_dialog_bgResId";
    private String secondaryTips;
    private String tertiaryTips;
    private String backgroundUrl;
    private int backgroundResId;

    public CouponDialogFragment(FragmentActivity activity) {
        super(activity);
    }

    /**
     * The views are filled from fields that onCreate set earlier, since onCreateView runs after
     * it. Strings missing from the bundle are null, and setText shows them as empty text.
     */
    private void bindViews(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_tips)).setText(message);
        // If the font asset cannot be loaded, the error is printed and the tips keep the layout's
        // default typeface; the remaining views are still filled.
        try {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "tttgb-medium.ttf");
            ((TextView) view.findViewById(R.id.tv_tips)).setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.tv_tips2)).setText(this.secondaryTips);
        ((TextView) view.findViewById(R.id.tv_tips3)).setText(this.tertiaryTips);
        ((TextView) view.findViewById(R.id.btn_positive)).setText(this.positiveText);
        // A non-empty URL wins and is loaded with Glide. Otherwise a nonzero resource ID is set
        // directly. With neither, the layout's own image stays.
        if (!TextUtils.isEmpty(backgroundUrl)) {
            Glide.with(view).load(this.backgroundUrl).into((ImageView) view.findViewById(R.id.iv_dialog_bg));
        } else if (backgroundResId != 0) {
            ((ImageView) view.findViewById(R.id.iv_dialog_bg)).setImageResource(this.backgroundResId);
        }
        view.findViewById(R.id.btn_positive).setOnClickListener(v1 -> onPositiveClick(v1));
        ((TextView) view.findViewById(R.id.btn_negative)).setText(this.negativeText);
        view.findViewById(R.id.btn_negative).setOnClickListener(v -> onNegativeClick(v));
    }

    /**
     * The listener runs before dismiss, and the dialog is dismissed even when no listener was set.
     */
    private void onPositiveClick(View view) {
        if (positiveListener != null) {
            positiveListener.onClick(view);
        }
        dismiss();
    }

    private void onNegativeClick(View view) {
        if (negativeListener != null) {
            negativeListener.onClick(view);
        }
        dismiss();
    }

    /**
     * No title, message or tips are put here, so those views come out empty; backgroundResId is
     * the only background source.
     */
    public static CouponDialogFragment newInstance(
            FragmentActivity activity,
            int backgroundResId,
            String positiveText,
            String negativeText,
            View.OnClickListener positiveListener,
            View.OnClickListener negativeListener,
            DialogInterface.OnCancelListener cancelListener) {
        CouponDialogFragment fragment = new CouponDialogFragment(activity);
        fragment.setPositiveListener(positiveListener);
        fragment.setNegativeListener(negativeListener);
        fragment.setCancelListener(cancelListener);
        Bundle bundle = new Bundle();
        putPositiveText(bundle, positiveText);
        putNegativeText(bundle, negativeText);
        // bindArguments reads this with getInt, which gives 0 when the key is absent, and 0 means
        // no resource.
        bundle.putInt(EXTRA_DIALOG_BG_RESID, backgroundResId);
        putOutsideCancelable(bundle, false);
        fragment.setArguments(bundle);
        fragment.showTagged(CouponDialogFragment.class.getSimpleName());
        return fragment;
    }


    /**
     * Listeners go into fields, while all texts and the URL go through the bundle. The background
     * comes only from bgUrl, because no resource ID is stored and it reads back as 0.
     */
    public static CouponDialogFragment newInstanceWithTips(
            FragmentActivity activity,
            String title,
            String message,
            String secondaryTips,
            String tertiaryTips,
            String bgUrl,
            String positiveText,
            String negativeText,
            View.OnClickListener positiveListener,
            View.OnClickListener negativeListener,
            DialogInterface.OnCancelListener cancelListener) {
        CouponDialogFragment fragment = new CouponDialogFragment(activity);
        fragment.setPositiveListener(positiveListener);
        fragment.setNegativeListener(negativeListener);
        fragment.setCancelListener(cancelListener);
        Bundle bundle = new Bundle();
        putTitle(bundle, title);
        putMessage(bundle, message);
        putPositiveText(bundle, positiveText);
        putNegativeText(bundle, negativeText);
        bundle.putString(EXTRA_DIALOG_TIPS2, secondaryTips);
        bundle.putString(EXTRA_DIALOG_TIPS3, tertiaryTips);
        bundle.putString(EXTRA_DIALOG_BG_URL, bgUrl);
        putOutsideCancelable(bundle, false);
        fragment.setArguments(bundle);
        fragment.showTagged(CouponDialogFragment.class.getSimpleName());
        return fragment;
    }

    @Override
    public void bindArguments(Bundle bundle) {
        // Runs after restoreArgs, so the base fields are already set.
        this.secondaryTips = bundle.getString(EXTRA_DIALOG_TIPS2);
        this.tertiaryTips = bundle.getString(EXTRA_DIALOG_TIPS3);
        this.backgroundUrl = bundle.getString(EXTRA_DIALOG_BG_URL);
        this.backgroundResId = bundle.getInt(EXTRA_DIALOG_BG_RESID);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container; DialogFragment places the returned view in its
        // dialog.
        View view = inflater.inflate(R.layout.dialog_coupon, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public int getTheme() {
        // Makes FullScreenDialog the style used for this dialog.
        return R.style.FullScreenDialog;
    }
}
