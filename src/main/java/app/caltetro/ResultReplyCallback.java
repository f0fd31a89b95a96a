/*
 * Handed to the interceptor for one message. When the interceptor reports a code and result, they
 * are put with the command into a reply map, which is posted to the main thread.
 */
package app.caltetro;

import io.flutter.Log;
import io.flutter.plugin.common.BasicMessageChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ResultReplyCallback implements CalteTro.ResultCallback {
    final ChannelMessageHandler handler;
    final int cmd;
    final BasicMessageChannel.Reply reply;
    final List args;

    ResultReplyCallback(ChannelMessageHandler handler, int cmd, BasicMessageChannel.Reply reply, List args) {
        this.handler = handler;
        this.cmd = cmd;
        this.reply = reply;
        this.args = args;
    }

    @Override
    public void onResult(int code, String result) {
        if (handler.channel.debugEnabled) {
            Log.d("flutter", "code=" + code + " result=" + result);
        }
        Map map = new HashMap();
        map.put(handler.channel.cmdKey, cmd);
        map.put(handler.channel.codeKey, code);
        map.put(handler.channel.resultKey, result);
        handler.channel.mainHandler.post(new ReplyRunnable(this, map));

        // In debug mode the result is also written to the file named from the same command and
        // arguments, so a message the interceptor does not take can later be answered from it.
        if (handler.channel.debugEnabled && handler.channel.workHandler != null) {
            handler.channel.workHandler.post(new WriteRunnable(this, result));
        }
    }
}
