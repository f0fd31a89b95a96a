/*
 * Reads the rotation of a HEIF "irot" box from the first byte of its content and keeps it in
 * degrees. Writing the box is not supported, and the reported content size is the limit of the
 * buffer that was parsed.
 */
package com.tencent.gallerymanager.business.heif.ext_part;

import java.nio.ByteBuffer;

import org.mp4parser.support.AbstractBox;

public class ImageRotationBox extends AbstractBox {
    /*
     ImageRotation  irot
        unsigned int(6) reserved = 0;
        unsigned int(2) angle;
        1 = 90度: 逆时针旋转
        2 = 180度: 逆时针旋转
        3 = 270度: 逆时针旋转
     */
    public static final String TYPE = "irot";
    private int mAngle;
    private int mContentSize;
    public ImageRotationBox() {
        super(TYPE);
    }

    @Override
    public void _parseDetails(ByteBuffer content) {
        // The size is taken from the limit before any byte is read, so it covers the whole
        // content.
        mContentSize = content.limit();
        byte angleByte = content.get();
        mAngle = (angleByte << 6) >> 6;
        // Turns the angle code into degrees; for example, a code of 2 becomes 180.
        mAngle *= 90;
    }

    @Override
    public void getContent(ByteBuffer byteBuffer) {
        throw new RuntimeException("irot not implemented");
    }

    @Override
    public long getContentSize() {
        return mContentSize;
    }

    public int getRotation() {
        return mAngle;
    }

    @Override
    public String toString() {
        return "ImageRotationBox";
    }

}
