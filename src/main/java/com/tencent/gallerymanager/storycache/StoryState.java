/*
 * Mutable holder that pairs a StoryItem with its GetMsgResp and tracks finished and cached flags.
 * Both flags start false, and the story and response stay null until they are set. The setters
 * replace values without any checks, so callers decide when a state counts as finished or cached.
 */
package com.tencent.gallerymanager.storycache;

import DrabeLor.GetMsgResp;
import DrabeLor.StoryItem;

public class StoryState {
    private StoryItem story;
    private GetMsgResp msgResp;
    private boolean finished;
    private boolean cached;

    public StoryState() {
        this.finished = false;
        this.cached = false;
    }

    public StoryItem getStory() {
        return this.story;
    }

    public GetMsgResp getMsgResp() {
        return this.msgResp;
    }

    public boolean isCached() {
        return this.cached;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setStory(StoryItem story) {
        this.story = story;
    }

    public void setMsgResp(GetMsgResp msgResp) {
        this.msgResp = msgResp;
    }
}
