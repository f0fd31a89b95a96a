/*
 * Maps numeric team-service result codes to message strings, grouped by range. The groups are 0
 * for success, -1 for generic failure, 99 to 102 for album check and login, 200s for album and
 * upload, 300 to 307 for SMS verification and phone binding, 400s for team membership, and 10000
 * and above for local argument, IO and network errors. The nested companion does every lookup by a
 * linear scan over values(). The static helpers parseError, to and toNormal only delegate to its
 * single shared instance.
 */
package com.tencent.gallerymanager.galsavia.error;

/**
 * Every code is distinct, so a lookup matches at most one constant; if a duplicate code were
 * added, the constant declared earlier would win the scan.
 */
public enum TeamErrorCode {
    SUCC(0, "成功"),
    FAIL(-1, "请求失败, 请稍后重试"),
    TEAM_CHECK_NO_ALBUM(99, "团队相簿不存在"),

    /**
     * 登录相关
     */
    LOGIN_FAIL(100, "登录失败"),
    EXPIRE(101, "登录态过期"),
    LOGIN_KEY_INVALID(102, "登录态无效"),

    /**
     * 相册相关
     */
    RET_UPLOAD_COMPLETE(200, "上传已完整"),
    RET_UPLOAD_NOT_COMPLETE(201, "上传不完整"),
    RET_ALBUM_NOT_EXIST(202, "相册不存在"),
    RET_ALBUM_EXIST(203, "相册已存在"),
    RET_STORAGE_FULL(204, "剩余云空间不足"),
    RET_PHOTO_TOO_LARGE(205, "图片太大"),
    RET_UPLOAD_SHA_NOT_EQUAL(206, "上传图片检查SHA不一致"),
    RET_UPLOAD_TO_COS_ING(207, "照片还在上传处理中"),
    RET_PHOTO_INIT_SIZE0(208, "照片大小"),

    /**
     * 短信相关
     */
    VERIFY_CODE_EXPIRE(300, "验证码过期"),
    VERIFY_HAS_NO_CODE(301, "验证码不存在"),
    VERIFY_CODE_ERROR(302, "验证码错误"),
    VERIFY_REQ_TOO_OFTEN(303, "验证码请求过于频繁"),
    VERIFY_FAIL_COUNT_EXCEED_THRESHOLD(304, "验证码尝试次数过多"),

    /**
     * 绑定手机号
     */
    RT_BIND_EXIST_PHONE_NUMBER(305, "账号已绑定过手机号"),
    RT_BIND_INVALID_PHONE_NUMBER(306, "请求绑定的手机号无效"),
    RT_BIND_PHONE_HAD_BIND(307, "手机号码已经被占用"),

    /**
     * 团队相关
     */
    TEAM_INVALID_TEAM_ID(400, "团队id无效"),
    TEAM_INVITE_TOKEN_INVALID(401, "邀请token无效或过期"),
    TEAM_MEMBER_NOT_ALLOW(402, "权限不足"),
    TEAM_WAIT_FOR_APPROVE(403, "等待加入审批"),
    TEAM_MEMBER_NOT_EXIST(404, "成员不存在"),
    TEAM_MEMBER_EXIST(405, "成员已存在"),
    TEAM_MEMBER_EXIST_WAIT(406, "成员已在待审批列表"),
    TEAM_MEMBER_NOT_EXIST_WAIT(407, "未找到待审批成员"),
    TEAM_CREATE_MAX_TEAM(408, "创建团队数已达到上限"),
    TEAM_MEMBER_FULL(409, "成员已满"),
    TEAM_NOT_BIND_PHONE_NUMBER(410, "需要先绑定手机号哦"),
    TEAM_MEMBER_NO_PRIVILEGE(411, "你已被移除当前团队"),
    TEAM_MEMBER_OPERATION_NOT_ALLOW(412, "请联系管理员开通读写权限"),

    /**
     * 附加的错误码
     */
    INVALID_ARGUMENT(10000, "InvalidArgument"),
    IO_ERROR(10001, "IOError"),
    NETWORK_ERROR(10002, "网络异常, 请稍后重试");;
    private final int code;
    private final String errorMsg;

    TeamErrorCode(int code, String msg) {
        this.code = code;
        this.errorMsg = msg;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getErrorMsg() {
        return this.errorMsg;
    }

    public static final class TeamErrorCodeCompanion {
        /**
         * code takes priority: 0 gives the success message, and any other non-null code gives
         * FAIL's message whatever ret is. ret is read only when code is null: a known non-zero ret
         * returns its own message, while an unknown ret, 0 or null falls back to FAIL. For
         * example, (null, 202) gives the album-not-exist text, (5, 202) gives FAIL's text and
         * (null, 0) gives FAIL's text.
         */
        public final String getErrorMessage(Integer code, Integer ret) {
            int succCode = SUCC.getCode();
            if (code != null && code == succCode) {
                return SUCC.getErrorMsg();
            } else {
                if (code != null) {
                    succCode = SUCC.getCode();
                    if (code != succCode) {
                        return FAIL.getErrorMsg();
                    }
                }

                if (ret != null) {
                    succCode = SUCC.getCode();
                    if (ret != succCode) {
                        TeamErrorCode errCode = this.findByCodeOrNull(ret);
                        String errorMessage;
                        if (errCode != null) {
                            errorMessage = errCode.getErrorMsg();
                        } else {
                            errorMessage = FAIL.getErrorMsg();
                        }
                        return errorMessage;
                    }
                }
                return FAIL.getErrorMsg();
            }
        }

        /**
         * Unknown codes map to FAIL rather than null, so 999 and a real -1 both come back as FAIL
         * and cannot be told apart.
         */
        public final TeamErrorCode findByCodeOrFail(int code) {
            TeamErrorCode[] values = TeamErrorCode.values();
            int index = 0;
            TeamErrorCode candidate;
            int candidateCode;

            for (int length = values.length; index < length; ++index) {
                candidate = values[index];
                candidateCode = candidate.getCode();
                if (candidateCode == code) {
                    return candidate;
                }
            }
            return FAIL;
        }

        /**
         * Same scan written as a do-while: the bounds test runs before each read, so an unknown
         * code returns null once all constants have been tried.
         */
        public final TeamErrorCode findByCodeOrNull(int code) {
            TeamErrorCode[] values = TeamErrorCode.values();
            int index = 0;
            int length = values.length;
            TeamErrorCode candidate;

            do {
                if (index >= length) {
                    return null;
                }

                candidate = values[index++];
            }
            while (candidate.getCode() != code);
            return candidate;
        }

        /**
         * Private constructor, so Companion below is the only instance.
         */
        private TeamErrorCodeCompanion() {
        }
    }

    static public final TeamErrorCodeCompanion Companion = new TeamErrorCodeCompanion();

    /**
     * Passes a null subcode, so only code matters: 0 yields the success text, and any other value,
     * including null, yields FAIL's text.
     */
    static public final String parseError(Integer code) {
        return Companion.getErrorMessage(code, null);
    }

    /**
     * subCode is consulted only when code is null, so a detailed message needs a null first
     * argument.
     */
    static public final String parseError(Integer code, Integer subCode) {
        return Companion.getErrorMessage(code, subCode);
    }

    static public final TeamErrorCode to(int code) {
        return Companion.findByCodeOrFail(code);
    }

    /**
     * Returns null for unknown codes, unlike to, which falls back to FAIL.
     */
    static public final TeamErrorCode toNormal(int code) {
        return Companion.findByCodeOrNull(code);
    }

}
