package lanrotix;

/**
 * Push league settings handed in by PushLeagueSDK.init.
 */
public class PushConfig {
    /** Retry count given at init (PushManager2 passes 30). */
    public static int retryCount;
}
