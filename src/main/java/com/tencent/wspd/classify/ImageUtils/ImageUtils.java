/*
 * Converts Android bitmaps into normalized float tensors laid out as height × width × 3, and
 * formats 2D int arrays as text. toTensor allocates a tensor sized to one bitmap and hands it to
 * fillTensor, which reads packed ARGB pixels and writes (channel − mean) / std for three channels
 * at a batch offset.
 */
package com.tencent.wspd.classify.ImageUtils;

import android.graphics.Bitmap;

import com.tencent.gallerymanager.datareport.featureupload.FeatureUploadManager;
import com.tencent.gallerymanager.datareport.featureupload.realize.ReportParamBuilder;
import com.tencent.wspd.classify.tensor.FloatTensor;

public class ImageUtils {

    public static FloatTensor toTensor(Bitmap bmp,ImageUtils.PixelOrder order,float mean,float std){
        FloatTensor t;
        t = new FloatTensor(new int[]{bmp.getHeight(),bmp.getWidth(),3});
        ImageUtils.fillTensor(t,0,bmp,order,mean,std);
        return t;
    }

    public static int fillTensor(FloatTensor t, int bId, Bitmap bmp, ImageUtils.PixelOrder order, float mean, float std){
        // A bitmap that is not ARGB_8888 is only reported, and the conversion still runs.
        if (bmp.getConfig()!= Bitmap.Config.ARGB_8888){
            FeatureUploadManager.report(
                80154, ReportParamBuilder.build(
                    36,4, ("config:" + bmp.getConfig().name()
                    +" bitmap:" + bmp.getWidth() + "x" + bmp.getHeight())));

        }
        int height = bmp.getHeight();
        int width = bmp.getWidth();
        int[] IntPixel = new int[height * width];
        // Each batch slot holds height*width*3 floats, so a 2x2 image with bId 1 starts at index
        // 12; the tensor must be large enough for that slot.
        int offset = bId * 3 * (height*width);
        float[] f = t.getData();

        // bit shifts of the first and third output channel in a packed ARGB pixel
        int Rxw,Bxw;
        // For BGR, the first channel reads bits 0–7 and the third reads bits 16–23; alpha in bits
        // 24–31 is never read.
        if( order == PixelOrder.BGR){
            Rxw = 0;
            Bxw = 16;

        }else{
            Rxw = 16;
            Bxw = 0;
        }
        bmp.getPixels(IntPixel,0,width,0,0,width,height);
        for(int i =0; i < IntPixel.length;i++){
            int colorValue = IntPixel[i];
            // Example: pixel 0xFF336699 with RGB order, mean 127.5 and std 127.5 gives 0x33 = 51,
            // so (51 − 127.5) / 127.5 = −0.6.
            f[offset+i*3] = ((colorValue >> Rxw & 0xff)-mean)/std;
            f[offset+i*3+1] = ((colorValue >>  8 & 0xff)-mean)/std;
            f[offset+i*3+2] = ((colorValue >> Bxw & 0xff)-mean)/std;
        }
        return 0;
    }

    /**
     * Produces text with no spaces, so {{1,2},{}} becomes "[[1,2],[]]"; every row must be
     * non-null.
     */
    public static String arrayToString(int[][] a) {
        if (a == null)
            return "null";
        int iMax = a.length - 1;
        if (iMax == -1)
            return "[]";

        StringBuilder b = new StringBuilder();
        b.append('[');
        for (int i = 0; i <= iMax; i++) {

            int jMax = a[i].length - 1;
            if(jMax != -1){
                b.append('[');
                for (int j = 0; j <= jMax; j++) {
                    if(j == jMax){
                        b.append(a[i][j]);
                        b.append(']');
                        break;
                    }
                    b.append(a[i][j]);
                    b.append(',');
                }

            }else{
                b.append("[]");
            }
            if(iMax == i){
                b.append(']');
            }else {
                b.append(',');
            }

        }
        return b.toString();
    }

    /**
     * Selects which byte of the packed pixel fills the first tensor channel.
     */
    public enum PixelOrder{
        RGB,
        BGR
    }

}
