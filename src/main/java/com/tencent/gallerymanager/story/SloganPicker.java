/*
 * Picks a random caption from fixed phrase lists keyed by integer type codes; both methods share
 * one Random and are synchronized on the class.
 */
package com.tencent.gallerymanager.story;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 按类型随机选取文案
 */
public class SloganPicker {
    /**
     * Filled once by the static block; the lists from Arrays.asList are fixed-size.
     */
    static HashMap<Integer, List<String>> phrases = new HashMap<>();

    static Random random = new Random();

    static {
        phrases.put(1, Arrays.asList("Together we are", "小聚", "何处不相逢", "世界很美，而你正好有空"));
        phrases.put(65, Arrays.asList("原来你也在这里", "重要的日子和重要的你", "如约而至", "今天也很好看"));
        phrases.put(1000, Arrays.asList("最清澈的眼睛", "你的小手心", "小调皮又有点小乖巧", "感谢你的出现"));
        phrases.put(1002, Arrays.asList("世界美不胜收", "心之所向，素履所往", "晓看天色暮看云", "良辰美景"));
        phrases.put(1003, Arrays.asList("可爱的小眼神", "萌萌哒", "我的小伙伴"));
        phrases.put(1001, Arrays.asList("唯有爱与美食不可辜负", "幸福记忆", "听说你很冷，刚好我很暖", "人生百味，你是回味"));

        phrases.put(23, Arrays.asList("星河在上，波光在下", "灯火可亲，谈笑温情", "满船清梦压星河"));
        phrases.put(22, Arrays.asList("花团锦簇", "心中有景，花香满径", "春暖花开", "为谁盛开"));
        phrases.put(1006, Arrays.asList("以梦为马", "你是主角", "记录每一刻", "不胜欢喜"));
        phrases.put(1004, Arrays.asList("所爱隔山海，山海不可平", "生活是不断破墙而出的过程"));
        phrases.put(53, Arrays.asList("永远年轻，永远热泪盈眶", "微小的幸福", "寻找快乐"));
        phrases.put(34, Arrays.asList("余生请你指教", "春风十里，不如你", "既见君子，云胡不喜"));
    }

    /**
     * Returns null for an unregistered type; otherwise each phrase of that type is equally likely.
     */
    public synchronized static String getPhrase(int type) {
        List<String> typePhrases = phrases.get(type);
        if (typePhrases == null) {
            return null;
        }
        int totalSize = typePhrases.size();
        int rand = random.nextInt(totalSize);
        return typePhrases.get(rand);
    }

    /**
     * Chooses between the two lists in proportion to their sizes, and both ids must be registered
     * keys or a NullPointerException follows. E.g. slots 1 (4 phrases) and 1003 (3): rand falls in
     * 0..6, values 0 to 3 choose the first list and draw a fresh index there, 4 to 6 map to
     * fallback indices 0 to 2.
     */
    public synchronized static String getMixedPhrase(int slotId, int fallbackSlotId) {
        List<String> typePhrases = phrases.get(slotId);
        List<String> fallbackTypePhrases = phrases.get(fallbackSlotId);
        int totalSize = typePhrases.size() + fallbackTypePhrases.size();
        int rand = random.nextInt(totalSize);
        if (rand < typePhrases.size()) {
            return typePhrases.get(random.nextInt(typePhrases.size()));
        }
        return fallbackTypePhrases.get(rand - typePhrases.size());
    }
}
