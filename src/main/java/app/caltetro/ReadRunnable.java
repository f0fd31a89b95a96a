/*
 * Runs on the worker thread. It reads the cached file named from the command and arguments, puts
 * it with the command and a code into a map, and posts the reply to the main thread.
 */
package app.caltetro;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ReadRunnable implements Runnable {
    final ChannelMessageHandler handler;
    final int cmd;
    final List args;
    final BasicMessageChannel.Reply reply;

    ReadRunnable(ChannelMessageHandler handler, int cmd, List args, BasicMessageChannel.Reply reply) {
        this.handler = handler;
        this.cmd = cmd;
        this.args = args;
        this.reply = reply;
    }

    @Override
    public void run() {
        String result = handler.channel.readLocalData(handler.channel.buildFileName(cmd, args));
        Map map = new HashMap();
        map.put(handler.channel.cmdKey, cmd);
        // The code is 0 even when no file was found, because readLocalData then yields "{}".
        map.put(handler.channel.codeKey, 0);
        map.put(handler.channel.resultKey, result);
        handler.channel.mainHandler.post(new ReadReplyRunnable(this, map));
    }
}
