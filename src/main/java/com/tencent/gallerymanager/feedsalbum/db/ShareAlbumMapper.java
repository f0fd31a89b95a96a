/*
 * Converts ShareAlbum objects to and from rows of a shared-album table. toContentValues writes a
 * subset of the fields. fromCursor also reads columns that this map never sets, such as album_name
 * and cover_url, so an update built from the map leaves those columns unchanged. The member list
 * is flattened into one delimited string by toMemberString and parsed back by parseMemberList,
 * which returns either every member or none.
 */
package com.tencent.gallerymanager.feedsalbum.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareMemberInfo;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class ShareAlbumMapper {
    public static final ShareAlbumMapper INSTANCE = new ShareAlbumMapper();

    private ShareAlbumMapper() {
    }

    public static final ContentValues toContentValues(ShareAlbum shareAlbum) {
        Intrinsics.checkNotNullParameter(shareAlbum, "shareAlbum");
        ContentValues contentValues = new ContentValues();
        contentValues.put("album_id", Integer.valueOf(shareAlbum.getAlbumId()));
        contentValues.put("uin", Long.valueOf(shareAlbum.getOwnerUin()));
        contentValues.put("sub_type", Integer.valueOf(shareAlbum.getBabyStatus()));
        contentValues.put("feed_modify_data", Long.valueOf(shareAlbum.getFeedModifyDate()));
        contentValues.put("vip_type", Integer.valueOf(shareAlbum.getVipType()));
        contentValues.put("visible_space", Long.valueOf(shareAlbum.getVisibleSpace()));
        contentValues.put("member_list", INSTANCE.toMemberString(shareAlbum.getMembers()));
        contentValues.put("album_note", shareAlbum.getNote());
        // The update time goes into album_space, and fromCursor reads it back from that column.
        contentValues.put("album_space", Long.valueOf(shareAlbum.getUpdateTime()));
        contentValues.put("visit_count", Integer.valueOf(shareAlbum.getVisitCount()));
        // Stored as 1 or 0; fromCursor treats any non-zero value as true.
        contentValues.put("is_add_share", Integer.valueOf(shareAlbum.getAddToShared() ? 1 : 0));
        return contentValues;
    }

    public static final ShareAlbum fromCursor(Cursor cursor) {
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        ShareAlbum shareAlbum = new ShareAlbum();
        shareAlbum.setColumnId(cursor.getInt(cursor.getColumnIndex("_id")));
        shareAlbum.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
        shareAlbum.setAlbumType(cursor.getInt(cursor.getColumnIndex("album_type")));
        shareAlbum.setAlbumName(cursor.getString(cursor.getColumnIndex("album_name")));
        shareAlbum.setPhotoCount(cursor.getInt(cursor.getColumnIndex("album_photo_count")));
        shareAlbum.setUploadState(cursor.getInt(cursor.getColumnIndex("album_upload_state")));
        shareAlbum.setUploadingCount(cursor.getInt(cursor.getColumnIndex("album_uploading_count")));
        shareAlbum.setUploadingFullCount(cursor.getInt(cursor.getColumnIndex("album_uploading_full_count")));
        shareAlbum.setCoverPath(cursor.getString(cursor.getColumnIndex("cover_url")));
        shareAlbum.setCoverId(cursor.getString(cursor.getColumnIndex("cover_sha")));
        shareAlbum.setSourceType(cursor.getInt(cursor.getColumnIndex("cover_file_type")));
        // Only exactly 1 counts as encrypted; any other value reads as false.
        shareAlbum.setSecret(cursor.getInt(cursor.getColumnIndex("cover_is_encrypt")) == 1);
        shareAlbum.setCoverType(cursor.getInt(cursor.getColumnIndex("cover_sign_flag")));
        shareAlbum.setCoverImageId(cursor.getLong(cursor.getColumnIndex("create_date")));
        shareAlbum.setSyncTime(cursor.getLong(cursor.getColumnIndex("modify_date")));
        shareAlbum.setOwnerUin(cursor.getLong(cursor.getColumnIndex("uin")));
        shareAlbum.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
        shareAlbum.setAddedCount(cursor.getInt(cursor.getColumnIndex("new_tag")));
        shareAlbum.setBabyStatus(cursor.getInt(cursor.getColumnIndex("sub_type")));
        shareAlbum.setFeedModifyDate(cursor.getLong(cursor.getColumnIndex("feed_modify_data")));
        shareAlbum.setVipType(cursor.getInt(cursor.getColumnIndex("vip_type")));
        shareAlbum.setVisibleSpace(cursor.getLong(cursor.getColumnIndex("visible_space")));
        shareAlbum.setMembers(INSTANCE.parseMemberList(cursor.getString(cursor.getColumnIndex("member_list"))));
        String string = cursor.getString(cursor.getColumnIndex("album_note"));
        // Throws when album_note is null.
        Intrinsics.checkNotNullExpressionValue(string, "cursor.getString(cursor.\u2026tColumnIndex(ALBUM_NOTE))");
        shareAlbum.setNote(string);
        shareAlbum.setUpdateTime(cursor.getLong(cursor.getColumnIndex("album_space")));
        shareAlbum.setVisitCount(cursor.getInt(cursor.getColumnIndex("visit_count")));
        shareAlbum.setAddToShared(cursor.getInt(cursor.getColumnIndex("is_add_share")) != 0);
        return shareAlbum;
    }

    /**
     * Writes four fields per member (uin, member type, head URL, nick name), each followed by ;_;.
     * One member with uin 100, type 1, URL u and nick n gives "100;_;1;_;u;_;n;_;".
     */
    private final String toMemberString(List<ShareMemberInfo> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (ShareMemberInfo shareMemberInfo : list) {
            stringBuffer.append(shareMemberInfo.getUIN());
            stringBuffer.append(";_;");
            stringBuffer.append(shareMemberInfo.getMemberType());
            stringBuffer.append(";_;");
            stringBuffer.append(shareMemberInfo.getHeadUrl());
            stringBuffer.append(";_;");
            stringBuffer.append(shareMemberInfo.getNickName());
            stringBuffer.append(";_;");
        }
        String stringBuffer2 = stringBuffer.toString();
        Intrinsics.checkNotNullExpressionValue(stringBuffer2, "stringBuffer.toString()");
        return stringBuffer2;
    }

    private final List<ShareMemberInfo> parseMemberList(String joined) {
        ArrayList<ShareMemberInfo> arrayList = new ArrayList<>();
        if (joined == null || joined.length() == 0) {
            return arrayList;
        }
        // Splitting that example yields five parts, the last one empty; dropLast removes it and
        // leaves four. A non-empty string with no separator drops to zero parts, which passes the
        // size check and is then skipped by the loop bounds.
        List parts = CollectionsKt.dropLast(StringsKt.split(joined, new String[]{";_;"}, false, 0), 1);
        // each member is stored as four consecutive fields
        if (parts.size() % 4 != 0) {
            return arrayList;
        }
        try {
            // Indices stepped by 4 mark the start of each member: 8 parts give 0 and 4, with last
            // equal to 4. The loop stops after handling the index equal to last.
            IntProgression l = RangesKt.step(CollectionsKt.getIndices(parts), 4);
            int next = l.getFirst();
            int last = l.getLast();
            int c = l.getStep();
            // General progression bounds check; with the positive step used here it skips the loop
            // only when there are no parts.
            if (c < 0 ? next >= last : next <= last) {
                while (true) {
                    ShareMemberInfo shareMemberInfo = new ShareMemberInfo();
                    // A non-numeric uin or type throws NumberFormatException, and the catch clears
                    // the list so no partly parsed members are returned.
                    shareMemberInfo.setUIN(Long.parseLong((String) parts.get(next)));
                    shareMemberInfo.setMemberType(Integer.parseInt((String) parts.get(next + 1)));
                    shareMemberInfo.setHeadUrl((String) parts.get(next + 2));
                    shareMemberInfo.setNickName((String) parts.get(next + 3));
                    arrayList.add(shareMemberInfo);
                    if (next == last) {
                        break;
                    }
                    next += c;
                }
            }
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
            arrayList.clear();
        }
        return arrayList;
    }
}
