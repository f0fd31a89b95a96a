/*
 * Sends the reply map built by a ReadRunnable through its Flutter reply, run on the main thread.
 */
package app.caltetro;

import java.util.Map;

class ReadReplyRunnable implements Runnable {
    final ReadRunnable read;
    final Map map;

    ReadReplyRunnable(ReadRunnable read, Map map) {
        this.read = read;
        this.map = map;
    }

    @Override
    public void run() {
        read.reply.reply(map);
    }
}
