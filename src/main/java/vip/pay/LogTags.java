/*
 * Holds only a private log tag, VIP- plus this class's simple name.
 */
package vip.pay;

public class LogTags {
    private static final String TAG = "VIP-" + LogTags.class.getSimpleName();
}
