package app.caltetro;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;
import java.util.Map;

class ChannelMessageHandler implements BasicMessageChannel.MessageHandler<Map> {
    final CalteTro channel;

    ChannelMessageHandler(CalteTro channel) {
        this.channel = channel;
    }

    @Override
    public void onMessage(Map message, BasicMessageChannel.Reply<Map> reply) {
        // The cmd entry must be present and an Integer; unboxing a missing value throws.
        int cmd = (int) message.get(channel.cmdKey);
        List<Object> params = null;
        if (message.containsKey(channel.argsKey)) {
            params = (List) message.get(channel.argsKey);
        }
        // An interceptor takes the messages it handles. Otherwise, the reply is read from the cached file
        // on the worker thread.
        if (channel.interceptor != null
                && channel.interceptor.intercept(cmd, params, new ResultReplyCallback(this, cmd, reply, params))) {
            return;
        }
        if (channel.workHandler != null) {
            channel.workHandler.post(new ReadRunnable(this, cmd, params, reply));
        }
    }
}
