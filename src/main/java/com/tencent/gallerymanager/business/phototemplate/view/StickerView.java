/*
 * Builds a selectable sticker from StickerInfo. Its matrix starts as a translation to the
 * sticker's position followed by a rotation by its angle. It draws its bitmap scaled into a width
 * by height clip rectangle, and a locked sticker is first backed by a rectangle filled with the
 * fill color.
 */
package com.tencent.gallerymanager.business.phototemplate.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.business.phototemplate.base.SelectableItem;
import com.tencent.gallerymanager.business.phototemplate.model.StickerInfo;

import java.util.Objects;

public class StickerView extends SelectableItem {
    public StickerView(@NonNull StickerInfo stickerInfo) {
        Objects.requireNonNull(stickerInfo, "stickerInfo can not null! ");
        this.templateData = stickerInfo;
        this.clipBounds.set(0, 0, stickerInfo.width, stickerInfo.height);
        getMatrix().reset();
        getMatrix().postTranslate(this.templateData.x, this.templateData.y);
        // postRotate with no pivot rotates about the canvas origin after translating, so the
        // position turns as well; for example, x=100, y=0 and angle 90 move the sticker's origin
        // to (0,100).
        getMatrix().postRotate(this.templateData.angle);
    }

    @Override
    public void onReset() {
        super.onReset();
        // After this runs, a reset sticker has no bitmap until a new one is assigned.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, Paint paint) {
        canvas.save();
        canvas.concat(getMatrix());
        // The fill is drawn only when a paint is supplied, and before the bitmap so it shows
        // behind it; the caller's paint settings are changed.
        if (isLocked() && paint != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getFillColor());
            paint.setAntiAlias(true);
            canvas.drawRect(this.clipBounds, paint);
        }
        canvas.drawBitmap(this.bitmap, this.bounds, this.clipBounds, null);
        canvas.restore();
    }

    @Override
    public int getWidth2() {
        // Size comes from the template data rather than the bitmap, matching the clip rectangle
        // set in the constructor.
        return this.templateData.width;
    }

    @Override
    public int getHeight2() {
        return this.templateData.height;
    }
}
