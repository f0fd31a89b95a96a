/*
 * Wraps eleven community server calls. Each is a static method that builds a JceStruct request,
 * stamps it with DeviceInfoUtil.getMobileInfo() and sends it through the SharkNetworkManager
 * singleton under its own command id, along with an empty response struct to be filled. Each
 * method turns the outcome into exactly one ResponseCallback call. The object handed to the
 * callback is never null: it is either the server body or a freshly built empty struct. The class
 * keeps no state, so calls need no order. On success, only getFirstStory and getSquare report the
 * body's own retcode instead of the transport code.
 */
package com.tencent.gallerymanager.community;

import DrabeLor.AddCommentReq;
import DrabeLor.AddCommentResp;
import DrabeLor.AddLikeReq;
import DrabeLor.AddLikeResp;
import DrabeLor.DelCommentReq;
import DrabeLor.DelCommentResp;
import DrabeLor.DelLikeReq;
import DrabeLor.DelLikeResp;
import DrabeLor.GetCommunityGlobalConfigReq;
import DrabeLor.GetCommunityGlobalConfigResp;
import DrabeLor.GetFirstStoryReq;
import DrabeLor.GetFirstStoryResp;
import DrabeLor.GetMsgReq;
import DrabeLor.GetMsgResp;
import DrabeLor.GetSquareReq;
import DrabeLor.GetSquareResp;
import DrabeLor.GetStoryCommentListReq;
import DrabeLor.GetStoryCommentListResp;
import DrabeLor.GetStoryDetailReq;
import DrabeLor.GetStoryDetailResp;
import DrabeLor.ReadMsgReq;
import DrabeLor.ReadMsgResp;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

public class CommunityApi {

    /**
     * Typed result sink for every method below. On failure, result is the transport retCode, or
     * the server dataRetCode when retCode is zero. On success it is 0, except for getFirstStory
     * and getSquare, which pass the retcode field from the body. data is never null.
     */
    public interface ResponseCallback<T> {
        void onResult(int result, T data);
    }

    /**
     * Sends the comment text for the given story id under command 7727. A successful exchange
     * gives the callback 0 and the server's AddCommentResp.
     */
    public static void addComment(String content, String id, final ResponseCallback<AddCommentResp> callback) {
        AddCommentReq addCommentReq = new AddCommentReq();
        // Every request in this class carries the device's mobile info, which is fetched again on
        // each call.
        addCommentReq.mobileInfo = DeviceInfoUtil.getMobileInfo();
        addCommentReq.content = content;
        addCommentReq.storyId = id;
        SharkNetworkManager.getInstance()
                .sendRequest(7727, 0, addCommentReq, new AddCommentResp(), new com.tencent.gallerymanager.net.http.ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rsp) {

                        String requestAddComment = "requestAddComment " + retCode;
                        // Success needs a zero retCode, a zero dataRetCode and a non-null rsp.
                        // Otherwise the caller gets retCode, or dataRetCode when retCode is zero,
                        // with an empty response. For example, retCode 0 with dataRetCode 3
                        // reports a result of 3 with an empty body.
                        // The other requests follow the same rule.
                        if (retCode == 0 && dataRetCode == 0 && rsp != null) {
                            // rsp is cast to the same type that was passed to sendRequest as the
                            // response template.
                            AddCommentResp byteLegend = (AddCommentResp) rsp;
                            callback.onResult(retCode, byteLegend);
                        } else {
                            callback.onResult(retCode != 0 ? retCode : dataRetCode, new AddCommentResp());
                        }
                    }
                });
    }


    /**
     * Sends both commentId and the story id under command 7729; the result mapping is the same as
     * in addComment.
     */
    public static void addLike(String commentId, String id, final ResponseCallback<AddLikeResp> callback) {
        AddLikeReq addLikeReq = new AddLikeReq();
        addLikeReq.mobileInfo = DeviceInfoUtil.getMobileInfo();
        addLikeReq.commentId = commentId;
        addLikeReq.storyId = id;
        SharkNetworkManager.getInstance()
                .sendRequest(7729, 0, addLikeReq, new AddLikeResp(), new com.tencent.gallerymanager.net.http.ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rsp) {

                        String requestAddLike = "requestAddLike " + retCode;
                        if (retCode == 0 && dataRetCode == 0 && rsp != null) {
                            AddLikeResp byteLegend = (AddLikeResp) rsp;
                            callback.onResult(retCode, byteLegend);
                        } else {
                            callback.onResult(retCode != 0 ? retCode : dataRetCode, new AddLikeResp());
                        }
                    }
                });
    }


    /**
     * Sends only the device info. CommunityManager.syncAllCommunityData reads communityOpen and
     * commentOpen from the returned body.
     */
    public static void getGlobalConfig(final ResponseCallback<GetCommunityGlobalConfigResp> callback) {
        GetCommunityGlobalConfigReq storyReq = new GetCommunityGlobalConfigReq();
        storyReq.mobileInfo = DeviceInfoUtil.getMobileInfo();
        SharkNetworkManager.getInstance()
                .sendRequest(7722, 0, storyReq, new GetCommunityGlobalConfigResp(), new com.tencent.gallerymanager.net.http.ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rsp) {

                        String requestFirstStory = "requestCommunityGlobalConfig " + retCode;
                        if (retCode == 0 && dataRetCode == 0 && rsp != null) {
                            GetCommunityGlobalConfigResp byteLegend = (GetCommunityGlobalConfigResp) rsp;
                            callback.onResult(retCode, byteLegend);
                        } else {
                            callback.onResult(retCode != 0 ? retCode : dataRetCode, new GetCommunityGlobalConfigResp());
                        }
                    }
                });

    }


    /**
     * Sends commentId and the story id under command 7728; the result mapping is the same as in
     * addComment.
     */
    public static void deleteComment(String commentId, String id, final ResponseCallback<DelCommentResp> callback) {
        DelCommentReq delCommentReq = new DelCommentReq();
        delCommentReq.mobileInfo = DeviceInfoUtil.getMobileInfo();
        delCommentReq.commentId = commentId;
        delCommentReq.storyId = id;
        SharkNetworkManager.getInstance()
                .sendRequest(7728, 0, delCommentReq, new DelCommentResp(), new com.tencent.gallerymanager.net.http.ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rsp) {

                        String requestDelComment = "requestDelComment " + retCode;
                        if (retCode == 0 && dataRetCode == 0 && rsp != null) {
                            DelCommentResp byteLegend = (DelCommentResp) rsp;
                            callback.onResult(retCode, byteLegend);
                        } else {
                            callback.onResult(retCode != 0 ? retCode : dataRetCode, new DelCommentResp());
                        }
                    }
                });
    }

    /**
     * Sends commentId and the story id under command 7730; the result mapping is the same as in
     * addComment.
     */
    public static void deleteLike(String commentId, String id, final ResponseCallback<DelLikeResp> callback) {
        DelLikeReq delLikeReq = new DelLikeReq();
        delLikeReq.mobileInfo = DeviceInfoUtil.getMobileInfo();
        delLikeReq.commentId = commentId;
        delLikeReq.storyId = id;
        SharkNetworkManager.getInstance()
                .sendRequest(7730, 0, delLikeReq, new DelLikeResp(), new com.tencent.gallerymanager.net.http.ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rsp) {

                        String requestDelLike = "requestDelLike " + retCode;
                        if (retCode == 0 && dataRetCode == 0 && rsp != null) {
                            DelLikeResp byteLegend = (DelLikeResp) rsp;
                            callback.onResult(retCode, byteLegend);
                        } else {
                            callback.onResult(retCode != 0 ? retCode : dataRetCode, new DelLikeResp());
                        }
                    }
                });
    }


    /**
     * Fetches one story item with no arguments besides the device info. CommunityManager caches it
     * only when the reported result is 0.
     */
    public static void getFirstStory(final ResponseCallback<GetFirstStoryResp> callback) {
        GetFirstStoryReq storyReq = new GetFirstStoryReq();
        storyReq.mobileInfo = DeviceInfoUtil.getMobileInfo();
        SharkNetworkManager.getInstance()
                .sendRequest(7723, 0, storyReq, new GetFirstStoryResp(), new com.tencent.gallerymanager.net.http.ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rsp) {

                        String requestFirstStory = "requestFirstStory " + retCode;
                        if (retCode == 0 && dataRetCode == 0 && rsp != null) {
                            GetFirstStoryResp byteLegend = (GetFirstStoryResp) rsp;
                            // Here the result comes from the body's retcode rather than retCode.
                            // So transport codes 0 and 0, with a body whose retcode is 4, give
                            // onResult(4, body): a nonzero result that still carries a full
                            // response.
                            callback.onResult(byteLegend.retcode, byteLegend);
                        } else {
                            callback.onResult(retCode != 0 ? retCode : dataRetCode, new GetFirstStoryResp());
                        }
                    }
                });

    }


    /**
     * lastUpdateTime is copied into the request unchanged. CommunityManager.syncMessages always
     * passes 0L, while CommunityManager.getMsg forwards its caller's value.
     */
    public static void getMsg(long lastUpdateTime, final ResponseCallback<GetMsgResp> callback) {
        GetMsgReq req = new GetMsgReq();
        req.lastUpdateTime = lastUpdateTime;
        req.mobileInfo = DeviceInfoUtil.getMobileInfo();
        SharkNetworkManager.getInstance()
                .sendRequest(7731, 0, req, new GetMsgResp(), new com.tencent.gallerymanager.net.http.ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rsp) {

                        String requestMsg = "requestMsg " + retCode;
                        if (retCode == 0 && dataRetCode == 0 && rsp != null) {
                            GetMsgResp byteLegend = (GetMsgResp) rsp;
                            callback.onResult(retCode, byteLegend);
                        } else {
                            callback.onResult(retCode != 0 ? retCode : dataRetCode, new GetMsgResp());
                        }
                    }
                });
    }

    /**
     * Carries no fields besides the device info.
     */
    public static void readMsg(final ResponseCallback<ReadMsgResp> callback) {
        ReadMsgReq req = new ReadMsgReq();
        req.mobileInfo = DeviceInfoUtil.getMobileInfo();
        SharkNetworkManager.getInstance()
                .sendRequest(7732, 0, req, new ReadMsgResp(), new com.tencent.gallerymanager.net.http.ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rsp) {

                        String requestReadMsg = "requestReadMsg " + retCode;
                        if (retCode == 0 && dataRetCode == 0 && rsp != null) {
                            ReadMsgResp byteLegend = (ReadMsgResp) rsp;
                            callback.onResult(retCode, byteLegend);
                        } else {
                            callback.onResult(retCode != 0 ? retCode : dataRetCode, new ReadMsgResp());
                        }
                    }
                });

    }


    /**
     * The page goes into req.page, and lastUpdateTime goes into the request's updateTime field.
     */
    public static void getSquare(int page, long lastUpdateTime, final ResponseCallback<GetSquareResp> callback) {
        GetSquareReq req = new GetSquareReq();
        req.mobileInfo = DeviceInfoUtil.getMobileInfo();
        req.page = page;
        req.updateTime = lastUpdateTime;
        SharkNetworkManager.getInstance()
                .sendRequest(7724, 0, req, new GetSquareResp(), new com.tencent.gallerymanager.net.http.ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rsp) {

                        String requestSquare = "requestSquare " + retCode;
                        if (retCode == 0 && dataRetCode == 0 && rsp != null) {
                            GetSquareResp byteLegend = (GetSquareResp) rsp;
                            // As in getFirstStory, success reports the body's retcode, so a
                            // nonzero result can come with a filled GetSquareResp.
                            callback.onResult(byteLegend.retcode, byteLegend);
                        } else {
                            callback.onResult(retCode != 0 ? retCode : dataRetCode, new GetSquareResp());
                        }
                    }
                });


    }

    /**
     * Sends the page number together with the story id under command 7726.
     */
    public static void getStoryComments(int page, String id, final ResponseCallback<GetStoryCommentListResp> callback) {
        GetStoryCommentListReq getStoryCommentListReq = new GetStoryCommentListReq();
        getStoryCommentListReq.mobileInfo = DeviceInfoUtil.getMobileInfo();
        getStoryCommentListReq.page = page;
        getStoryCommentListReq.storyId = id;
        SharkNetworkManager.getInstance()
                .sendRequest(7726, 0, getStoryCommentListReq, new GetStoryCommentListResp(), new com.tencent.gallerymanager.net.http.ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rsp) {

                        String requestStoryComment = "requestStoryComment " + retCode;
                        if (retCode == 0 && dataRetCode == 0 && rsp != null) {
                            GetStoryCommentListResp byteLegend = (GetStoryCommentListResp) rsp;
                            callback.onResult(retCode, byteLegend);
                        } else {
                            callback.onResult(retCode != 0 ? retCode : dataRetCode, new GetStoryCommentListResp());
                        }
                    }
                });


    }


    /**
     * Sends just the story id under command 7725; the result mapping is the same as in addComment.
     */
    public static void getStoryDetail(String id, final ResponseCallback<GetStoryDetailResp> callback) {
        GetStoryDetailReq getStoryDetailReq = new GetStoryDetailReq();
        getStoryDetailReq.mobileInfo = DeviceInfoUtil.getMobileInfo();
        getStoryDetailReq.storyId = id;
        SharkNetworkManager.getInstance()
                .sendRequest(7725, 0, getStoryDetailReq, new GetStoryDetailResp(), new com.tencent.gallerymanager.net.http.ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rsp) {

                        String requestStoryDetail = "requestStoryDetail " + retCode;
                        if (retCode == 0 && dataRetCode == 0 && rsp != null) {
                            GetStoryDetailResp byteLegend = (GetStoryDetailResp) rsp;
                            callback.onResult(retCode, byteLegend);
                        } else {
                            callback.onResult(retCode != 0 ? retCode : dataRetCode, new GetStoryDetailResp());
                        }
                    }
                });
    }
}
