/*
 * Singleton that sits between callers and CommunityApi. Its public request methods turn each typed
 * response into a fastjson string for a CalteTro.ResultCallback, while the sync methods store
 * results in one shared StoryState and announce them on the default EventBus. syncAllCommunityData
 * is the entry point: on a zero result it records the community and comment switches and posts
 * IntHolder(0). When the community is open it then fetches the first story (IntHolder(1)) and the
 * messages (IntHolder(2)). The getters read only that cache, so they return whatever the last
 * successful sync left there. A final group of bridge methods answers each non-null callback as
 * not handled.
 */
package com.tencent.gallerymanager.community;

import DrabeLor.AddCommentResp;
import DrabeLor.AddLikeResp;
import DrabeLor.DelCommentResp;
import DrabeLor.DelLikeResp;
import DrabeLor.GetCommunityGlobalConfigResp;
import DrabeLor.GetFirstStoryResp;
import DrabeLor.GetMsgResp;
import DrabeLor.GetSquareResp;
import DrabeLor.GetStoryCommentListResp;
import DrabeLor.GetStoryDetailResp;
import DrabeLor.ReadMsgResp;
import DrabeLor.StoryItem;

import app.caltetro.CalteTro.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.tencent.gallerymanager.indexholder.IntHolder;
import com.tencent.gallerymanager.storycache.StoryState;
import app.caltetro.CalteTro;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 社区相关请求与缓存
 */
public class CommunityManager {

    /**
     * volatile, so a thread that sees a non-null instance also sees it fully constructed under
     * double-checked locking.
     */
    private static volatile CommunityManager instance;

    /**
     * Holds the switches, the first story and the message response written by the sync callbacks
     * and read by the getters. The reference itself is never reassigned after construction.
     */
    private volatile StoryState cache = new StoryState();

    private CommunityManager() {
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check, under the
     * class lock, stops two racing threads from each creating one.
     */
    public static CommunityManager getInstance() {
        if (instance == null) {
            synchronized (CommunityManager.class) {
                if (instance == null) {
                    instance = new CommunityManager();
                }
            }
        }
        return instance;
    }

    /**
     * 同步社区首条内容，然后同步消息
     */
    private void syncCommunityContent() {
        // Runs on the common thread pool. It is reached only from syncAllCommunityData, when the
        // server reports the community as open.
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                CommunityApi.getFirstStory(new CommunityApi.ResponseCallback<GetFirstStoryResp>() {
                    @Override
                    public void onResult(int result, GetFirstStoryResp response) {
                        // Because getFirstStory reports the body's retcode, a nonzero retcode
                        // inside a successful exchange leaves the cached story unchanged and posts
                        // no event.
                        if (result == 0) {
                            cache.setStory(response.storyItem);
                            EventBus.getDefault().post(new IntHolder(1));
                        }
                    }
                });
                // Called once getFirstStory returns rather than from its callback, so messages are
                // requested whatever the first-story outcome.
                syncMessages();

            }
        }, "syncCommunityContent");

    }

    /**
     * 获取缓存的首条内容
     */
    public StoryItem getFirstStory() {
        return cache.getStory();
    }

    /**
     * 获取新消息数
     */
    public int getNewMsgNum() {
        // Stays 0 until a syncMessages call has succeeded and stored a GetMsgResp.
        int num = 0;
        GetMsgResp resp = cache.getMsgResp();
        if (resp != null) {
            num = resp.newMsgNum;
        }
        return num;
    }

    /**
     * 社区开关，由服务端下发
     */
    public boolean isCommunityOpen() {
        // Returns the value syncAllCommunityData stored from response.communityOpen through
        // setCached.
        return cache.isCached();
    }

    /**
     * 评论开关，由服务端下发
     */
    public boolean isCommentOpen() {
        // Returns the value syncAllCommunityData stored from response.commentOpen through
        // setFinished.
        return cache.isFinished();
    }

    /**
     * 发表评论
     */
    public void addComment(String content, String storyId, final ResultCallback callback) {
        // Passes the API result code through unchanged and serializes the response with fastjson.
        // On a failed request that is the JSON of the empty AddCommentResp built by CommunityApi,
        // so callers should judge by the code, not by the body.
        CommunityApi.addComment(content, storyId, new CommunityApi.ResponseCallback<AddCommentResp>() {
            @Override
            public void onResult(int result, AddCommentResp response) {
                if (response != null) {
                    String json = JSON.toJSONString(response);
                    callback.onResult(result, json);
                } else {
                    callback.onResult(result, "{}");
                }
            }
        });
    }


    /**
     * Same code-and-JSON conversion as addComment.
     */
    public void addLike(String commentId, String storyId, final ResultCallback callback) {
        CommunityApi.addLike(commentId, storyId, new CommunityApi.ResponseCallback<AddLikeResp>() {
            @Override
            public void onResult(int result, AddLikeResp response) {
                if (response != null) {
                    String json = JSON.toJSONString(response);
                    callback.onResult(result, json);
                } else {
                    callback.onResult(result, "{}");
                }
            }
        });
    }

    /**
     * Same code-and-JSON conversion as addComment.
     */
    public void deleteComment(String commentId, String storyId, final ResultCallback callback) {
        CommunityApi.deleteComment(commentId, storyId, new CommunityApi.ResponseCallback<DelCommentResp>() {
            @Override
            public void onResult(int result, DelCommentResp response) {
                if (response != null) {
                    String json = JSON.toJSONString(response);
                    callback.onResult(result, json);
                } else {
                    callback.onResult(result, "{}");
                }
            }
        });
    }

    /**
     * Same code-and-JSON conversion as addComment.
     */
    public void deleteLike(String commentId, String storyId, final ResultCallback callback) {
        CommunityApi.deleteLike(commentId, storyId, new CommunityApi.ResponseCallback<DelLikeResp>() {
            @Override
            public void onResult(int result, DelLikeResp response) {
                if (response != null) {
                    String json = JSON.toJSONString(response);
                    callback.onResult(result, json);
                } else {
                    callback.onResult(result, "{}");
                }
            }
        });
    }

    /**
     * Unlike syncMessages, this result is only handed to the caller and not cached, so
     * getNewMsgNum is unaffected.
     */
    public void getMsg(long lastTime, final ResultCallback callback) {
        CommunityApi.getMsg(lastTime, new CommunityApi.ResponseCallback<GetMsgResp>() {
            @Override
            public void onResult(int result, GetMsgResp response) {
                if (response != null) {
                    String json = JSON.toJSONString(response);
                    callback.onResult(result, json);
                } else {
                    callback.onResult(result, "{}");
                }
            }
        });
    }

    /**
     * Same code-and-JSON conversion as addComment.
     */
    public void readMsg(final ResultCallback callback) {
        CommunityApi.readMsg(new CommunityApi.ResponseCallback<ReadMsgResp>() {
            @Override
            public void onResult(int result, ReadMsgResp response) {
                if (response != null) {
                    String json = JSON.toJSONString(response);
                    callback.onResult(result, json);
                } else {
                    callback.onResult(result, "{}");
                }
            }
        });
    }

    /**
     * On success the result is the body's retcode, so the callback can get a nonzero code together
     * with a full JSON body.
     */
    public void getSquare(int page, long lastTime, final ResultCallback callback) {
        CommunityApi.getSquare(page, lastTime, new CommunityApi.ResponseCallback<GetSquareResp>() {
            @Override
            public void onResult(int result, GetSquareResp response) {
                if (response != null) {
                    String json = JSON.toJSONString(response);
                    callback.onResult(result, json);
                } else {
                    callback.onResult(result, "{}");
                }
            }
        });
    }

    /**
     * Same code-and-JSON conversion as addComment.
     */
    public void getStoryComments(int page, String storyId, final ResultCallback callback) {
        CommunityApi.getStoryComments(page, storyId, new CommunityApi.ResponseCallback<GetStoryCommentListResp>() {
            @Override
            public void onResult(int result, GetStoryCommentListResp response) {
                if (response != null) {
                    String json = JSON.toJSONString(response);
                    callback.onResult(result, json);
                } else {
                    callback.onResult(result, "{}");
                }
            }
        });
    }

    /**
     * Same code-and-JSON conversion as addComment.
     */
    public void getStoryDetail(String storyId, final ResultCallback callback) {
        CommunityApi.getStoryDetail(storyId, new CommunityApi.ResponseCallback<GetStoryDetailResp>() {
            @Override
            public void onResult(int result, GetStoryDetailResp response) {
                if (response != null) {
                    String json = JSON.toJSONString(response);
                    callback.onResult(result, json);
                } else {
                    callback.onResult(result, "{}");

                }
            }
        });
    }
    /**
     * 全局配置，社区开启时继续同步内容
     */
    public void syncAllCommunityData() {
        // Runs the config request on the common thread pool, so the caller returns at once.
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                CommunityApi.getGlobalConfig(new CommunityApi.ResponseCallback<GetCommunityGlobalConfigResp>() {
                    @Override
                    public void onResult(int result, GetCommunityGlobalConfigResp response) {
                        // A nonzero result leaves the cached switches as they were and posts no
                        // event at all.
                        if (result == 0) {
                            cache.setCached(response.communityOpen);
                            cache.setFinished(response.commentOpen);
                            // Posted before any content sync starts, so listeners learn the
                            // switches before the first story or the messages arrive.
                            EventBus.getDefault().post(new IntHolder(0));
                            // When the community is closed, nothing further is fetched, and any
                            // story or messages cached by earlier syncs remain in place.
                            if (response.communityOpen){
                                syncCommunityContent();
                            }
                        }
                    }
                });
            }
        },"syncAllCommunityData");

    }
    /**
     * 读取消息
     */
    public void syncMessages() {
        // Always asks with lastUpdateTime 0L. Unlike syncAllCommunityData, it does not submit to
        // the thread pool itself, so the send starts on the calling thread.
        CommunityApi.getMsg(0L, new CommunityApi.ResponseCallback<GetMsgResp>() {
            @Override
            public void onResult(int result, GetMsgResp response) {
                if (result == 0){
                    // Stores the whole response; getNewMsgNum later reads its newMsgNum field.
                    cache.setMsgResp(response);
                    EventBus.getDefault().post(new IntHolder(2));
                }
            }
        });
    }

    /**
     * Friend-feed calls of the template square's Flutter page (bridge message ids 7724-7732). No
     * request or response struct of these commands exists in the app, so no request can be built:
     * each one answers the bridge's "not handled" result, as the bridge does for unknown ids.
     */
    private static void answerNotHandled(CalteTro.ResultCallback callback) {
        // A null callback gets no answer at all.
        if (callback != null) {
            callback.onResult(-11112, "{}");
        }
    }

    /**
     * The arguments are ignored; the call completes at once through answerNotHandled.
     */
    public void queryFriendMediaInfo(int page, long timestamp, CalteTro.ResultCallback callback) {
        answerNotHandled(callback);
    }

    /**
     * Same as queryFriendMediaInfo: the arguments are ignored.
     */
    public void queryMediaInfoListByTime(String time, CalteTro.ResultCallback callback) {
        answerNotHandled(callback);
    }

    /**
     * Same as queryFriendMediaInfo: the arguments are ignored.
     */
    public void queryMediaInfoListByPage(int direction, String time, CalteTro.ResultCallback callback) {
        answerNotHandled(callback);
    }

    /**
     * Same as queryFriendMediaInfo: the arguments are ignored.
     */
    public void fetchFriendMediaInfo(String albumId, String time, CalteTro.ResultCallback callback) {
        answerNotHandled(callback);
    }

    /**
     * Same as queryFriendMediaInfo: the arguments are ignored.
     */
    public void reportViewEvent(String albumId, String time, CalteTro.ResultCallback callback) {
        answerNotHandled(callback);
    }

    /**
     * Same as queryFriendMediaInfo: the arguments are ignored.
     */
    public void reportViewEndEvent(String albumId, String time, CalteTro.ResultCallback callback) {
        answerNotHandled(callback);
    }

    /**
     * Same as queryFriendMediaInfo: the arguments are ignored.
     */
    public void reportHeartBeatEvent(String albumId, String time, CalteTro.ResultCallback callback) {
        answerNotHandled(callback);
    }

    /**
     * Same as queryFriendMediaInfo: the argument is ignored.
     */
    public void uploadOwnerMedia(long dateline, CalteTro.ResultCallback callback) {
        answerNotHandled(callback);
    }

    /**
     * Same as queryFriendMediaInfo.
     */
    public void fetchFriendNotifyInfo(CalteTro.ResultCallback callback) {
        answerNotHandled(callback);
    }
}
