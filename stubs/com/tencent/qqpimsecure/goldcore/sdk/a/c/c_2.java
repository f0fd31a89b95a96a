// Stand-in for the gold-coin SDK's task item shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.c.c_2): built by app/quota/PointsSnapshot from a reward rule.
package com.tencent.qqpimsecure.goldcore.sdk.a.c;

import com.tencent.qqpimsecure.goldcore.sdk.data.bean.CoinItem;

/**
 * The shrunk form of the SDK's CoinItem (GoldFacade reads PointsSnapshot's items as CoinItem): b = task id,
 * c = coins, e = max count (CoinItem.expireTime), d = period; f = the count still open, set by PointsSnapshot
 * (CoinItem.status, which the gold screen reads: 0 is done).
 */
public class c_2 extends CoinItem {
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;

    public c_2(int b, int c, int e, int d) {
        this.b = b;
        this.c = c;
        this.e = e;
        this.d = d;
        this.f = e;
        this.id = b;
        this.score = c;
        this.type = d;
        this.expireTime = e;
        this.status = f;
    }
}
