/*
 * Converts records from the GalsaVia service into the app's team beans and builds account copies
 * that point at another team. Every method builds a new object and copies fields one by one, so
 * the source object itself is never modified. The caller supplies the owning id, which is stored
 * on the bean in place of anything read from the source. Member conversion also turns the
 * permission list into two booleans.
 */
package com.tencent.gallerymanager.upload.convert;

import GalsaVia.AccountInfo;
import GalsaVia.AlbumInfo;
import GalsaVia.PermissionItem;
import GalsaVia.TeamInfo;
import GalsaVia.TeamMemberInfo;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.business.galsavia.bean.TeamAlbumInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamMemberInfoBean;

import java.util.ArrayList;

/**
 * 功能描述 团队功能的相关数据转换
 *
 */
public class GalsaViaMapper {

    // 新建一个AccountInfo，和原AccountInfo一模一样，把另一个teamId塞进去
    public static AccountInfo copyAccountWithTeam(AccountInfo account, String targetTeamId) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.openId = account.openId;
        accountInfo.login_key = account.login_key;
        accountInfo.unionId = account.unionId;
        // Only teamId differs from the source. The other four fields are copied as they are.
        accountInfo.teamId = targetTeamId;
        accountInfo.device_info = account.device_info;
        return accountInfo;
    }

    /**
     * The accountId argument is stored in the bean's teamId, and the album's own fields are copied
     * as they are.
     */
    public static TeamAlbumInfoBean toAlbumBean(@NonNull AlbumInfo info, @NonNull String accountId) {
        TeamAlbumInfoBean albumInfo = new TeamAlbumInfoBean();
        albumInfo.teamId = accountId;
        albumInfo.albumId = info.albumId;
        albumInfo.albumSpace = info.albumSpace;
        albumInfo.coverPic = info.coverPic;
        albumInfo.createDate = info.createDate;
        albumInfo.modifyDate = info.modifyDate;
        albumInfo.name = info.name;
        albumInfo.signInfo = info.signInfo;
        return albumInfo;
    }

    /**
     * The source's teamid is stored as teamId. accountId comes from the argument, not from the
     * team record.
     */
    @NonNull
    public static TeamInfoBean toTeamInfoBean(@NonNull TeamInfo info, @NonNull String accountId) {
        TeamInfoBean teamInfo = new TeamInfoBean();
        teamInfo.accountId = accountId;
        teamInfo.teamId = info.teamid;
        teamInfo.teamName = info.teamName;
        teamInfo.totalSpace = info.totalSpace;
        teamInfo.usedSpace = info.usedSpace;
        return teamInfo;
    }

    /**
     * team_id comes from the caller, since the member record's own fields copied here don't
     * include a team.
     */
    @NonNull
    public static TeamMemberInfoBean toTeamMemberBean(@NonNull TeamMemberInfo info, @NonNull String team_id) {
        TeamMemberInfoBean member = new TeamMemberInfoBean();
        member.teamId = team_id;
        member.unionId = info.unionId;
        member.nickname = info.nickname;
        member.avatarUrl = info.avatarUrl;
        member.role = info.role;
        // A null list leaves cloudAlbum and shareItem at the bean's defaults. Source 0 sets
        // upload and source 1 sets share, with action 0 meaning allowed. A repeated source is
        // decided by its last entry, and other sources are ignored.
        ArrayList<PermissionItem> permissions = info.permissions;
        if (permissions != null) {
            for (PermissionItem permission : permissions) {
                if (permission.source == 0) {
                    member.cloudAlbum = permission.action == 0;
                }
                if (permission.source == 1) {
                    member.shareItem = permission.action == 0;
                }
            }
        }
        return member;
    }
}
