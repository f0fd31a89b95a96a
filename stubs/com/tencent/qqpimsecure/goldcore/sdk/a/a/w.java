// Stand-in for the gold-coin SDK's per-item record, shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.w):
// a = item id, b = count (PointsEntry stores them as "a:b" pairs).
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

public class w {
    public int a;
    public short b;
}
