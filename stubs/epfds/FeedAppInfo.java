// Stand-in for the feeds SDK's advertised app of a feed (epfds.FeedAppInfo): its kind (1 and 3 need no download) and package.
package epfds;

public class FeedAppInfo {
    public int type;
    public String packageName;
}
