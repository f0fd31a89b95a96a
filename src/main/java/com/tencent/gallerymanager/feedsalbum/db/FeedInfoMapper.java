/*
 * Converts ShareFeedInfo objects to and from rows of a feed table. toContentValues builds the
 * insert or update map, and fromCursor rebuilds an object from the cursor's current row. Both use
 * the same column names, so each field goes out and comes back through the same column. The two
 * SHA lists are each flattened into one string by joinShas and restored by splitShas.
 */
package com.tencent.gallerymanager.feedsalbum.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo;
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class FeedInfoMapper {
    /**
     * Singleton in Kotlin object style; the static methods reach the private helpers through it.
     */
    public static final FeedInfoMapper INSTANCE = new FeedInfoMapper();

    private FeedInfoMapper() {
    }

    public static final ContentValues toContentValues(ShareFeedInfo shareFeedInfo) {
        Intrinsics.checkNotNullParameter(shareFeedInfo, "feedInfo");
        ContentValues contentValues = new ContentValues();
        contentValues.put("album_id", Integer.valueOf(shareFeedInfo.getAlbumKey().getAlbumId()));
        contentValues.put("album_uin", Long.valueOf(shareFeedInfo.getAlbumKey().getUin()));
        contentValues.put("user_uin", Long.valueOf(shareFeedInfo.getUin()));
        contentValues.put("feed_id", Integer.valueOf(shareFeedInfo.getFeedId()));
        // Photo count is kept in feed_type and sort type in feed_upload_status. fromCursor reads
        // them from the same columns, so changing one side requires changing the other.
        contentValues.put("feed_type", Integer.valueOf(shareFeedInfo.getPhotoCount()));
        contentValues.put("feed_status", Integer.valueOf(shareFeedInfo.getFeedStatus()));
        contentValues.put("feed_upload_status", Integer.valueOf(shareFeedInfo.getSortType()));
        contentValues.put("message", shareFeedInfo.getMessage());
        FeedInfoMapper feedInfoMapper = INSTANCE;
        contentValues.put("sha_list", feedInfoMapper.joinShas(shareFeedInfo.getShaList()));
        contentValues.put("sha_modify_list", feedInfoMapper.joinShas(shareFeedInfo.getSelectedShas()));
        contentValues.put("create_data", Long.valueOf(shareFeedInfo.getCreateDate()));
        contentValues.put("modify_data", Long.valueOf(shareFeedInfo.getModifyDate()));
        // Stored as the enum ordinal, so reordering or inserting FeedSource constants changes how
        // existing rows are read.
        contentValues.put("feed_source", Integer.valueOf(shareFeedInfo.getViewMode().ordinal()));
        contentValues.put("custom_data", Long.valueOf(shareFeedInfo.getCustomDate()));
        return contentValues;
    }

    public static final ShareFeedInfo fromCursor(Cursor cursor) {
        FeedSource feedSource;
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        ShareFeedInfo shareFeedInfo = new ShareFeedInfo();
        shareFeedInfo.setIndex(cursor.getInt(cursor.getColumnIndex("_id")));
        int i = cursor.getInt(cursor.getColumnIndex("album_id"));
        shareFeedInfo.setAlbumKey(new ShareAlbumKey(cursor.getLong(cursor.getColumnIndex("album_uin")), i));
        shareFeedInfo.setUin(cursor.getLong(cursor.getColumnIndex("user_uin")));
        shareFeedInfo.setFeedId(cursor.getInt(cursor.getColumnIndex("feed_id")));
        shareFeedInfo.setPhotoCount(cursor.getInt(cursor.getColumnIndex("feed_type")));
        shareFeedInfo.setFeedStatus(cursor.getInt(cursor.getColumnIndex("feed_status")));
        shareFeedInfo.setSortType(cursor.getInt(cursor.getColumnIndex("feed_upload_status")));
        String string = cursor.getString(cursor.getColumnIndex("message"));
        // Throws when the message column is null, so a row must hold a non-null message to be
        // read.
        Intrinsics.checkNotNullExpressionValue(string, "cursor.getString(cursor.getColumnIndex(MESSAGE))");
        shareFeedInfo.setMessage(string);
        FeedInfoMapper feedInfoMapper = INSTANCE;
        shareFeedInfo.setShaList(feedInfoMapper.splitShas(cursor.getString(cursor.getColumnIndex("sha_list"))));
        shareFeedInfo.setSelectedShas(feedInfoMapper.splitShas(cursor.getString(cursor.getColumnIndex("sha_modify_list"))));
        shareFeedInfo.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_data")));
        shareFeedInfo.setModifyDate(cursor.getLong(cursor.getColumnIndex("modify_data")));
        try {
            // An out-of-range ordinal makes the array index throw; the read then falls back to
            // ALBUM_DETAIL instead of failing.
            feedSource = FeedSource.values()[cursor.getInt(cursor.getColumnIndex("feed_source"))];
        } catch (Exception unused) {
            feedSource = FeedSource.ALBUM_DETAIL;
        }
        shareFeedInfo.setViewMode(feedSource);
        shareFeedInfo.setCustomDate(cursor.getLong(cursor.getColumnIndex("custom_data")));
        return shareFeedInfo;
    }

    /**
     * Each entry is followed by the ;_; separator, including the last one: ["a", "b"] gives
     * "a;_;b;_;". Null and empty lists both give an empty string, so the two cannot be told apart
     * after a round trip.
     */
    private final String joinShas(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (String sha : list) {
            stringBuffer.append(sha);
            stringBuffer.append(";_;");
        }
        String stringBuffer2 = stringBuffer.toString();
        Intrinsics.checkNotNullExpressionValue(stringBuffer2, "stringBuffer.toString()");
        return stringBuffer2;
    }

    private final List<String> splitShas(String joined) {
        ArrayList arrayList = new ArrayList();
        if (joined == null || joined.length() == 0) {
            return arrayList;
        }
        // A limit of 0 means no limit. The trailing separator yields a final empty part, so
        // "a;_;b;_;" splits into a, b and an empty string.
        List<String> parts = StringsKt.split(joined, new String[]{";_;"}, false, 0);
        arrayList = new ArrayList();
        // skip blank entries
        for (String part : parts) {
            // Drops that trailing part and any blank SHA, so blank entries in the original list do
            // not survive a round trip.
            if (!StringsKt.isBlank(part)) {
                arrayList.add(part);
            }
        }
        return arrayList;
    }
}
