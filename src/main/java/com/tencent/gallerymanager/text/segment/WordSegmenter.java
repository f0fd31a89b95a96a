/*
 * Splits text into words: runs of Chinese characters go to a hidden Markov model decoded with
 * Viterbi, and other runs are split by a regex. The model uses four tags, B, M, E and S, for the
 * begin, middle and end of a word and a single-character word. Its start and transition log
 * probabilities are hard-coded, while the emission log probabilities are read from a raw resource.
 * getInstance loads the model into static maps the first time it is called, so segment and
 * viterbiSegment rely on that call having happened.
 */
package com.tencent.gallerymanager.text.segment;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.feature.search.text.ChineseCharUtil;
import com.tencent.gallerymanager.feature.search.text.ScoredState;
import com.tencent.gallerymanager.feature.search.text.SegmentNode;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;

public class WordSegmenter {

    private WordSegmenter() {
    }

    private static WordSegmenter instance;

    /**
     * Synchronized, so only one thread creates the instance and loads the model.
     */
    public static synchronized WordSegmenter getInstance() {
        if (instance == null) {
            instance = new WordSegmenter();
            instance.loadModel();
        }
        return instance;
    }

    private static char[] states = new char[]{'B', 'M', 'E', 'S'};

    /**
     * Stands in for log(0). Adding it to a score effectively rules that path out while keeping the
     * arithmetic finite.
     */
    private static Double minLogProb = Double.valueOf(-3.14e100);

    // initial log probability of each state
    private static Map<Character, Double> startProb;

    // transP[pt1][pt2],  从状态pt1转移到状态pt2的概率
    private static Map<Character, Map<Character, Double>> transProb;

    // previous statuses
    private static Map<Character, char[]> prevStates;

    // emitP[pt][ot],  状态pt生成观测ot的概率
    // key -> statusChar, value -> (chineseChar, logProb)
    private static Map<Character, Map<Character, Double>> emitProb;

    /**
     * Fills the static model maps. prevStates lists the tags allowed just before each tag; for
     * example, B may only follow E or S, because a new word starts after one has ended.
     */
    private void loadModel() {
        long stime = System.currentTimeMillis();
        prevStates = new HashMap<>();
        prevStates.put('B', new char[]{'E', 'S'});
        prevStates.put('M', new char[]{'M', 'B'});
        prevStates.put('S', new char[]{'S', 'E'});
        prevStates.put('E', new char[]{'B', 'M'});

        startProb = new HashMap<>();
        startProb.put('B', Double.valueOf(-0.26268660809250016));
        // A sentence cannot start in the middle or at the end of a word, so E and M get the
        // near-impossible value.
        startProb.put('E', Double.valueOf(-3.14e+100));
        startProb.put('M', Double.valueOf(-3.14e+100));
        startProb.put('S', Double.valueOf(-1.4652633398537678));
        transProb = new HashMap<>();
        Map<Character, Double> tempMap = new HashMap<>();
        tempMap.put('E', Double.valueOf(-0.51082562376599));
        tempMap.put('M', Double.valueOf(-0.916290731874155));
        transProb.put('B', tempMap);
        tempMap = new HashMap<>();
        tempMap.put('B', Double.valueOf(-0.5897149736854513));
        tempMap.put('S', Double.valueOf(-0.8085250474669937));
        transProb.put('E', tempMap);
        tempMap = new HashMap<>();
        tempMap.put('E', Double.valueOf(-0.33344856811948514));
        tempMap.put('M', Double.valueOf(-1.2603623820268226));
        transProb.put('M', tempMap);
        tempMap = new HashMap<>();
        tempMap.put('B', Double.valueOf(-0.7211965654669841));
        tempMap.put('S', Double.valueOf(-0.6658631448798212));
        transProb.put('S', tempMap);

        String file = "/prob_emit.txt";
        InputStream is = AppContextHolder.appContext.getResources().openRawResource(R.raw.prob_emit);

        try {
            String line;
            String[] tokens;
            BufferedReader br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            emitProb = new HashMap<Character, Map<Character, Double>>();
            Map<Character, Double> values = null;
            // Expected format: a line with one token is a tag and opens a new map, and each
            // following line is a character, a tab and its log probability under that tag.
            while (br.ready()) {
                line = br.readLine();
                if (line == null) continue;
                tokens = line.split("\t");

                if (tokens.length == 1) {
                    values = new HashMap<Character, Double>();
                    emitProb.put(tokens[0].charAt(0), values);
                } else {
                    values.put(tokens[0].charAt(0), Double.valueOf(Double.parseDouble(tokens[1])));
                }
            }
        } catch (IOException e) {
            // Only the error is logged, so emitProb may be left partly filled.
            System.err.println(String.format(Locale.getDefault(), "%s: load model failure!", file));
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    System.err.println(String.format(Locale.getDefault(), "%s: close failure!", file));
                }
            }
        }
        long etime = System.currentTimeMillis();
        System.out.println(String.format(Locale.getDefault(), "model load finished, time elapsed %d ms.", etime
                - stime));
    }

    /**
     * Each regex match becomes a token, and so does every non-empty stretch of text between or
     * after matches.
     */
    private void splitByRegex(String text, List<String> list) {
        Matcher matcher = ChineseCharUtil.pattern.matcher(text);
        int lastIndex = 0;
        while (matcher.find()) {
            if (matcher.start() > lastIndex) {
                list.add(text.substring(lastIndex, matcher.start()));
            }
            list.add(matcher.group());
            lastIndex = matcher.end();
        }
        if (lastIndex < text.length()) {
            list.add(text.substring(lastIndex));
        }
    }

    /**
     * Builds up runs of Chinese and non-Chinese characters and flushes each run whenever the
     * character kind changes. At the end at most one run is non-empty, because adding to one run
     * first flushes the other.
     */
    public void segment(String sentence, List<String> result) {
        StringBuilder chinese = new StringBuilder();
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < sentence.length(); i++) {
            char ch = sentence.charAt(i);
            if (ChineseCharUtil.isChinese(ch)) {
                if (word.length() > 0) {
                    splitByRegex(word.toString(), result);
                    word = new StringBuilder();
                }
                chinese.append(ch);
            } else {
                if (chinese.length() > 0) {
                    viterbiSegment(chinese.toString(), result);
                    chinese = new StringBuilder();
                }
                word.append(ch);
            }
        }
        if (chinese.length() > 0) {
            viterbiSegment(chinese.toString(), result);
        } else {
            splitByRegex(word.toString(), result);
        }
    }

    /**
     * Viterbi over the tags, with log probabilities added instead of multiplied. sentence must not
     * be empty, because charAt(0) is read first.
     */
    public void viterbiSegment(String sentence, List<String> result) {
        // tabular
        Vector<Map<Character, Double>> prob = new Vector<Map<Character, Double>>();
        // For each tag, holds the back-linked chain of the best path that ends in that tag at the
        // current character.
        Map<Character, SegmentNode> route = new HashMap<Character, SegmentNode>();

        // init
        prob.add(new HashMap<Character, Double>());
        for (char state : states) {
            // A character that is missing from a tag's emission table gets minLogProb.
            Double emP = emitProb.get(state).get(sentence.charAt(0));
            if (emP == null) emP = minLogProb;
            prob.get(0).put(state, startProb.get(state).doubleValue() + emP.doubleValue());
            route.put(state, new SegmentNode(state, null));
        }

        // build table
        for (int i = 1; i < sentence.length(); i++) {
            Map<Character, Double> tabP = new HashMap<Character, Double>();
            prob.add(tabP);

            Map<Character, SegmentNode> newRoute = new HashMap<Character, SegmentNode>();
            for (char state : states) {
                Double emP = emitProb.get(state).get(sentence.charAt(i));
                if (emP == null) emP = minLogProb;

                ScoredState<Character, Double> maxScoredState = null;
                char[] prevStatus = prevStates.get(state);
                for (char state0 : prevStatus) {
                    // 上一个字的最大概率
                    Double preP1 = prob.get(i - 1).get(state0);

                    // 状态转移概率
                    Double preP2 = transProb.get(state0).get(state);
                    if (preP2 == null) preP2 = minLogProb;

                    // 乘积是后一个的概率
                    Double preP = Double.valueOf(preP2.doubleValue() + (emP.doubleValue() + preP1.doubleValue()));

                    if (maxScoredState == null) {
                        maxScoredState = new ScoredState<>(state0, preP);
                    } else {
                        // Uses <= so that, when scores tie, the later predecessor in prevStates
                        // wins.
                        if (maxScoredState.score <= preP) {
                            maxScoredState.score = preP;
                            maxScoredState.state = state0;
                        }
                    }
                }
                // 当前字，对于某个隐藏状态，所能产生的最大概率
                tabP.put(state, maxScoredState.score);
                // Starts a new node linked to the best predecessor's chain; each older chain is
                // shared, not copied.
                newRoute.put(state, new SegmentNode(state, route.get(maxScoredState.state)));
            }

            route = newRoute;
        }

        // A word must end at the last character, so only E and S are compared. On a tie, E is
        // chosen.
        double eP = prob.get(sentence.length() - 1).get('E');
        double sP = prob.get(sentence.length() - 1).get('S');
        Vector<Character> posList = new Vector<Character>(sentence.length());

        SegmentNode winNode = null;
        if (eP < sP)
            winNode = route.get('S');
        else
            winNode = route.get('E');

        while (winNode != null) {
            posList.add(winNode.state);
            winNode = winNode.prev;
        }

        Collections.reverse(posList);

        int offset = 0;
        int begin = 0;
        // B marks where a word starts, E closes the word, S emits one character and M adds
        // nothing. For example, tags B E S on three characters give the first two characters as
        // one word and the third as another.
        for (int i = 0; i < sentence.length(); i++) {
            char state = posList.get(i);
            if (state == 'B')
                begin = i;
            else if (state == 'E') {
                offset = i + 1;
                result.add(sentence.substring(begin, offset));
            } else if (state == 'S') {
                offset = i + 1;
                result.add(sentence.substring(i, offset));
            }
        }
        // Emits any tail left after the last E or S as one final word.
        if (offset < sentence.length()) {
            result.add(sentence.substring(offset));
        }
    }

}
