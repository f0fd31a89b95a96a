/*
 * Caches team data for the logged-in user. checkWxAuth turns a WeChat login into an AccountInfo,
 * requestTeamList fills the team list, and loadTeamFiles, loadTeamAlbums and fetchTeamAlbum fill
 * per-team member and album maps keyed by team id. Each remote call goes through GalsaViaApi,
 * updates a cache only on ret 0, then forwards ret and result to the caller's callback. Readers
 * get copies built under the same lock the writers use, so callers never hold the live lists.
 * preloadTeamData blocks while missing data loads for a set of teams.
 */
package com.tencent.gallerymanager.team;

import GalsaVia.AccountInfo;
import GalsaVia.DeviceInfo;
import GalsaVia.LoginKeyExchangeResp;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.business.galsavia.bean.TeamAlbumInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamMemberInfoBean;
import com.tencent.gallerymanager.galsavia.api.GalsaViaApi;
import com.tencent.gallerymanager.upload.convert.GalsaViaMapper;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.prefs.IdentityHelper;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.login.AccountCache;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Singleton holding the team account, team list, and per-team album and member caches, filled from
 * GalsaViaApi callbacks.
 */
public class TeamAlbumManager {
    public static final String TAG = "a";
    private static volatile TeamAlbumManager instance;
    /**
     * Read from PrefStore once when the class loads. setCosPrefix changes both this field and the
     * stored value, so later runs start from the last value set.
     */
    private static String cosPrefix = PrefStore.getInstance().getString("team_album_cos_prefix", "");
    private TeamInfoBean currentTeam;
    /**
     * Guarded by the TAG lock in setAccountInfo and getAccountInfo. It is null until checkWxAuth
     * succeeds, and again after clear.
     */
    private AccountInfo accountInfo = null;
    private ArrayList<TeamInfoBean> teamList = new ArrayList<>();
    /**
     * Maps a team id to its TeamMemberInfoBean list. loadTeamFiles writes it, and getTeamFile and
     * getTeamFiles read it, each under this map's lock.
     */
    private Map<String, ArrayList<TeamMemberInfoBean>> teamFilesCache = new HashMap<>();
    /**
     * Maps a team id to its album list. loadTeamAlbums replaces an entry, fetchTeamAlbum appends
     * to one, and getTeamAlbums copies one, all under this map's lock.
     */
    private Map<String, ArrayList<TeamAlbumInfoBean>> teamAlbumCache = new HashMap<>();

    private TeamAlbumManager() {
    }

    public static TeamAlbumManager getInstance() {
        if (instance == null) {
            synchronized (TeamAlbumManager.class) {
                if (instance == null) {
                    instance = new TeamAlbumManager();
                }
            }
        }
        return instance;
    }

    private void setAccountInfo(AccountInfo info) {
        synchronized (TAG) {
            accountInfo = info;
        }
    }

    /**
     * The callback runs only when the WeChat login succeeds and AccountCache reports a login, and
     * it then gets the key exchange's ret and response unchanged. If either check fails, nothing
     * is called back.
     */
    public void checkWxAuth(final GalsaViaApi.ResultCallback callback) {
        WechatManager.getInstance().login(new WechatManager.LoginCallback() {
            @Override
            public void onResult(boolean succ) {
                String successMessage = "checkWXAuth success=" + succ;
                if (succ) {
                    AccountCache accountCache = AccountCache.getInstance();
                    String unionIdMessage = "checkWXAuth UnionId=" + accountCache.getOpenIdValue();
                    String loginKeyMessage = "checkWXAuth WXLoginKey=" + accountCache.getAccessToken();
                    String uinMessage = "checkWXAuth Uin=" + accountCache.getUnionId();

                    if (accountCache.isLoggedIn()) {
                        GalsaViaApi.exchangeLoginKey(accountCache.getOpenIdValue(), accountCache.getAccessToken(), accountCache.getUnionId(), new GalsaViaApi.ResultCallback<LoginKeyExchangeResp>() {
                            @Override
                            public void onResult(int ret, LoginKeyExchangeResp loginKeyExchangeResp) {
                                // On success the new AccountInfo takes unionId from
                                // getOpenIdValue, login_key from the response and openId from
                                // getOpenId, plus a DeviceInfo for this phone. It replaces any
                                // earlier account.
                                if (ret == 0 && loginKeyExchangeResp != null) {
                                    AccountInfo accountInfo = new AccountInfo();
                                    accountInfo.unionId = accountCache.getOpenIdValue();
                                    accountInfo.login_key = loginKeyExchangeResp.loginkey;
                                    accountInfo.openId = accountCache.getOpenId();

                                    String newKey = loginKeyExchangeResp.loginkey;

                                    DeviceInfo deviceInfo = new DeviceInfo();
                                    deviceInfo.deviceName = DeviceInfo2.getBrand();
                                    deviceInfo.deviceVersion = DeviceInfo2.getModel();
                                    deviceInfo.guid = AccountProvider.getGuid();
                                    deviceInfo.imei = DeviceInfo2.getImei(AppManager.getInstance().application);
                                    deviceInfo.lc = IdentityHelper.getIdentity();
                                    deviceInfo.versioncode = 1260;
                                    deviceInfo.platform = 1;

                                    accountInfo.device_info = deviceInfo;
                                    TeamAlbumManager.this.setAccountInfo(accountInfo);

                                    String keyMessage = "new loginKey=" + newKey + " old loginkey=" + accountCache.getAccessToken();
                                } else {
                                    // Ret 101 wipes AccountCache and every cache here, including
                                    // the account; other failures leave existing state as it was.
                                    if (ret == 101) {
                                        AccountCache.getInstance().clear();
                                        TeamAlbumManager.getInstance().clear();
                                    } else {
                                        String retMessage = "ret=" + ret;
                                    }
                                }
                                if (callback != null) {
                                    callback.onResult(ret, loginKeyExchangeResp);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Resets all team caches, the current team and the account. Each cache is cleared under its
     * own lock.
     */
    public void clear() {
        synchronized (teamList) {
            teamList.clear();
        }
        synchronized (teamAlbumCache) {
            teamAlbumCache.clear();
        }
        synchronized (teamFilesCache) {
            teamFilesCache.clear();
        }
        currentTeam = null;
        accountInfo = null;
    }

    /**
     * Creates an album through GalsaViaApi.createAlbum. Only for ret 0 with a non-null result and
     * a non-zero albumId does it append the album to the list cached under accountInfo.teamId,
     * starting a list if none exists. The callback always receives the raw ret and result.
     */
    public void fetchTeamAlbum(@NonNull final AccountInfo accountInfo, String albumName, final GalsaViaApi.ResultCallback<TeamAlbumInfoBean> callback) {
        GalsaViaApi.createAlbum(accountInfo, albumName, new GalsaViaApi.ResultCallback<TeamAlbumInfoBean>() {
            @Override
            public void onResult(int ret, TeamAlbumInfoBean result) {
                if (ret == 0 && result != null && result.albumId != 0) {
                    synchronized (teamAlbumCache) {
                        if (teamAlbumCache.containsKey(accountInfo.teamId)) {
                            teamAlbumCache.get(accountInfo.teamId).add(result);
                        } else {
                            ArrayList<TeamAlbumInfoBean> temp = new ArrayList<>();
                            temp.add(result);
                            teamAlbumCache.put(accountInfo.teamId, temp);
                        }
                    }
                }

                if (callback != null) {
                    callback.onResult(ret, result);
                }
            }
        });
    }

    public AccountInfo getAccountInfo() {
        synchronized (TAG) {
            return accountInfo;
        }
    }

    /**
     * Returns a new list of the non-null teams, built under the teamList lock. The TeamInfoBean
     * objects themselves are shared with the cache.
     */
    public ArrayList<TeamInfoBean> getTeamList() {
        ArrayList<TeamInfoBean> ret = new ArrayList<>();
        synchronized (teamList) {
            for (TeamInfoBean info : teamList) {
                if (info == null) {
                    continue;
                }
                ret.add(info);
            }
        }
        return ret;
    }

    public String getCosPrefix() {
        return cosPrefix;
    }

    public TeamInfoBean getCurrentTeam() {
        return currentTeam;
    }

    /**
     * Returns a copy of the team's cached albums. The list is empty when the team is unknown or
     * its entry is null or empty, and it is never null.
     */
    public ArrayList<TeamAlbumInfoBean> getTeamAlbums(String teamId) {
        ArrayList<TeamAlbumInfoBean> ret = new ArrayList<>();
        synchronized (teamAlbumCache) {
            if (teamAlbumCache != null && teamAlbumCache.containsKey(teamId)) {
                ArrayList<TeamAlbumInfoBean> list = teamAlbumCache.get(teamId);
                if (list != null && !list.isEmpty()) {
                    ret.addAll(list);
                }
            }
        }
        return ret;
    }

    /**
     * Returns the first cached member of teamId whose unionId equals koId, compared with
     * TextUtils.equals so two nulls match. Returns null when the team or member is not cached.
     */
    public TeamMemberInfoBean getTeamFile(String teamId, String koId) {
        TeamMemberInfoBean retInfo = null;
        synchronized (teamFilesCache) {
            if (teamFilesCache != null && !teamFilesCache.isEmpty() && teamFilesCache.containsKey(teamId)) {
                List<TeamMemberInfoBean> list = teamFilesCache.get(teamId);
                if (list != null && !list.isEmpty()) {
                    for (TeamMemberInfoBean item : list) {
                        if (TextUtils.equals(item.unionId, koId)) {
                            retInfo = item;
                            break;
                        }
                    }
                }
            }
        }

        return retInfo;
    }

    /**
     * Follows the same copy rule as getTeamAlbums, for member lists: a new list, empty when
     * nothing is cached.
     */
    public ArrayList<TeamMemberInfoBean> getTeamFiles(String teamId) {
        ArrayList<TeamMemberInfoBean> ret = new ArrayList<TeamMemberInfoBean>();
        synchronized (teamFilesCache) {
            if (teamFilesCache != null && !teamFilesCache.isEmpty() && teamFilesCache.containsKey(teamId)) {
                List<TeamMemberInfoBean> list = teamFilesCache.get(teamId);
                if (list != null && !list.isEmpty()) {
                    ret.addAll(list);
                }
            }
        }
        return ret;
    }

    /**
     * Blocks the caller while members and albums load for teams that have no cached members. A
     * team with cached members is skipped for both, even if its albums are not cached.
     */
    public void preloadTeamData(final AccountInfo accountInfo, final ArrayList<TeamInfoBean> teams) {
        // Both latches start at teams.size(), and only load callbacks count them down. If any team
        // is skipped, the counts never reach zero and each await ends at its 2000 ms timeout.
        final CountDownLatch fetchFileLatch = new CountDownLatch(teams.size());
        final CountDownLatch fetchAlbumLatch = new CountDownLatch(teams.size());
        for (TeamInfoBean team : teams) {
            ArrayList<TeamMemberInfoBean> temp = getInstance().getTeamFiles(team.teamId);
            if (temp.isEmpty()) {
                getInstance().loadTeamFiles(accountInfo, team.teamId, new GalsaViaApi.ResultCallback<ArrayList<TeamMemberInfoBean>>() {
                    @Override
                    public void onResult(int ret, ArrayList<TeamMemberInfoBean> result) {
                        fetchFileLatch.countDown();
                    }
                });

                // loadTeamAlbums stores its result under the teamId of the account it receives,
                // here the one returned by GalsaViaMapper.copyAccountWithTeam for this team.
                getInstance().loadTeamAlbums(GalsaViaMapper.copyAccountWithTeam(accountInfo, team.teamId), new GalsaViaApi.ResultCallback<ArrayList<TeamAlbumInfoBean>>() {
                    @Override
                    public void onResult(int ret, ArrayList<TeamAlbumInfoBean> result) {
                        fetchAlbumLatch.countDown();
                    }
                });
            }
        }

        // Each wait lasts up to 2000 ms, about 4 s in the worst case. A timeout or interrupt is
        // not thrown, and the method returns with whatever the caches then hold.
        try {
            fetchFileLatch.await(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            fetchAlbumLatch.await(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the album list and, on ret 0, replaces the entry for accountInfo.teamId with the
     * result, which may be null. getTeamAlbums treats a null entry as empty.
     */
    public void loadTeamAlbums(@NonNull final AccountInfo accountInfo, final GalsaViaApi.ResultCallback<ArrayList<TeamAlbumInfoBean>> callback) {
        GalsaViaApi.getAlbumList(accountInfo, 0, new GalsaViaApi.ResultCallback<ArrayList<TeamAlbumInfoBean>>() {
            @Override
            public void onResult(int ret, ArrayList<TeamAlbumInfoBean> result) {
                if (ret == 0) {
                    synchronized (teamAlbumCache) {
                        teamAlbumCache.put(accountInfo.teamId, result);
                    }
                }

                if (callback != null) {
                    callback.onResult(ret, result);
                }
            }
        });
    }

    /**
     * Runs the request from the common thread pool, so the caller returns at once. On ret 0 the
     * list is cleared and refilled inside one synchronized block, so getTeamList sees the old list
     * or the new one, never a mix.
     */
    public void requestTeamList(@NonNull final AccountInfo accountInfo, final GalsaViaApi.ResultCallback<ArrayList<TeamInfoBean>> callback) {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                GalsaViaApi.getTeamList(accountInfo, new GalsaViaApi.ResultCallback<ArrayList<TeamInfoBean>>() {
                    @Override
                    public void onResult(int ret, ArrayList<TeamInfoBean> result) {
                        if (ret == 0) {
                            synchronized (teamList) {
                                teamList.clear();
                                teamList.addAll(result);
                            }
                        }

                        if (callback != null) {
                            callback.onResult(ret, result);
                        }
                    }
                });

            }
        }, "requestTeamList");
    }

    /**
     * Fetches the members of teamId and, on ret 0, replaces that team's cached list. Unlike
     * loadTeamAlbums, the key comes from the teamId argument rather than from accountInfo.
     */
    public void loadTeamFiles(@NonNull final AccountInfo accountInfo, final String teamId, final GalsaViaApi.ResultCallback<ArrayList<TeamMemberInfoBean>> callback) {
        GalsaViaApi.getTeamMemberList(accountInfo, teamId, new GalsaViaApi.ResultCallback<ArrayList<TeamMemberInfoBean>>() {
            @Override
            public void onResult(int ret, ArrayList<TeamMemberInfoBean> result) {
                if (ret == 0) {
                    synchronized (teamFilesCache) {
                        teamFilesCache.put(teamId, result);
                    }
                }

                if (callback != null) {
                    callback.onResult(ret, result);
                }
            }
        });
    }

    /**
     * Updates the static field before persisting it, so getCosPrefix returns the new value at once
     * and the value survives a restart.
     */
    public void setCosPrefix(String cosPrefix) {
        TeamAlbumManager.cosPrefix = cosPrefix;
        PrefStore.getInstance().putString("team_album_cos_prefix", TeamAlbumManager.cosPrefix);
    }

    /**
     * getCurrentTeam returns this object as set, and clear sets it back to null.
     */
    public void setCurrentTeam(TeamInfoBean currentTeam) {
        this.currentTeam = currentTeam;
    }


}
