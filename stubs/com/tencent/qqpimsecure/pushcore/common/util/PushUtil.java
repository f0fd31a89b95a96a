// Stand-in for the push core's helpers (com.tencent.qqpimsecure.pushcore.common.util.PushUtil): trigger parameters as
// GodWill values, condition comparison, global control check and the PushBundle for a content item.
package com.tencent.qqpimsecure.pushcore.common.util;

import Protocol.GodWill.Value;
import Protocol.URCMD.RecommendControlAll;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.qqpimsecure.pushcore.api.IObviLixConfig;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PushUtil {
    /** One Value per parameter: the text, and the number when the text is an integer. */
    public static Map<Integer, ArrayList<Value>> getGodWillMap(Map<Integer, String> params) {
        Map<Integer, ArrayList<Value>> out = new HashMap<>();
        if (params == null) {
            return out;
        }
        for (Map.Entry<Integer, String> e : params.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            Value v = new Value();
            v.str_ = e.getValue();
            Long n = toLong(e.getValue());
            if (n != null) {
                v.int_ = n.intValue();
            }
            ArrayList<Value> list = new ArrayList<>();
            list.add(v);
            out.put(e.getKey(), list);
        }
        return out;
    }

    private static Long toLong(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Long number(Value v) {
        if (v == null) {
            return null;
        }
        if (!TextUtils.isEmpty(v.str_)) {
            return toLong(v.str_);
        }
        return (long) v.int_;
    }

    private static String text(Value v) {
        if (v == null) {
            return "";
        }
        return !TextUtils.isEmpty(v.str_) ? v.str_ : String.valueOf(v.int_);
    }

    /**
     * Compares the client value with the condition value. Numbers compare as numbers, anything
     * else as text. Operators: == (or =), !=, >, >=, <, <=, in (comma list), contains.
     */
    public static boolean compareGodValue(int contextId, String opera, Value actual, Value expected) {
        if (TextUtils.isEmpty(opera) || actual == null || expected == null) {
            return false;
        }
        String op = opera.trim();
        if ("in".equalsIgnoreCase(op)) {
            for (String item : text(expected).split(",")) {
                if (item.trim().equals(text(actual))) {
                    return true;
                }
            }
            return false;
        }
        if ("contains".equalsIgnoreCase(op)) {
            return text(actual).contains(text(expected));
        }
        Long a = number(actual);
        Long b = number(expected);
        int cmp = (a != null && b != null) ? Long.compare(a, b) : text(actual).compareTo(text(expected));
        switch (op) {
            case "=":
            case "==":
                return cmp == 0;
            case "!=":
                return cmp != 0;
            case ">":
                return cmp > 0;
            case ">=":
                return cmp >= 0;
            case "<":
                return cmp < 0;
            case "<=":
                return cmp <= 0;
            default:
                return false;
        }
    }

    /** Each global control entry is put to the host's judgeGlobalControl; all must pass. */
    public static boolean judgeRecommendControlAll(RecommendControlAll controlAll) {
        if (controlAll == null || controlAll.controlAll == null) {
            return true;
        }
        IObviLixConfig config = ObviLixProxy.getObviLixConfig();
        if (config == null) {
            return true;
        }
        for (Map.Entry<Integer, Integer> e : controlAll.controlAll.entrySet()) {
            if (e.getKey() != null && e.getValue() != null
                    && !config.judgeGlobalControl(e.getKey(), e.getValue())) {
                return false;
            }
        }
        return true;
    }

    /** The bundle handed to the business handlers for one content item. */
    public static PushBundle genPushData(ContentInfoForPush info) {
        if (info == null) {
            return null;
        }
        PushBundle bundle = new PushBundle();
        bundle.setContentInfo(info);
        bundle.setBusinessId(info.mBid);
        Bundle data = new Bundle();
        data.putString(PushBundle.KEY_SESSION_ID, info.mSessionId);
        data.putInt(PushBundle.KEY_PUSH_TYPE, info.mDataResType);
        bundle.setDataBundle(data);
        return bundle;
    }
}
