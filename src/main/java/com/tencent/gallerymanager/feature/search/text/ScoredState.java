package com.tencent.gallerymanager.feature.search.text;

/**
 * The best previous state found so far for one Viterbi step, with its score.
 */
public class ScoredState<S, V> {
    public S state;
    public V score;

    public ScoredState(S state, V score) {
        this.state = state;
        this.score = score;
    }
}
