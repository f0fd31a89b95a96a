/*
 * Sends the reply map built by a ResultReplyCallback through the original Flutter reply, on the
 * main thread.
 */
package app.caltetro;

import java.util.Map;

class ReplyRunnable implements Runnable {
    final ResultReplyCallback callback;
    final Map map;

    ReplyRunnable(ResultReplyCallback callback, Map map) {
        this.callback = callback;
        this.map = map;
    }

    @Override
    public void run() {
        callback.reply.reply(map);
    }
}
