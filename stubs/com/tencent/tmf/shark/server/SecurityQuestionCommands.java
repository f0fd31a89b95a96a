// Stand-in for the app's server logic of the privacy space's password protection: the security questions an account saves (7602), lists (7603) and answers (7604).
package com.tencent.tmf.shark.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import MMGR.GetSecurityProblemReq;
import MMGR.GetSecurityProblemResp;
import MMGR.SaveSecurityProblemReq;
import MMGR.SaveSecurityProblemResp;
import MMGR.SecurityProblem;
import MMGR.VerifySecurityProblemReq;
import MMGR.VerifySecurityProblemResp;

/**
 * Per account (the account whose login key the request's device info carries, CloudStore.accountOf;
 * else -10001, auth failed): the questions and answers it saved. 7602 replaces them with the
 * request's (1 when it holds none), 7603 lists the questions (empty when none is saved, which the
 * privacy space turns into its "set password protection" tip), 7604 checks the answers in order:
 * 0 all match, 1 no question saved, 2 an answer differs (the codes PrivacyAlbumSettingActivity reads).
 */
final class SecurityQuestionCommands {
    static final int RET_NO_QUESTION = 1;
    static final int RET_WRONG_ANSWER = 2;

    private final CloudStore store;
    private final Map<String, List<SecurityProblem>> saved = new ConcurrentHashMap<>();

    private SecurityQuestionCommands(CloudStore store) {
        this.store = store;
    }

    static void register(Map<Integer, SharkCommands.Command> commands, CloudStore store) {
        SecurityQuestionCommands q = new SecurityQuestionCommands(store);
        SecurityCommands.put(commands, 7602, SaveSecurityProblemReq.class, req -> q.save(store.accountOf(req.mobileInfo), req.securityProblems));
        SecurityCommands.put(commands, 7603, GetSecurityProblemReq.class, req -> q.questions(store.accountOf(req.mobileInfo)));
        SecurityCommands.put(commands, 7604, VerifySecurityProblemReq.class, req -> q.verify(store.accountOf(req.mobileInfo), req.answers));
    }

    SaveSecurityProblemResp save(String account, List<SecurityProblem> problems) {
        SaveSecurityProblemResp resp = new SaveSecurityProblemResp();
        if (account == null) {
            resp.retCode = SecurityCommands.RET_AUTH_FAILED;
        } else if (problems == null || problems.isEmpty()) {
            resp.retCode = RET_NO_QUESTION;
        } else {
            saved.put(account, new ArrayList<>(problems));
        }
        return resp;
    }

    GetSecurityProblemResp questions(String account) {
        ArrayList<String> questions = new ArrayList<>();
        if (account == null) {
            return new GetSecurityProblemResp(SecurityCommands.RET_AUTH_FAILED, questions);
        }
        for (SecurityProblem p : saved.getOrDefault(account, new ArrayList<>())) {
            questions.add(p.question);
        }
        return new GetSecurityProblemResp(SharkCommands.RET_OK, questions);
    }

    VerifySecurityProblemResp verify(String account, List<String> answers) {
        VerifySecurityProblemResp resp = new VerifySecurityProblemResp();
        List<SecurityProblem> problems = account == null ? null : saved.get(account);
        if (account == null) {
            resp.retCode = SecurityCommands.RET_AUTH_FAILED;
        } else if (problems == null) {
            resp.retCode = RET_NO_QUESTION;
        } else if (answers == null || answers.size() != problems.size()) {
            resp.retCode = RET_WRONG_ANSWER;
        } else {
            for (int i = 0; i < problems.size(); i++) {
                if (!problems.get(i).answer.equals(answers.get(i))) {
                    resp.retCode = RET_WRONG_ANSWER;
                }
            }
        }
        return resp;
    }
}
