// Stand-in for the feeds SDK's feed item (epfds.FeedItem): the feed page id and the app it advertises.
package epfds;

public class FeedItem {
    public int pid;
    public FeedAppInfo appInfo;
}
