/*
 * Its static initializer builds a local tag string from the class name.
 */
package vip.account;

public class VipLog {
    static {
        String tag = "VIPBase-" + VipLog.class.getSimpleName();
    }
}
