/*
 * Static shortcuts that forward tid and rule id checks to the product config held by AppContext.
 */
package tellelix.util;

import app.quota.AppContext;

/**
 * 规则工具类
 */
public class RuleGate {

    public static boolean isRuleAllowed(int tid,int ruleId){
        return AppContext.getInstance().getProductConfig().isAllowed(tid,ruleId);
    }
    public static boolean isRuleReached(int tid,int ruleId){
        return AppContext.getInstance().getProductConfig().isInRange(tid, ruleId);
    }
}
