// Stand-in for the MNN inference engine's backend type (com.tencent.mnn.ForwardType); no engine is shipped.
package com.tencent.mnn;

public enum ForwardType {
    FORWARD_CPU(0);

    private final int type;

    ForwardType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
