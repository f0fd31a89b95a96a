package app.gold.model;

import java.util.List;

/**
 * Details and both reward lists stay null until assigned; message starts as an empty string.
 */
public class TaskBundle {
    private List<TaskDetail> details;
    public String message = "";

    public List<TaskDetail> getDetails() {
        return details;
    }

    public void setDetails(List<TaskDetail> details) {
        this.details = details;
    }

    public void setMessage(String message) {
    }

    public List<TaskReward> rewards;
    public List<TaskReward> bonusRewards;
    /** Link of the page listing all prizes (the gamble data's all_url). */
    public String allUrl;
}
