/*
 * Returns BonusCache.getBonusList for the given int.
 */
package app.welfare;

import vip.pay.BonusCache;

import java.util.List;

public class WelfareItemLoader {
    public static List<WelfareGroup> queryWelfare(int i) {
        return BonusCache.getBonusList(i);
    }
}
