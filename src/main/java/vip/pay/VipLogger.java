/*
 * Holds only a log tag, built as VIP- plus the class's simple name.
 */
package vip.pay;

public class VipLogger {
    private static final String TAG = "VIP-" + VipLogger.class.getSimpleName();

}
