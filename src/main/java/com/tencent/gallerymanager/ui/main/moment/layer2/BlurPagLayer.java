/*
 * Builds a PAGImage for one photo by drawing the photo over a blurred copy of itself. The
 * constructor makes a texture key from the content's image info. setConfig then computes the
 * vertex and texture coordinates and initialises the filters. prepare loads the texture through
 * the scene's effect manager, moving prepareState from -3 through -2 to -1. Once the time is in
 * range, prepareAt renders the blurred background and the fitted photo into a reusable framebuffer
 * and wraps its texture as the PAGImage. release2 and releaseResources hand back the texture and
 * drop the image so the cycle can run again.
 */
package com.tencent.gallerymanager.ui.main.moment.layer2;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.smartbeauty.filter.BlurFilter;
import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.VideoSizes;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureHolder;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureKey;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureSpec;
import com.tencent.gallerymanager.ui.main.moment.view.TexCoordFiller;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.libpag.PAGImage;

public class BlurPagLayer extends BaseLayer {


    private TextureFrameBuffer workBuffer;
    /**
     * vertices and texCoords place the photo fitted inside the canvas, while blurVertices and
     * blurTexCoords span the whole canvas for the blur source. Each buffer holds four x,y pairs.
     */
    private FloatBuffer vertices, texCoords, blurVertices, blurTexCoords;
    private TextureSpec canvasSize, downsampledSize;

    private TextureHolder textureSet;
    private PAGImage pagImage;
    private TextureKey imageSource;

    // -3: 未加载，-2: 加载中，-1: 纹理已加载
    protected AtomicInteger prepareState = new AtomicInteger(-3);
    private boolean blurEnabled;
    private BlurFilter firstBlur, secondBlur;
    private ImageFilter textureFilter;
    public BlurPagLayer(ContentInfo entry) {
        firstBlur = new BlurFilter(false);
        secondBlur = new BlurFilter(true);
        blurEnabled = true;
        textureFilter = new ImageFilter();
        if (entry != null && entry.imageInfo != null) {
            // union is the aspect ratio of the SD rectangle at index 0. With no entry or no image
            // info, imageSource stays null and initBuffers later skips all setup.
            float union = VideoSizes.getSdRect(0).width() / VideoSizes.getSdRect(0).height();
            RectF cropRect = entry.cropRect;
            imageSource = new TextureKey(entry.imageInfo, union, 1920, cropRect);
        }
    }
    private void applyBlur(TextureFrameBuffer target, int sourceTexId) {

        if (!blurEnabled) {
            return;

        }
        // Three transient framebuffers at downsampledSize form a chain. buf1 receives the source
        // drawn at 1/16 scale, buf2 the first blur pass of buf1, and buf3 the second pass of buf2.
        // Each buffer is released once the next step has read it.
        long start = System.nanoTime();
        // downsample, then blur in two passes
        TextureFrameBuffer buf1 = new TextureFrameBuffer(downsampledSize);
        buf1.allocate();
        buf1.attachTexture();
        buf1.bindFramebuffer();
        // The viewport must match each buffer's size before drawing, or the pass would render with
        // the previous target's dimensions.
        GLES20.glViewport(0, 0, buf1.spec.width, buf1.spec.height);
        TextureFrameBuffer.setPremultipliedBlend();
        TextureFrameBuffer.clearTransparent();
        textureFilter.drawWithBuffers(sourceTexId, blurVertices, blurTexCoords, buf1);

        TextureFrameBuffer buf2 = new TextureFrameBuffer(downsampledSize);
        buf2.allocate();
        buf2.attachTexture();
        buf2.bindFramebuffer();
        GLES20.glViewport(0, 0, buf2.spec.width, buf2.spec.height);
        TextureFrameBuffer.setPremultipliedBlend();
        TextureFrameBuffer.clearTransparent();
        // Each blur filter is given the downsampled output size right before it draws into that
        // buffer.
        firstBlur.onOutputSizeChanged(buf2.spec.width, buf2.spec.height);
        firstBlur.draw(buf1.texture[0], buf2);
        buf1.release();

        TextureFrameBuffer buf3 = new TextureFrameBuffer(downsampledSize);
        buf3.allocate();
        buf3.attachTexture();
        buf3.bindFramebuffer();
        GLES20.glViewport(0, 0, buf3.spec.width, buf3.spec.height);
        TextureFrameBuffer.setPremultipliedBlend();
        TextureFrameBuffer.clearTransparent();
        secondBlur.onOutputSizeChanged(buf3.spec.width, buf3.spec.height);
        secondBlur.draw(buf2.texture[0], buf3);
        buf2.release();

        // The final step stretches the small blurred texture back over the target's full size,
        // making it the background of target.
        target.bindFramebuffer();
        GLES20.glViewport(0, 0, target.spec.width, target.spec.height);
        textureFilter.drawTexture(buf3.texture[0]);
        buf3.release();
        String blurTime = "blur time(us)：" + (System.nanoTime() - start) / 1000;
    }

    /**
     * 计算顶点与纹理坐标，并初始化滤镜
     */
    private void initBuffers(MomentRenderState conifg) {
        if (!blurEnabled || imageSource == null){
            return;
        }
        canvasSize = new TextureSpec(conifg.offsetX, conifg.offsetY);
        AbsImageInfo src = imageSource.imageInfo;
        // Orientations that are multiples of 180 keep the stored width and height. Others, such as
        // 90, swap them, so a stored 4000x3000 image is treated as 3000x4000.
        boolean isLandscape = src.orientation % 180 == 0;
        int imgW = isLandscape ? src.width : src.height;
        int imgH = isLandscape ? src.height : src.width;

        RectF filled = new RectF(0, 0, canvasSize.width, canvasSize.height);
        // 优先使用 imageSource 的 region；空则 fallback 全图。
        RectF region = imageSource.region;
        if (region == null || region.isEmpty()) {
            region = new RectF(0, 0, 1, 1);
        }

        // region is normalised to 0..1, so the full-image fallback on a 3000x4000 image gives a
        // 3000x4000 pixel rectangle.
        RectF imgPixels = new RectF(region.left * imgW, region.top * imgH, region.right * imgW, region.bottom * imgH);

        Matrix imagePcsMatrix = new Matrix();
        // CENTER scales uniformly to fit inside the canvas and centres the result, and mapRect
        // rewrites imgPixels in place. For example, fitting 3000x4000 into 720x1280 scales by 0.24
        // to 720x960 and places it at 0,160,720,1120.
        imagePcsMatrix.setRectToRect(imgPixels, filled, Matrix.ScaleToFit.CENTER);
        imagePcsMatrix.mapRect(imgPixels);

        // 4 bytes times 8 floats holds four x,y vertices. Direct buffers passed to OpenGL need
        // native byte order.
        ByteBuffer vtxBuf = ByteBuffer.allocateDirect(4 * 8);
        vtxBuf.order(ByteOrder.nativeOrder());
        vertices = vtxBuf.asFloatBuffer();

        ByteBuffer texBuf = ByteBuffer.allocateDirect(4 * 8);
        texBuf.order(ByteOrder.nativeOrder());
        texCoords = texBuf.asFloatBuffer();

        TexCoordFiller.fillCropped(vertices, texCoords, canvasSize, imgPixels, region);
        // scene is the same object as conifg here because super.setConfig ran first. With integer
        // division, offsetX 720 and offsetY 1280 give 45 and 80.
        downsampledSize = new TextureSpec(scene.offsetX / 16, scene.offsetY / 16);

        ByteBuffer bv = ByteBuffer.allocateDirect(4 * 8);
        bv.order(ByteOrder.nativeOrder());
        blurVertices = bv.asFloatBuffer();

        ByteBuffer bt = ByteBuffer.allocateDirect(4 * 8);
        bt.order(ByteOrder.nativeOrder());
        blurTexCoords = bt.asFloatBuffer();

        // The blur source uses the full canvas rectangle instead of imgPixels, so the blurred copy
        // spans the canvas while the sharp photo stays in its fitted area.
        TexCoordFiller.fillRotated(blurVertices, blurTexCoords, canvasSize,
                new RectF(0, 0, canvasSize.width, canvasSize.height), imgW, imgH, 0);
        secondBlur.init();
        firstBlur.init();
        textureFilter.init();
    }

    /**
     * @description：渲染到某个目标FBO上面（图片模糊处理）
     **/
    private void createPagImage() {
        // Only a loaded texture (state -1) can become an image. Otherwise this returns with
        // pagImage still null, and a later prepareAt tries again.
        if (getPrePareState() != -1) {
            return;
        }
        TextureHolder ts = this.textureSet;
        if (ts == null) {
            return;
        }
        if (blurEnabled) {
            // The work buffer is allocated once at canvas size and reused across rebuilds until
            // releaseResources frees it.
            if (workBuffer == null) {
                workBuffer = new TextureFrameBuffer(canvasSize);
                workBuffer.allocate();
            }

            workBuffer.attachTexture();

            // Order matters here. The blur is drawn first and stretched across the whole buffer,
            // then the sharp photo is drawn over it with the fitted coordinates. Reversing the two
            // steps would cover the photo with the blur.
            applyBlur(workBuffer, ts.textureIds[0]);

            textureFilter.drawWithBuffers(ts.textureIds[0], vertices, texCoords, workBuffer);
            int finalTexId = workBuffer.texture[0];
            // The image takes the work buffer's canvas dimensions, not the bitmap's.
            pagImage = PAGImage.FromTexture(finalTexId, GLES20.GL_TEXTURE_2D, workBuffer.spec.width, workBuffer.spec.height);
        } else {
            // Without blur, the loaded texture is wrapped directly at the bitmap size recorded in
            // its key.
            int glTexId = ts.textureIds[0];
            TextureKey textureKey = ts.key;
            int width = textureKey.bitmapWidth;
            int height = textureKey.bitmapHeight;
            pagImage = PAGImage.FromTexture(glTexId, GLES20.GL_TEXTURE_2D, width, height);

        }
    }


    private void releaseWorkBuffer() {
        if (workBuffer != null) {
            workBuffer.release();
            workBuffer = null;
        }
    }

    @Override
    public void setConfig(MomentRenderState settings) {
        super.setConfig(settings);
        initBuffers(settings);
    }

    @Override
    public int getPrePareState() {
        return prepareState.get();
    }


    @Override
    public void release2() {
        // Only the loaded state is released; in states -3 and -2 this does nothing. Locking on
        // prepareState keeps it from interleaving with prepare.
        synchronized (prepareState) {
            // 已加载时直接清掉，release完成
            if (prepareState.compareAndSet(-1, -3)) {
                // Going back to -3 lets a later prepare acquire the texture again.
                scene.effectManager.release(textureSet);
                releaseResources();
                return;
            }

        }
    }

    /**
     * 加载纹理
     */
    @Override
    public void prepare(int time) {
        synchronized (prepareState) {
            // Only an unloaded layer starts loading. The -2 mark and the lock make repeated or
            // concurrent calls return at once.
            if (!prepareState.compareAndSet(-3, -2)) {
                return;
            }
            // 加载图片
            long start = SystemClock.uptimeMillis();
            // acquire runs while the lock is held, so release2 waits until loading finishes.
            textureSet = scene.effectManager.acquire(imageSource, scene.context);

            prepareState.compareAndSet(-2, -1);

        }
    }


    @Override
    public void releaseResources() {
        releaseWorkBuffer();
        // Clearing pagImage makes the next in-range prepareAt rebuild it.
        pagImage = null;
    }


    @Override
    public PAGImage getPagImage() {
        return pagImage;
    }

    /**
     * 创建 PAGImage，为下次渲染做准备
     */
    @Override
    public boolean prepareAt(int time) {
        // Returns true whenever a build was attempted, even if createPagImage returned early
        // because the texture was not loaded yet. Returns false when the time is out of range or
        // an image already exists.
        if (isReady(time) && pagImage == null) {
            createPagImage();
            return true;
        }
        return false;
    }

}
