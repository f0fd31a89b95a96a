/*
 * Animates a bitmap by redrawing it as a mosaic of smaller copies of itself, centered in the image
 * bounds at 90% of getBitmapScale. setBitmap fixes the integer scaled size and the centering
 * offsets. draw picks the layout from getFrameIndex: the whole image at frame 0, a 2x2 grid of
 * full copies at frames 1 and 3, and a 4x4 grid at frame 2.
 */
package com.tencent.gallerymanager.ui.main.drawman.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DogeDrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;

/**
 * 宫格切分动画
 */

public class GridTileEffect extends DogeDrawPath {
    private int gridSize = 4;
    private int duration = 300;
    private float offsetX;
    private float offsetY;
    /**
     * Kept as ints because the tile edges come from integer division of these sizes.
     */
    private int scaledWidth;
    private int scaledHeight;
    /**
     * One Rect is reused for each tile on every draw instead of allocating a new one per tile.
     */
    private Rect tileRect = new Rect();

    public GridTileEffect(Context context, ViewGroup root, DogeStyle style, DrawHost host) {
        super(context, root, style, host);
        // draw handles frame indexes 0 to 3 and draws nothing for any other index.
        setupAnimation(duration, 0, gridSize);
    }

    protected boolean handleTouch(MotionEvent event) {
        throw new AbstractMethodError();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);

        scaledWidth = (int) (image.getWidth() * getBitmapScale() * 0.9f);

        scaledHeight = (int) (image.getHeight() * getBitmapScale() * 0.9f);

        offsetX = ((float) getImageBounds().width() - scaledWidth) / 2.0f;
        offsetY = ((float) getImageBounds().height() - scaledHeight) / 2.0f;
    }

    @Override
    public int getDuration() {
        return 3;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null || image == null || image.isRecycled() || getImageBounds() == null) {
            return;
        }

        float scale = getBitmapScale() * 0.9f;

        // The translate is undone by restore below, so the centering offset does not carry into
        // later drawing on the same canvas.
        canvas.save();
        canvas.translate(offsetX, offsetY);

        //切为4*4
        if (getFrameIndex()==0){
            getMatrix().reset();
            getMatrix().postScale(scale, scale);
            canvas.drawBitmap(image, getMatrix(), getPaint());
        }else if (getFrameIndex() == 1|getFrameIndex()==3) {
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    // A null source rect makes drawBitmap squeeze the whole bitmap into each tile.
                    tileRect.set(scaledWidth / 2 * j, scaledHeight / 2 * i, scaledWidth / 2 * (j + 1), scaledHeight / 2 * (i + 1));
                    canvas.drawBitmap(image, null, tileRect, getPaint());
                }
            }
        }else if (getFrameIndex()==2){
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    // Integer division can leave a gap at the right and bottom: a scaledWidth of
                    // 902 gives tiles 225 wide, so the last tile ends at 900.
                    tileRect.set(scaledWidth / 4 * j, scaledHeight / 4 * i, scaledWidth / 4 * (j + 1), scaledHeight / 4 * (i + 1));
                    canvas.drawBitmap(image, null, tileRect, getPaint());
                }
            }
        }
        canvas.restore();
        notifyDrawChanged();
    }
}
