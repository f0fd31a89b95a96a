/*
 * Wraps each shared-space server command in a suspend function. Each function builds a request
 * stamped with the shared SharkCoroutines instance's mobileInfo and sends it with a numeric
 * command id and the default timeout. It returns the typed response, or null when the reply is not
 * of the expected type. All work runs on Dispatchers.Default. querySharedSpace also updates
 * ShareSpaceManager's cached space, queryWithCreateShareSpace chains query, create and query
 * again, and join2SharedSpace records acceptance results through ReportFacade.
 */
package com.tencent.gallerymanager.ui.main.sharespace

import BELNONOR.CancelSharedSpaceReq
import BELNONOR.CancelSharedSpaceResp
import BELNONOR.CreateSSReq
import BELNONOR.CreateSSResp
import BELNONOR.DeleteConfirmReq
import BELNONOR.DeleteConfirmResp
import BELNONOR.DeleteFriendReq
import BELNONOR.DeleteFriendResp
import BELNONOR.Invite2SSReq
import BELNONOR.Invite2SSResp
import BELNONOR.Join2SSReq
import BELNONOR.Join2SSResp
import BELNONOR.QuerySSReq
import BELNONOR.QuerySSResp
import BELNONOR.QuitSharedSpaceReq
import BELNONOR.QuitSharedSpaceResp
import BELNONOR.SetHeadAndNameReq
import BELNONOR.SetHeadAndNameResp
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.net.http.SharkCoroutines
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 共享空间全部接口
 *
 */
object ShareSpaceApi {
    /**
     * 创建共享空间
     */
    suspend fun createShareSpace(): CreateSSResp? {
        // withContext moves the send onto Dispatchers.Default and returns the lambda's value as
        // the function result, so callers on the main dispatcher are not blocked.
        return withContext(Dispatchers.Default) {
            val req = CreateSSReq().apply {
                mobileInfo = SharkCoroutines.instance.mobileInfo
            }
            // The safe cast as? turns any reply that is not a CreateSSResp into null instead of
            // throwing, so every caller must handle a null response.
            val resp = SharkCoroutines.instance.sendDataWithDefaultTimeout(
                7628, req,
                CreateSSResp()
            ) as? CreateSSResp
            return@withContext resp
        }
    }

    /**
     * 向共享空间内邀请好友
     */
    suspend fun invite2SharedSpace(): Invite2SSResp? {
        return withContext(Dispatchers.Default) {
            val req = Invite2SSReq().apply {
                mobileInfo = SharkCoroutines.instance.mobileInfo
            }
            val resp = SharkCoroutines.instance.sendDataWithDefaultTimeout(
                7630, req,
                Invite2SSResp()
            ) as? Invite2SSResp
            return@withContext resp
        }
    }

    /**
     *  上传自己的头像和昵称
     *
     *  @param head 头像url
     *  @param nickname 昵称
     */
    suspend fun uploadInfo(head: String, nickname: String): SetHeadAndNameResp? {
        return withContext(Dispatchers.Default) {
            val req = SetHeadAndNameReq().apply {
                mobileInfo = SharkCoroutines.instance.mobileInfo
                // head and nickname are copied into the request as given, with no checks on empty
                // or malformed values.
                headUrl = head
                nickName = nickname
            }
            val resp = SharkCoroutines.instance.sendDataWithDefaultTimeout(
                7627, req,
                SetHeadAndNameResp()
            ) as? SetHeadAndNameResp
            return@withContext resp
        }
    }

    /**
     * 询问是否可加入共享空间
     * @param  code 邀请码
     * @param  isJoin 是否加入到共享空间**/
    suspend fun join2SharedSpace(code: String, isJoin: Boolean = true): Join2SSResp? {
        return withContext(Dispatchers.Default) {
            val req = Join2SSReq().apply {
                mobileInfo = SharkCoroutines.instance.mobileInfo
                this.inviteCode = code
                // isJoin is sent to the server as is; with false the response is still returned,
                // but the reporting below is skipped.
                this.isJoin = isJoin
            }
            val resp = SharkCoroutines.instance.sendDataWithDefaultTimeout(
                7631, req,
                Join2SSResp()
            ) as? Join2SSResp
            // 如果接受加入到共享空间
            if (isJoin && null != resp && resp.iRet == 0) {
                //接受邀请
                ReportFacade.addIntParamValues(83875, 0)
            } else if (isJoin && null != resp) {
                //接受邀请失败
                ReportFacade.addIntParamValues(83876, resp.iRet)
            }
            // Reporting runs only when isJoin is true and a response arrived. iRet 0 records event
            // 83875 with value 0, and any other iRet records 83876 with that code. A null response
            // records nothing.
            return@withContext resp
        }
    }

    /**
     * 注销共享空间
     */
    suspend fun cancelSharedSpace(): CancelSharedSpaceResp? {
        return withContext(Dispatchers.Default) {
            val req = CancelSharedSpaceReq().apply {
                mobileInfo = SharkCoroutines.instance.mobileInfo
            }
            val resp = SharkCoroutines.instance.sendDataWithDefaultTimeout(
                7635, req,
                CancelSharedSpaceResp()
            ) as? CancelSharedSpaceResp
            return@withContext resp
        }
    }


    /**
     * 获取共享空间信息
     */
    suspend fun querySharedSpace(): QuerySSResp? {
        return withContext(Dispatchers.Default) {
            val req = QuerySSReq().apply {
                mobileInfo = SharkCoroutines.instance.mobileInfo
            }
            val resp = SharkCoroutines.instance.sendDataWithDefaultTimeout(
                7629, req,
                QuerySSResp()
            ) as? QuerySSResp
            // The cache is cleared when the reply is missing, iRet is non-zero, or the member
            // whose UIN equals UserUIN has status 2. find takes the first match, and a missing
            // match makes the status test false. For example, iRet 0 with the user's own entry at
            // status 2 clears the cache, yet the response is still returned with iRet 0.
            if (resp == null || resp.iRet != 0 || resp.sharedSpaceInfo.memberInfoVec.find { it.UIN == resp.sharedSpaceInfo.UserUIN }?.status == 2) {
                ShareSpaceManager.INSTANCE.setSpace(null)
                return@withContext resp
            }
            // Only replies that pass the check reach here. Members with status 2 are dropped from
            // the cached list, so its size can be smaller than memberInfoVec.
            ShareSpaceManager.INSTANCE.setSpace(
                ShareSpaceKeep(
                    resp.sharedSpaceInfo.total_size,
                    resp.sharedSpaceInfo.used_size,
                    resp.sharedSpaceInfo.remainTime,
                    resp.sharedSpaceInfo.isMaster,
                    resp.sharedSpaceInfo.UserUIN,
                    resp.sharedSpaceInfo.memberInfoVec.filter { it.status != 2 },
                    resp.sharedSpaceInfo.sharedSpaceId
                )
            )
            return@withContext resp
        }
    }

    /**
     * 获取共享空间信息，不存在则自动创建
     */
    suspend fun queryWithCreateShareSpace(): QuerySSResp? {
        return withContext(Dispatchers.Default) {
            // A null first query returns null at once, and no creation is tried.
            var resp: QuerySSResp? = querySharedSpace() ?: return@withContext null
            // Only iRet -6 triggers creation. The result of createShareSpace is ignored, and the
            // second query alone decides the returned value and, through querySharedSpace, the
            // cached space. Any other non-zero iRet is returned unchanged.
            if (resp?.iRet == -6) {
                createShareSpace()
                resp = querySharedSpace()
            }
            return@withContext resp
        }
    }

    /**
     * 删除共享空间中好友
     *
     * @param  uin 被删的uin
     */
    suspend fun deleteFriend2SharedSpace(uin: Long): DeleteFriendResp? {
        return withContext(Dispatchers.Default) {
            val req = DeleteFriendReq().apply {
                mobileInfo = SharkCoroutines.instance.mobileInfo
                // uin is sent unchanged. Whether it belongs to a current member is not checked
                // here.
                this.deleteUIN = uin
            }
            val resp = SharkCoroutines.instance.sendDataWithDefaultTimeout(
                7632, req,
                DeleteFriendResp()
            ) as? DeleteFriendResp
            return@withContext resp
        }
    }

    /**
     * 确认删除共享空间中的好友
     */
    suspend fun deleteConfirm2SharedSpace(): DeleteConfirmResp? {
        return withContext(Dispatchers.Default) {
            val req = DeleteConfirmReq().apply {
                // The request carries only mobileInfo, so which deletion is confirmed is not
                // chosen by this call.
                mobileInfo = SharkCoroutines.instance.mobileInfo
            }
            val resp = SharkCoroutines.instance.sendDataWithDefaultTimeout(
                7633, req,
                DeleteConfirmResp()
            ) as? DeleteConfirmResp
            return@withContext resp
        }
    }

    /**
     * 退出共享空间
     */
    suspend fun quitSharedSpace(): QuitSharedSpaceResp? {
        return withContext(Dispatchers.Default) {
            // Like cancelSharedSpace, this sends only mobileInfo and does not touch
            // ShareSpaceManager's cached space; a later querySharedSpace refreshes it.
            val req = QuitSharedSpaceReq().apply {
                mobileInfo = SharkCoroutines.instance.mobileInfo
            }
            val resp = SharkCoroutines.instance.sendDataWithDefaultTimeout(
                7634, req,
                QuitSharedSpaceResp()
            ) as? QuitSharedSpaceResp
            return@withContext resp
        }
    }
}
