// Stand-in for the gold-coin SDK's coin record (com.tencent.qqpimsecure.goldcore.sdk.data.bean.CoinItem).
package com.tencent.qqpimsecure.goldcore.sdk.data.bean;

public class CoinItem {
    public int id;
    public int status;
    public int score;
    public int expireTime;
    public int type;
}
