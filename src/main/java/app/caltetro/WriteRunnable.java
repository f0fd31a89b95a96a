/*
 * Runs on the worker thread and stores an intercepted result in the cache file named from the
 * callback's command and arguments.
 */
package app.caltetro;

class WriteRunnable implements Runnable {
    final ResultReplyCallback callback;
    final String result;

    WriteRunnable(ResultReplyCallback callback, String result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.handler.channel.writeLocalData(
                callback.handler.channel.buildFileName(callback.cmd, callback.args),
                result);
    }
}
