/*
 * Binds one tile of an effect picker list from a DrawItemWrapper. The shape type picks either a
 * bundled cover drawable or the wrapper's thumbnail, and decides which of the question badge,
 * preview overlay and name label are visible. A selection frame is shown when the item is checked.
 * For the two extend types, bindExtend loads the effect's preview image through Glide; once it
 * arrives, applyEffectSize and then applyEffectMargins size and place it inside a 90 by 90 dp box
 * using the effect's scale and gravity. boundEffect is shared state that lets those asynchronous
 * results be ignored once the holder has been bound to another effect.
 */
package com.tencent.gallerymanager.ui.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.glide.ModelKey;
import com.tencent.gallerymanager.model.DrawItemWrapper;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.drawman.base.DogeDrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.effect.EffectInfo;
import com.tencent.gallerymanager.util.GalleryActionUtils;

/**
 * 效果列表中的item
 */
public class EffectHolder extends BaseViewHolder<DrawItemWrapper> {
    private Context context;
    private ImageView coverImage;
    private ImageView questionImage;
    private ImageView cloudEffectImage;
    private TextView effectNameText;
    private ImageView selectEdgeImage;

    /**
     * Pixel size of the box the preview overlay is sized and placed in; also the decode size
     * requested from Glide.
     */
    private int effectWidth;
    private int effectHeight;
    /**
     * Largest gap kept between the overlay and a box edge when an edge gravity is used.
     */
    private int edgeMargin;
    /** The effect last bound; an overlay that arrives for another one is dropped. */
    private EffectInfo boundEffect;

    public EffectHolder(View itemView, ViewClickCallback clickListener) {
        super(itemView, clickListener, null);
        context = itemView.getContext();
        coverImage = itemView.findViewById(R.id.cover_iv);
        questionImage = itemView.findViewById(R.id.add_question_iv);
        cloudEffectImage = itemView.findViewById(R.id.add_cloud_effect_iv);
        effectNameText = itemView.findViewById(R.id.ex_effect_name_tv);
        selectEdgeImage = itemView.findViewById(R.id.ex_select_edge_iv);
        itemView.setOnClickListener(this);

        effectWidth = GalleryActionUtils.dpToPxNoActivity(90);
        effectHeight = GalleryActionUtils.dpToPxNoActivity(90);
        edgeMargin = GalleryActionUtils.dpToPxNoActivity(3);
    }

    /**
     * Centering margin: half the spare space, or 0 when there is none or the overlay overflows.
     * With 120 px spare this gives 60.
     */
    private int margin1(int value) {
        if (value <= 0) {
            return 0;
        }
        return value / 2;
    }

    /**
     * Edge margin: the spare space capped at edgeMargin, but halved when it is smaller than two
     * edge margins so both sides stay equal. With edgeMargin 9 px, a spare of 120 gives 9, a spare
     * of 10 gives 5, and a negative spare gives 0.
     */
    private int margin2(int value) {
        if (value <= 0) {
            return 0;
        } else if (value < 2 * edgeMargin) {
            return value / 2;
        }
        return edgeMargin;
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        // A null thumbnail leaves whatever image the view already shows.
        if (bitmap == null) {
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    private void bindExtend(final EffectInfo effectInfo) {
        // Both badges are hidden up front so a recycled tile never keeps an overlay from its
        // previous effect while the new one loads.
        questionImage.setVisibility(View.INVISIBLE);
        cloudEffectImage.setVisibility(View.INVISIBLE);

        // Without a preview URL there is nothing to load, and the overlay stays hidden.
        if (effectInfo == null || TextUtils.isEmpty(effectInfo.previewUrl)) {
            cloudEffectImage.setVisibility(View.INVISIBLE);
            return;
        }

        String unique = effectInfo.effectName + ";" + effectInfo.previewUrl + ";";

        // The overlay is made visible before the image arrives and keeps its current drawable
        // until onResourceReady replaces it.
        cloudEffectImage.setVisibility(ImageView.VISIBLE);

        String modelKey = effectInfo.previewUrl + effectWidth + ";" + effectHeight;
        // The request is keyed by URL plus box size, so the same preview at the same size maps to
        // the same Glide model.
        Glide.with(context).asBitmap().load(new ModelKey(effectInfo.previewUrl, effectWidth, effectHeight))
                .apply(new RequestOptions().centerCrop())
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                        // The callback captured this effectInfo. If the holder was rebound in the
                        // meantime, boundEffect differs and the stale bitmap is dropped.
                        if (effectInfo != boundEffect) {
                            return;
                        }
                        if (bitmap == null) {
                            cloudEffectImage.setVisibility(View.INVISIBLE);
                            return;
                        }
                        cloudEffectImage.setImageBitmap(bitmap);
                        cloudEffectImage.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) cloudEffectImage.getLayoutParams();
                        // Size must be set before margins, because applyEffectMargins derives the
                        // spare space from lp.width and lp.height.
                        applyEffectSize(bitmap, effectInfo, layoutParams);
                        applyEffectMargins(bitmap, effectInfo, layoutParams);
                        // Requests a new layout pass so the changed width, height and margins take
                        // effect.
                        cloudEffectImage.requestLayout();
                    }
                });
    }

    private void setBackgroundResource(ImageView imageView, int resId) {
        // Context.getDrawable exists from API 21; earlier releases use Resources.getDrawable. Both
        // branches set the drawable as the view's image content, not its background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setImageDrawable(context.getDrawable(resId));
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(resId));
        }
    }

    /**
     * Margins come from the space left in the effect box after applyEffectSize. Right and bottom
     * stay 0, so placement is expressed only through left and top. A bitmap with zero width or
     * height, or a gravity outside 1 to 9, leaves all margins 0.
     */
    private void applyEffectMargins(Bitmap bitmap, EffectInfo effectInfo, RelativeLayout.LayoutParams lp) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int gravity = effectInfo.gravity;

        int left = 0, right = 0, topMargin = 0, bottomMargin = 0;
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            String unique = bitmapWidth + ";" + bitmapHeight;
            int layoutWidth = effectWidth;
            int layoutHeight = effectHeight;
            int marginH = layoutHeight - lp.height;
            int marginW = layoutWidth - lp.width;
            // 1~9: 上/中/下 与 左/中/右 的组合
            switch (gravity) {
                case 1:
                    topMargin = margin2(marginH);
                    left = margin2(marginW);
                    break;
                case 2:
                    topMargin = margin2(marginH);
                    left = margin1(marginW);
                    break;
                case 3:
                    topMargin = margin2(marginH);
                    // If the overlay is wider than the box, marginW is negative, margin2 returns 0
                    // and left becomes negative. The overlay's right edge then lines up with the
                    // box and it overflows to the left.
                    left = marginW - margin2(marginW);
                    break;
                case 4:
                    topMargin = margin1(marginH);
                    left = margin2(marginW);
                    break;
                case 5:
                    topMargin = margin1(marginH);
                    left = margin1(marginW);
                    break;
                case 6:
                    topMargin = margin1(marginH);
                    left = marginW - margin2(marginW);
                    break;
                case 7:
                    topMargin = marginH - margin2(marginH);
                    left = margin2(marginW);
                    break;
                case 8:
                    topMargin = marginH - margin2(marginH);
                    left = margin1(marginW);
                    break;
                case 9:
                    topMargin = marginH - margin2(marginH);
                    left = marginW - margin2(marginW);
                    break;
                default:
                    break;
            }
        }
        lp.setMargins(left, topMargin, right, bottomMargin);
    }

    /**
     * Sets only the overlay's layout width and height, from the effect's scale. A scale that is
     * not positive, near -2 or near -1 (for example 0) leaves lp as it was.
     */
    private void applyEffectSize(Bitmap bitmap, EffectInfo effectInfo, RelativeLayout.LayoutParams lp) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = effectInfo.scale;
        String unique = "lp:" + lp.width + ";" + cloudEffectImage.getMeasuredHeight();
        if (scale > 0) {
            int layoutWidth = effectWidth;
            // A positive scale is a fraction of the box width, and the height follows the bitmap's
            // aspect ratio. With a 270 px box, scale 0.5 and a 200 by 100 bitmap, the width is 135
            // and the height is 135 / 200 * 100 = 67.5, truncated to 67.
            lp.width = (int) (layoutWidth * scale);
            lp.height = (int) (layoutWidth * scale / bitmapWidth * bitmapHeight);
        } else if (Math.abs(scale - (-2.0F)) < 0.1) {
            lp.width = bitmapWidth;
            lp.height = bitmapHeight;
        } else if (Math.abs(scale - (-1.0F)) < 0.1) {
            lp.width = effectWidth;
            lp.height = effectHeight;
        }
    }

    public void bindEffect(DrawItemWrapper drawItemWrapper, GlideImageLoader<DrawItemWrapper> glideImageLoader, boolean isEnd, OptionType adapterType, SelectionMatcher selectionMatcher) {
        // A null wrapper returns before boundEffect is updated, so nothing on the tile changes.
        if (drawItemWrapper == null) {
            return;
        }
        // Recorded before any branch so that an overlay request still pending from an earlier bind
        // fails the identity check in bindExtend's callback.
        boundEffect = drawItemWrapper.item;

        if (drawItemWrapper.type == ShapeType.none.toInt()) {
            // Built-in effects show a bundled cover and hide the badges and name. INVISIBLE keeps
            // the name label's space in the layout.
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.INVISIBLE);
            setBackgroundResource(coverImage, R.mipmap.tb_ex_effect_none);

        } else if (drawItemWrapper.type == ShapeType.ex_text.toInt()) {
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.INVISIBLE);
            setBackgroundResource(coverImage, R.mipmap.tb_ex_effect_text);

        } else if (drawItemWrapper.type == ShapeType.ex_bubble_circle.toInt()) {
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.INVISIBLE);
            setBackgroundResource(coverImage, R.mipmap.tb_ex_effect_bubble);

        } else if (drawItemWrapper.type == ShapeType.ex_bubble_love.toInt()) {
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.INVISIBLE);
            setBackgroundResource(coverImage, R.mipmap.tb_ex_effect_heart_bubble);

        } else if (drawItemWrapper.type == ShapeType.ex_bubble_bomb.toInt()) {
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.INVISIBLE);
            setBackgroundResource(coverImage, R.mipmap.tb_ex_effect_baozha);

        } else if (drawItemWrapper.type == ShapeType.ex_bubble_think.toInt()) {
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.INVISIBLE);
            setBackgroundResource(coverImage, R.mipmap.tb_ex_effect_sikao);

        } else if (drawItemWrapper.type == ShapeType.ex_question.toInt()) {
            // The question type shows the question badge and the name over the wrapper's
            // thumbnail.
            questionImage.setVisibility(View.VISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.VISIBLE);
            setImageBitmap(coverImage, drawItemWrapper.thumbnail);

        } else if (drawItemWrapper.type == ShapeType.ex_extend_bedeck.toInt()) {
            // Extend types leave the badges to bindExtend, which may start the preview load, then
            // show the name over the thumbnail.
            bindExtend(drawItemWrapper.item);
            effectNameText.setVisibility(View.VISIBLE);
            setImageBitmap(coverImage, drawItemWrapper.thumbnail);

        } else if (drawItemWrapper.type == ShapeType.ex_extend_text_bedeck.toInt()) {
            bindExtend(drawItemWrapper.item);
            effectNameText.setVisibility(View.VISIBLE);
            setImageBitmap(coverImage, drawItemWrapper.thumbnail);

        } else if (drawItemWrapper.type == ShapeType.dynamic_horizontal_scroll.toInt()) {
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            // Dynamic types use GONE, so the name label takes no layout space.
            effectNameText.setVisibility(View.GONE);
            setBackgroundResource(coverImage, R.mipmap.tb_dynamic_horizontal);

        } else if (drawItemWrapper.type == ShapeType.dynamic_barrage.toInt()) {
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.GONE);
            setBackgroundResource(coverImage, R.mipmap.tb_dynamic_barrage);

        } else if (drawItemWrapper.type == ShapeType.dynamic_shake.toInt()) {
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.GONE);
            setBackgroundResource(coverImage, R.mipmap.tb_dynamic_shake);

        } else if (drawItemWrapper.type == ShapeType.dynamic_jump.toInt()) {
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.GONE);
            setBackgroundResource(coverImage, R.mipmap.tb_dynamic_jump);

        } else if (drawItemWrapper.type == ShapeType.dynamic_zoom.toInt()) {
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.GONE);
            setBackgroundResource(coverImage, R.mipmap.tb_dynamic_zoom);

        } else if (drawItemWrapper.type == ShapeType.dynamic_blink.toInt()) {
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.GONE);
            setBackgroundResource(coverImage, R.mipmap.tb_dynamic_blink);

        } else if (drawItemWrapper.type == ShapeType.dynamic_one_by_one.toInt()) {
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.GONE);
            setBackgroundResource(coverImage, R.mipmap.tb_dynamic_one_by_one);

        } else if (drawItemWrapper.type == ShapeType.ch_doge.toInt()) {
            // Doge styles are chosen by index, not type. Only the name and cover are set here, and
            // an index matching no style leaves the cover as it was.
            if (drawItemWrapper.index == DogeDrawPath.DogeStyle.DOGE_STYLE_SHAKE_ROUND.toInt()) {
                effectNameText.setVisibility(View.GONE);
                setBackgroundResource(coverImage, R.mipmap.tb_dogo_effect_shake_round);
            } else if (drawItemWrapper.index == DogeDrawPath.DogeStyle.DOGE_STYLE_SHAKE_UP_DOWN.toInt()) {
                effectNameText.setVisibility(View.GONE);
                setBackgroundResource(coverImage, R.mipmap.tb_dogo_effect_shake_up_down);
            } else if (drawItemWrapper.index == DogeDrawPath.DogeStyle.DOGE_STYLE_SHAKE_LEFT_RIGHT.toInt()) {
                effectNameText.setVisibility(View.GONE);
                setBackgroundResource(coverImage, R.mipmap.tb_dogo_effect_shake_left_right);
            } else if (drawItemWrapper.index == DogeDrawPath.DogeStyle.DOGE_STYLE_SPIN.toInt()) {
                effectNameText.setVisibility(View.GONE);
                setBackgroundResource(coverImage, R.mipmap.tb_dogo_effect_spin);
            } else if (drawItemWrapper.index == DogeDrawPath.DogeStyle.DOGE_STYLE_SHADOW_AVATAR.toInt()) {
                effectNameText.setVisibility(View.GONE);
                setBackgroundResource(coverImage, R.mipmap.tb_dogo_effect_shadow_avatar);
            } else if (drawItemWrapper.index == DogeDrawPath.DogeStyle.DOGE_STYLE_ZOOM.toInt()) {
                effectNameText.setVisibility(View.GONE);
                setBackgroundResource(coverImage, R.mipmap.tb_dogo_effect_style_zoom);
            } else if (drawItemWrapper.index == DogeDrawPath.DogeStyle.DOGE_STYLE_MID_FLIP.toInt()) {
                effectNameText.setVisibility(View.GONE);
                setBackgroundResource(coverImage, R.mipmap.tb_dogo_effect_style_mid_flip);
            } else if (drawItemWrapper.index == DogeDrawPath.DogeStyle.DOGE_STYLE_DASH.toInt()) {
                effectNameText.setVisibility(View.GONE);
                setBackgroundResource(coverImage, R.mipmap.tb_dogo_effect_style_dash);
            }

        } else { //其它类型，显示缩略图和名称
            // Any other type shows its thumbnail with the name.
            questionImage.setVisibility(View.INVISIBLE);
            cloudEffectImage.setVisibility(View.INVISIBLE);
            effectNameText.setVisibility(View.VISIBLE);
            setImageBitmap(coverImage, drawItemWrapper.thumbnail);
        }

        // An empty key leaves the label's previous text in place.
        if (!TextUtils.isEmpty(drawItemWrapper.key)) {
            effectNameText.setText(drawItemWrapper.key);
        }

        //设置选中框
        if (drawItemWrapper.checked) {
            // The selection frame follows the checked flag on every bind, so a recycled tile does
            // not keep a stale highlight.
            selectEdgeImage.setVisibility(View.VISIBLE);
        } else {
            selectEdgeImage.setVisibility(View.INVISIBLE);
        }
    }
}
