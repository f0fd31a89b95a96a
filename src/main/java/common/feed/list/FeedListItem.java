package common.feed.list;

/**
 * An item of a FeedAdapter list. FeedAdapter picks the ItemBinder registered for the item's class.
 */
public interface FeedListItem {
}
