/*
 * Task summary either built from a GoldItem or created empty, then read through getters; only the
 * title and icon URL can be set after construction.
 */
package app.gold.model;

import app.gold.model2.GoldItem;

public class TaskInfo {

    private int taskId;
    private int score;
    private int coinType;
    private int limit;
    private int total;
    private int kind;
    private String title;

    public int getTaskId() {
        return taskId;
    }

    public int getScore() {
        return score;
    }

    public int getCoinType() {
        return coinType;
    }

    public int getLimit() {
        return limit;
    }

    public int getTotal() {
        return total;
    }

    public int getKind() {
        return kind;
    }

    /**
     * Copies item.status into score, item.expireTime into limit and item.score into total; kind is
     * 2 when that score is 0 and 1 otherwise, so status 0 gives kind 2 and status 3 gives kind 1.
     */
    public TaskInfo(GoldItem item){
        this.taskId=item.id;
        this.score=item.status;
        this.coinType=item.type;
        this.limit=item.expireTime;
        this.total=item.score;
        if(score==0){
            kind=2;
        }else {
            kind=1;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TaskInfo() {

    }

    public void setNote(String note) {
    }

    private String iconUrl;

    /** Icon of the task from the server's task config (GoldTaskController). */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
