package com.tencent.gallerymanager.module.search.match;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Dictionary of the keywords local search knows (category and place names). match reads a query
 * left to right and takes, at each position, the longest keyword that starts there.
 */
public class KeywordMatchIndex {

    public enum MatchMode {
        /** Keywords may sit anywhere in the query; the text between them comes back as words of its own. */
        SEARCH,
        /** The whole query must be one keyword. */
        EXACT
    }

    private final HashSet<String> keywords = new HashSet<>();
    private int maxLength;

    public synchronized void addKeywords(Collection<String> words) {
        if (words == null) {
            return;
        }
        for (String word : words) {
            if (!TextUtils.isEmpty(word)) {
                keywords.add(word);
                maxLength = Math.max(maxLength, word.length());
            }
        }
    }

    public synchronized List<KeywordMatch> match(String query, MatchMode mode) {
        List<KeywordMatch> result = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        if (mode == MatchMode.EXACT) {
            if (keywords.contains(query)) {
                result.add(new KeywordMatch(query, 0, query.length()));
            }
            return result;
        }
        int i = 0;
        int rest = 0;
        while (i < query.length()) {
            int found = 0;
            for (int len = Math.min(maxLength, query.length() - i); len > 0; len--) {
                if (keywords.contains(query.substring(i, i + len))) {
                    found = len;
                    break;
                }
            }
            if (found > 0) {
                addRest(query, rest, i, result);
                result.add(new KeywordMatch(query.substring(i, i + found), i, i + found));
                i += found;
                rest = i;
            } else {
                i++;
            }
        }
        addRest(query, rest, query.length(), result);
        return result;
    }

    /** The text between two keywords (a time word, a name the index doesn't hold), trimmed, as one word. */
    private static void addRest(String query, int start, int end, List<KeywordMatch> result) {
        String rest = query.substring(start, end).trim();
        if (rest.length() > 0) {
            int at = query.indexOf(rest, start);
            result.add(new KeywordMatch(rest, at, at + rest.length()));
        }
    }
}
