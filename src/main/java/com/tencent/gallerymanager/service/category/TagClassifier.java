/*
 * Converts a vector of per-tag scores into a list of tag IDs, combining fixed default thresholds
 * with rules from TagRuleRepository. classify copies a FeatureInfo's weights into an array and
 * passes it, with the record's rank, to computeTagIds. computeTagIds flags each index whose score
 * reaches its default threshold and tracks the special tag that exceeds its threshold by the
 * largest share. Loaded rules then rewrite those flags through matchTags; otherwise
 * appendSpecialTags turns the strongest special tag and a few fixed indices into group IDs. The
 * rules and their score map are rebuilt by reload, at construction and whenever an ErrorEvent with
 * code 0 arrives.
 */
package com.tencent.gallerymanager.service.category;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.event2.ErrorEvent;
import com.tencent.gallerymanager.model.FeatureInfo;
import com.tencent.gallerymanager.model.TagInfo;
import com.tencent.gallerymanager.service.classification.obj.ClassifyResult;
import com.tencent.gallerymanager.database.TagRuleRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton that turns per-tag scores into tag IDs. It uses TagThresholds.thresholds, and
 * when any stored rules are loaded, those rules decide the final flags instead of the special-tag
 * grouping.
 */
public class TagClassifier {
    /**
     * Indices treated as special by isSpecialTag, alongside every code above 298. Only flagged
     * special indices compete to become specialId in computeTagIds.
     */
    private final static int[] specialTagIds = {5, 16, 49, 107, 129, 76, 95, 3, 26, 66, 6, 120, 39, 40, 78, 105, 151,
            133, 137, 134, 121, 67, 86, 101, 46, 15, 114, 165, 123, 29, 42, 43, 1, 65, 14, 20, 34, 53, 23, 22, 81};

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile TagClassifier instance;

    /**
     * Maps rule index to rule score and is built from tagRules. matchTags reads it only for a
     * rule's extraIds, and a missing entry counts as threshold 0, which never vetoes.
     */
    private HashMap<Integer, Float> tagThresholds;

    /**
     * Stays null until the repository first returns a rule. computeTagIds switches to rule mode
     * whenever this list is non-empty.
     */
    private ArrayList<ClassifyResult> tagRules;


    private TagClassifier() {
        // Rules are loaded before registering, so an event can only trigger a reload after the
        // first load. The isRegistered check stops the singleton from being registered with
        // EventBus twice.
        reload();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void buildThresholdMap() {
        // With rules present the map is rebuilt from scratch, and a later rule with the same index
        // replaces an earlier one's score. With no rules the existing map is left as it is.
        if (tagRules != null && tagRules.size() > 0) {
            if (tagThresholds == null) {
                tagThresholds = new HashMap<Integer, Float>(tagRules.size());
            } else {
                tagThresholds.clear();
            }
            for (ClassifyResult rule : tagRules) {
                if (rule != null) {
                    tagThresholds.put(rule.index, rule.score);
                }
            }
        }
    }

    /**
     * 计算图片标签
     *
     * @param tagsArray 图像相关分值
     * @param rank      大于0时视为包含人物
     * @return 该图符合的所有标签ID
     */
    private ArrayList<Integer> computeTagIds(float[] tagsArray, final int rank) {
        ArrayList<Integer> tagIds = null;
        if (tagsArray != null && tagsArray.length > 0) {
            tagIds = new ArrayList<Integer>();
            int tagsCount = tagsArray.length;

            float[] thresholds = TagThresholds.thresholds;
            // tempArray holds one 0/1 flag per score. The first loop sets flags only below both
            // the score count and the thresholds length.
            int[] tempArray = new int[tagsCount];

            int index = 0;
            int specialId = -1;
            // miniRatio keeps the largest share by which a special tag exceeded its threshold, and
            // miniValue that tag's raw score. appendSpecialTags uses miniValue for its 0.9 check.
            float miniRatio = 0;
            float miniValue = 0;
            for (; index < thresholds.length && index < tagsArray.length; index++) {
                if (tagsArray[index] >= thresholds[index]) {
                    tempArray[index] = 1;
                    // 记录超出阈值比例最大的特殊标签
                    if (isSpecialTag(index)) {
                        // Scales the excess to the room above the threshold. Score 0.8 at
                        // threshold 0.6 gives 0.2 / 0.4 = 0.5, which beats score 0.93 at threshold
                        // 0.9 (0.03 / 0.1 = 0.3). Because the comparison is strict and miniRatio
                        // starts at 0, a score exactly at its threshold is flagged but never
                        // chosen, and on ties the lower index wins.
                        float tagRatio = (tagsArray[index] - thresholds[index]) / (1 - thresholds[index]);
                        if (miniRatio < tagRatio) {
                            specialId = index;
                            miniRatio = tagRatio;
                            miniValue = tagsArray[index];
                        }
                    }
                }
            }

            if (tagRules != null && tagRules.size() > 0) {
                // 按照规则重新取得标签
                HashMap<Integer, Boolean> newRuleMap = matchTags(tagsArray);
                if (newRuleMap != null && newRuleMap.size() > 0) {
                    Set<Map.Entry<Integer, Boolean>> entrySet = newRuleMap.entrySet();
                    Iterator<Map.Entry<Integer, Boolean>> iterator = entrySet.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Boolean> next = iterator.next();
                        int code = next.getKey();
                        int has = next.getValue() ? 1 : 0;
                        if (code >= 0 && code < tagsCount) {
                            tempArray[code] = has;
                        } else {
                            if (has == 1) {
                                // Rule codes outside the score range are added directly when true,
                                // so they appear ahead of the ascending indices.
                                tagIds.add(code);
                            }
                        }
                    }
                }
            } else {
                // appendSpecialTags clears several entries of tempArray, so it must run before the
                // final loop. Indices it clears are reported only through its own result.
                ArrayList<Integer> specialTagIds = appendSpecialTags(tempArray, specialId, miniValue, rank);
                if (specialTagIds != null && specialTagIds.size() > 0) {
                    tagIds.addAll(specialTagIds);
                }
            }

            // Result order: rule-only or special IDs first, then flagged indices in ascending
            // order. Example without rules, rank 0 and no human index: flags at 3 and 22, with 22
            // the strongest special tag, give [22, 3].
            for (int i = 0; i < tagsCount; i++) {
                if (tempArray[i] == 1) {
                    tagIds.add(i);
                }
            }

        }
        return tagIds;
    }

    /**
     * 重新加载规则及规则使用阈值
     */
    private synchronized void reload() {
        // Synchronized with classify, so the rules and the threshold map are rebuilt as a pair
        // while no classification runs. The map is built after the rules because it is derived
        // from them.
        loadTagRules();
        buildThresholdMap();
    }

    private void loadTagRules() {
        // Each rule is parsed with StringListParser and Float.parseFloat. A rule that throws while
        // parsing, for example one with a non-numeric tag, is logged and skipped.
        TagRuleRepository repository = TagRuleRepository.getInstance(AppContextHolder.context);
        ArrayList<TagInfo> ruleList = repository.getAllRules();
        if (ruleList != null && ruleList.size() > 0) {
            if (tagRules == null) {
                tagRules = new ArrayList<>(ruleList.size());
            } else {
                tagRules.clear();
            }
            for (TagInfo info : ruleList) {
                if (info != null) {
                    try {
                        ClassifyResult rule = new ClassifyResult();
                        rule.index = info.code;
                        // title gives the indices whose scores are summed; when it yields nothing,
                        // the rule sums only its own code.
                        rule.imageIds = StringListParser.parseIntList(info.title);
                        if (rule.imageIds == null || rule.imageIds.size() <= 0) {
                            rule.imageIds = new ArrayList<>();
                            rule.imageIds.add(rule.index);
                        }

                        rule.extraIds = StringListParser.parseIntList(info.value);
                        // value gives the extra indices; a value that parses to exactly [-1] marks
                        // the rule as done instead.
                        if (rule.extraIds != null && rule.extraIds.size() == 1 && rule.extraIds.get(0) == -1) {
                            rule.done = true;
                        }
                        rule.score = Float.parseFloat(info.tag);
                        // A rule is added only after every field has parsed.
                        tagRules.add(rule);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static TagClassifier getInstance() {
        // The unsynchronized check skips the lock once the instance exists. The second check
        // inside the lock stops two threads from each constructing one.
        if (instance == null) {
            synchronized (TagClassifier.class) {
                if (instance == null) {
                    instance = new TagClassifier();
                }
            }
        }
        return instance;
    }

    public static boolean isSpecialTag(int code) {
        // Any code above 298 counts as special without a lookup. Lower codes are special only if
        // listed in specialTagIds, found by a linear scan.
        if (code > 298) {
            return true;
        } else {
            for (int id : specialTagIds) {
                if (code == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param tagsArray 图像各标签分数
     * @return 图像中满足规则的标签id
     */
    public HashMap<Integer, Boolean> matchTags(float[] tagsArray) {
        // Expects tagRules to be non-null; computeTagIds calls this only when rules are loaded.
        HashMap<Integer, Boolean> tagFlag = new HashMap<Integer, Boolean>();
        ArrayList<Integer> imageTagIds = new ArrayList<>();
        // 检测图像中是否包含特定标签
        for (ClassifyResult rule : tagRules) {
            if (rule != null) {
                // Every rule first records false for its index, so a later rule with the same
                // index can reset an earlier true.
                tagFlag.put(rule.index, false);
                // Indices outside the score array add nothing to the sum.
                float mainValue = 0;
                if (rule.imageIds != null && rule.imageIds.size() > 0) {
                    for (int j : rule.imageIds) {
                        if (j >= 0 && j < tagsArray.length) {
                            mainValue += tagsArray[j];
                        }
                    }
                }
                if (mainValue > rule.score) {
                    boolean canAdd = true;
                    if (!rule.done) {
                        if (rule.extraIds != null && rule.extraIds.size() > 0) {
                            for (int m : rule.extraIds) {
                                Float ruleThreshold = tagThresholds.get(m);
                                float threshold = ruleThreshold != null ? ruleThreshold : 0;
                                // A passing rule is vetoed when any extra index has a positive
                                // mapped threshold and a score strictly above it. For example,
                                // extra index 12 with threshold 0.6 and score 0.7 keeps the flag
                                // false.
                                if (threshold > 0 && m >= 0 && m < tagsArray.length && tagsArray[m] > threshold) {
                                    canAdd = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        // A done rule never sets its own flag here; its index is only kept as a
                        // candidate for the fallback below.
                        canAdd = false;
                        imageTagIds.add(rule.index);
                    }
                    if (canAdd) {
                        tagFlag.put(rule.index, true);
                    }
                }
            }
        }

        // 如果图像只有一个特殊ID，且没有与此相斥的ID，就给图像设定此标签
        if (imageTagIds.size() == 1 && !tagFlag.containsValue(true)) {
            // Fallback applies only when exactly one done rule passed and no rule was flagged
            // true. With two or more candidates, none is set.
            tagFlag.put(imageTagIds.get(0), true);
        }

        return tagFlag;
    }

    public ArrayList<Integer> appendSpecialTags(int[] tempArray, int specialId, float miniValue, final int rank) {
        ArrayList<Integer> tagIds = new ArrayList<>();
        // Returns an empty list and leaves tempArray untouched when no special tag was chosen, so
        // indices such as 1 and 65 stay as plain flags. tempArray must have more than 115 entries,
        // because hasHumanTag reads index 115. A positive rank counts as a human being present.
        if (specialId < 0) {
            return tagIds;
        }
        // hasHuman is read before indices 1 and 65 are cleared below, so those flags still count.
        boolean hasHuman = hasHumanTag(tempArray);
        if (rank > 0) {
            hasHuman = true;
        }
        // Group 1000 needs index 5 or 16 flagged, plus a positive rank or a strongest special
        // score above 0.9. That score belongs to specialId, which need not be 5 or 16.
        if ((tempArray[5] == 1 || tempArray[16] == 1) && (rank > 0 || miniValue > 0.9f)) {
            // 宝宝
            tagIds.add(1000);
            // Once any of these first four checks fires and sets specialId to -1, every
            // specialId-based group below is skipped, while the tempArray clears still run.
            specialId = -1;
        }
        // 是否包含合照
        if (tempArray[1] == 1) {
            // Index 1 is moved from the plain flags into this result.
            tempArray[1] = 0;
            tagIds.add(1);
            specialId = -1;
        }

        // 是否包含表演
        if (tempArray[42] == 1 || tempArray[43] == 1) {
            // Unlike the other cases, 42 and 43 are not cleared, so they are also listed as plain
            // indices.
            tagIds.add(1006);
            specialId = -1;
        }

        // 是否是自拍
        if (tempArray[65] == 1) {
            // Index 65 is always cleared when flagged but reported only when rank is positive.
            // With rank 0 the flag is dropped and specialId is kept.
            tempArray[65] = 0;
            if (rank > 0) {
                tagIds.add(65);
                specialId = -1;
            }
        }
        // 是否包含美食
        if ((specialId == 49 || specialId == 107)) {
            // The groups guarded by hasHuman are added only when no human-related index is flagged
            // and rank is not positive.
            if (!hasHuman) {
                tagIds.add(1001);
            }
        }
        // 是否包含风景
        else if ((specialId == 129 || specialId == 76 || specialId == 95 || specialId == 3 || specialId == 26
                || specialId == 66 || specialId == 6 || specialId == 26 || specialId == 39 || specialId == 120
                || specialId == 40)) {
            if (!hasHuman) {
                tagIds.add(1002);
            }
        }
        // 是否包含动物
        if ((specialId == 78 || specialId == 105 || specialId == 151 || specialId == 133 || specialId == 137)) {
            if (!hasHuman) {
                tagIds.add(1003);
            }
        }
        // 是否包含建筑
        if ((specialId == 134 || specialId == 121 || specialId == 67 || specialId == 86 || specialId == 101
                || specialId == 46 || specialId == 15)) {
            if (!hasHuman) {
                tagIds.add(1004);
            }
        }
        // 是否包含交通工具
        if ((specialId == 114 || specialId == 165 || specialId == 123 || specialId == 29)) {
            if (!hasHuman) {
                tagIds.add(1005);
            }
        }

        // 文本
        tempArray[14] = 0;
        // From here on, entries 14, 85, 20, 34, 53, 23, 22 and 81 are cleared whenever specialId
        // was non-negative on entry. Each one is reported only when it is itself specialId.
        if (specialId == 14) {
            if (!hasHuman) {
                tagIds.add(14);
            }
        }
        // 化妆品
        tempArray[85] = 0;
        if (specialId == 85) {
            if (!hasHuman) {
                tagIds.add(85);
            }
        }
        // 卡通画
        tempArray[20] = 0;
        if (specialId == 20) {
            // Indices 20, 34, 53 and 23 are reported regardless of hasHuman.
            tagIds.add(20);
        }
        // 婚纱照
        tempArray[34] = 0;
        if (specialId == 34) {
            tagIds.add(34);
        }
        // 游乐场
        tempArray[53] = 0;
        if (specialId == 53) {
            tagIds.add(53);
        }
        // 夜晚
        tempArray[23] = 0;
        if (specialId == 23) {
            tagIds.add(23);
        }
        // 花
        tempArray[22] = 0;
        if (specialId == 22) {
            if (!hasHuman) {
                tagIds.add(22);
            }
        }
        // 包
        tempArray[81] = 0;
        if (specialId == 81) {
            if (!hasHuman) {
                tagIds.add(81);
            }
        }
        return tagIds;
    }

    /**
     * 判断图像是否包含人物相关的标签
     */
    public boolean hasHumanTag(int[] tempArray) {
        // True when any of the twelve listed indices is flagged; the array must have at least 116
        // entries.
        return tempArray[1] == 1 || tempArray[2] == 1 || tempArray[4] == 1 || tempArray[5] == 1 || tempArray[10] == 1
                || tempArray[11] == 1
                || tempArray[16] == 1 || tempArray[18] == 1 || tempArray[25] == 1 || tempArray[41] == 1
                || tempArray[65] == 1 || tempArray[115] == 1;
    }

    public synchronized ArrayList<Integer> classify(FeatureInfo featureInfo) {
        // Returns null for a missing record or empty weights. Otherwise it copies the weights into
        // a float array and passes them on with the record's rank.
        if (featureInfo == null || featureInfo.weights == null || featureInfo.weights.size() <= 0) {
            return null;
        }
        float[] tagsArray = new float[featureInfo.weights.size()];
        for (int i = 0; i < featureInfo.weights.size(); i++) {
            tagsArray[i] = featureInfo.weights.get(i);
        }
        return computeTagIds(tagsArray, featureInfo.rank);
    }

    /**
     * Runs on the main thread. Only code 0 triggers a reload, and that reload waits for any
     * classify in progress because both lock the instance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorEvent event) {
        if (event.code == 0) {
            reload();
        }
    }

    public static String getTagName(int code) {
        // Display names for the single and group IDs that appendSpecialTags can return, plus 2000
        // to 2002, which share one name. Any other code yields an empty string.
        switch (code) {
            case 1:
                return "合照";
            case 14:
                return "文本";
            case 20:
                return "卡通";
            case 22:
                return "花";
            case 23:
                return "夜晚";
            case 34:
                return "婚纱";
            case 53:
                return "游乐场";
            case 65:
                return "自拍";
            case 81:
                return "包";
            case 85:
                return "化妆品";
            case 1000:
                return "宝宝";
            case 1001:
                return "美食";
            case 1002:
                return "风景";
            case 1003:
                return "动物";
            case 1004:
                return "建筑";
            case 1005:
                return "交通工具";
            case 1006:
                return "表演";
            case 2000:
            case 2001:
            case 2002:
                return "银行卡";
        }
        return "";
    }

    public static String getBasicTagName(int code) {
        // Covers ten codes; others handled by getTagName, such as 14, 53 or 1004, return an empty
        // string here.
        switch (code) {
            case 1:
                return "合照";
            case 20:
                return "卡通";
            case 22:
                return "花";
            case 23:
                return "夜晚";
            case 34:
                return "婚纱";
            case 65:
                return "自拍";
            case 1000:
                return "宝宝";
            case 1001:
                return "美食";
            case 1002:
                return "风景";
            case 1003:
                return "动物";
        }
        return "";
    }


    public static String getEventTagName(int code) {
        // One name for each code from 2011 through 2079; any other code returns an empty string.
        switch (code) {
            case 2011:
                return "生日";
            case 2012:
                return "聚餐";
            case 2013:
                return "俯瞰图";
            case 2014:
                return "都市夜景";
            case 2015:
                return "园林游览";
            case 2016:
                return "蛋糕";
            case 2017:
                return "菜品";
            case 2018:
                return "日出日落";
            case 2019:
                return "夜景";
            case 2020:
                return "雪景";
            case 2021:
                return "瀑布";
            case 2022:
                return "山";
            case 2023:
                return "天空";
            case 2024:
                return "云";
            case 2025:
                return "沙滩";
            case 2026:
                return "江河";
            case 2027:
                return "湖";
            case 2028:
                return "海";
            case 2029:
                return "溶洞";
            case 2030:
                return "牌楼";
            case 2031:
                return "中式塔";
            case 2032:
                return "亭子";
            case 2033:
                return "欧式建筑";
            case 2034:
                return "东南亚建筑";
            case 2035:
                return "中式阁楼";
            case 2036:
                return "城市写字楼";
            case 2037:
                return "平铺道路";
            case 2038:
                return "桥";
            case 2039:
                return "婴儿";
            case 2040:
                return "小孩";
            case 2041:
                return "自拍";
            case 2042:
                return "合影";
            case 2043:
                return "文本";
            case 2044:
                return "截图";
            case 2045:
                return "烟花";
            case 2046:
                return "卡通";
            case 2047:
                return "表情包";
            case 2048:
                return "个人照";
            case 2049:
                return "婚纱";
            case 2050:
                return "银行卡";
            case 2051:
                return "身份证";
            case 2052:
                return "雪山";
            case 2053:
                return "沙漠";
            case 2054:
                return "狗";
            case 2055:
                return "猫";
            case 2056:
                return "飞机";
            case 2057:
                return "动物园";
            case 2058:
                return "海洋馆";
            case 2059:
                return "演唱会";
            case 2060:
                return "音乐会";
            case 2061:
                return "摩天轮";
            case 2062:
                return "公园";
            case 2063:
                return "花";
            case 2064:
                return "草地";
            case 2065:
                return "游泳馆";
            case 2066:
                return "篮球场";
            case 2067:
                return "足球场";

            case 2068:
                return "社保卡";
            case 2069:
                return "驾驶证";
            case 2070:
                return "护照";
            case 2071:
                return "QQ对话截图";
            case 2072:
                return "微信对话截图";
            case 2073:
                return "雕像";
            case 2074:
                return "喷泉";
            case 2075:
                return "小汽车";
            case 2076:
                return "卡车";
            case 2077:
                return "船";
            case 2078:
                return "鸟";
            case 2079:
                return "树林";

        }
        return "";
    }
}
