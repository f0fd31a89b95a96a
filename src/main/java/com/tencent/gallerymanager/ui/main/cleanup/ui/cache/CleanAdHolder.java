/*
 * Builds and fills a standalone ad card rather than a RecyclerView holder. The constructor
 * inflates holder_cache_clean_ad with no parent and looks up its views once. bind shows each part
 * of the AdDisplayModel only when its field is non-empty, and Glide loads the photo and icon
 * images. The close button logs a click under "clean_big" with AdCloseLimiter and hides the whole
 * card; a later bind makes it visible again.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.cache;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ad.close.AdCloseLimiter;
import com.tencent.qqpim.discovery.AdDisplayModel;

import kotlin.jvm.internal.Intrinsics;

public final class CleanAdHolder{
    private final View container;
    private final Context context;
    private final ImageView icon;
    private final ImageView photo;
    private final TextView title;
    private final TextView subtitle;
    private final TextView gotoButton;
    private final ImageView closeButton ;

    /**
     * Inflated with a null root, so the card has no parent until the view returned by getContainer
     * is added somewhere.
     */
    public CleanAdHolder(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.holder_cache_clean_ad, null);
        Intrinsics.checkNotNullExpressionValue(inflate, "LayoutInflater.from(cont\u2026der_cache_clean_ad, null)");
        this.container = inflate;
        View findViewById = inflate.findViewById(R.id.iv_icon);
        Intrinsics.checkNotNullExpressionValue(findViewById, "container.findViewById(id.iv_icon)");
        this.icon = (ImageView) findViewById;
        View findViewById2 = this.container.findViewById(R.id.iv_photo);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "container.findViewById(id.iv_photo)");
        this.photo = (ImageView) findViewById2;
        View findViewById3 = this.container.findViewById(R.id.tv_title);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "container.findViewById(id.tv_title)");
        this.title = (TextView) findViewById3;
        View findViewById4 = this.container.findViewById(R.id.tv_subtitle);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "container.findViewById(id.tv_subtitle)");
        this.subtitle = (TextView) findViewById4;
        View findViewById5 = this.container.findViewById(R.id.tv_goto);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "container.findViewById(id.tv_goto)");
        this.gotoButton = (TextView) findViewById5;
        View findViewById6 = this.container.findViewById(R.id.iv_clean_big_ad_close);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "container.findViewById(id.iv_clean_big_ad_close)");
        this.closeButton = (ImageView) findViewById6;
    }

    public final void bind(AdDisplayModel model) {
        // A null model leaves the card exactly as the last bind left it, including hidden.
        if (model == null) {
            return;
        }
        // Set visible on every bind, which undoes an earlier close.
        container.setVisibility(View.VISIBLE);
        // The large photo appears only for template (style id) 251 with a non-empty image url. Every
        // other model hides it.
        if (model.styleId == 251 && !TextUtils.isEmpty(model.imageUrl)) {
            photo.setVisibility(View.VISIBLE);
            // The photo uses an automatic disk cache strategy; the icon below is loaded as a
            // bitmap with Glide's default options.
            Glide.with(context).asDrawable().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).load(model.imageUrl).into(photo);
        } else {
            photo.setVisibility(View.GONE);
        }
        // Each text field follows the same rule: shown with its text when non-empty, otherwise set
        // to GONE so it takes no space.
        if (!TextUtils.isEmpty(model.title)) {
            title.setVisibility(View.VISIBLE);
            title.setText(model.title);
        } else {
            title.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(model.subTitle)) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(model.subTitle);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(model.iconUrl)) {
            icon.setVisibility(View.VISIBLE);
            Glide.with(context).asBitmap().load(model.iconUrl).into(icon);
        } else {
            icon.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(model.buttonText)){
            gotoButton.setVisibility(View.VISIBLE);
            gotoButton.setText(model.buttonText);
        }else{
            gotoButton.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind rather than added, so repeated binds do not stack
        // click handlers.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AdCloseLimiter.INSTANCE.recordClick("clean_big");
                // Only hides the card; the loaded texts and images stay in the views.
                getContainer().setVisibility(View.GONE);
            }
        });
    }

    public final View getContainer() {
        return this.container;
    }
}
