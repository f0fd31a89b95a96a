package app.quota;

/**
 * Delivers a result code together with a PointsSnapshot.
 */
public interface ResultCallback {

    /**
     *
     * @param resultCode 返回码
     * @param score 返回的金币数据
     */
    void onResult(int resultCode, PointsSnapshot score);
}
