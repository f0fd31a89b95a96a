/*
 * Reports an upload's total at the start and its failure and success counts at the end.
 */
package app.upload;

public interface UploadCallback {   
    void onUploadStart(int total);
    void onUploadEnd(int failed, int success, long insertFailed, long updateFailed, boolean done, String data);
}
