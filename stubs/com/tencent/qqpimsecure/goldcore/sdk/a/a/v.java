// Stand-in for the gold-coin SDK's reward rule, shipped under a shrunk name (com.tencent.qqpimsecure.goldcore.sdk.a.a.v):
// a = item id, i = rule id, b/c/d = the rule's values the points code copies.
package com.tencent.qqpimsecure.goldcore.sdk.a.a;

public class v {
    public int a;
    public int b;
    public int c;
    public int d;
    public int i;
}
