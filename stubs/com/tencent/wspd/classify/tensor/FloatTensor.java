// Stand-in for the on-device classifier SDK's float tensor: the row-major float data of a shape.
package com.tencent.wspd.classify.tensor;

public class FloatTensor {
    private final float[] data;

    public FloatTensor(int[] shape) {
        int size = 1;
        for (int d : shape) {
            size *= d;
        }
        this.data = new float[size];
    }

    public float[] getData() {
        return data;
    }
}
