package com.tencent.ep.transfer.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.tencent.ep.transfer.protocol.model.FileInfo;
import com.tencent.ep.transfer.protocol.model.FileType;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The control messages that carry file lists between the phone and the PC. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileListProtocolTest {

    @Test
    public void aSentFileListIsReadBackEntryByEntryInOrder() {
        SendFileListMessage sent = new SendFileListMessage("m-1", 42L, "batch-7", Arrays.asList(
                new FileInfo("f1", "a.jpg", 10L, "md5a", FileType.IMAGE, Collections.singletonList("https"), null),
                new FileInfo("f2", "b.mp4", 20L, "", FileType.VIDEO, Collections.emptyList(), "/pc/b.mp4")));

        ControlMessage read = ControlMessage.Companion.fromJson(sent.toJsonString());

        assertEquals(sent, read);
    }

    @Test
    public void defaultsAndRejectionsOfFileEntries() throws Exception {
        // An entry without md5, type or transports reads as "", OTHER and webrtc.
        String minimal = envelope("send_file_list",
                "{\"batchId\":\"b\",\"files\":[{\"id\":\"f\",\"name\":\"n\",\"size\":1,\"type\":\"image\"}]}");
        FileInfo file = ((SendFileListMessage) ControlMessage.Companion.fromJson(minimal)).getFiles().get(0);
        assertEquals("", file.getMd5());
        assertEquals(FileType.OTHER, file.getType());
        assertEquals(Collections.singletonList("webrtc"), file.getTransports());
        assertNull(file.getRemotePath());

        // One entry without a size rejects the whole list.
        assertNull(ControlMessage.Companion.fromJson(envelope("send_file_list",
                "{\"batchId\":\"b\",\"files\":[{\"id\":\"f\",\"name\":\"n\",\"size\":1},{\"id\":\"g\",\"name\":\"m\"}]}")));
        // A list without a batch id is rejected too.
        assertNull(ControlMessage.Companion.fromJson(envelope("send_file_list", "{\"files\":[]}")));
    }

    @Test
    public void onlyControlEnvelopesWithAKnownCommandAreParsed() throws Exception {
        ControlProtocolManager manager = new ControlProtocolManager();
        FileListMessage listRequest = (FileListMessage) manager.parse(
                envelope("file_list", "{}").getBytes(StandardCharsets.UTF_8));
        assertEquals("", listRequest.getPath());

        assertNull(manager.parse(envelope("no_such_command", "{}").getBytes(StandardCharsets.UTF_8)));
        assertNull(manager.parse(envelope("file_list", "{}").replace("\"control\"", "\"data\"")
                .getBytes(StandardCharsets.UTF_8)));
        assertNull(manager.parse("not json".getBytes(StandardCharsets.UTF_8)));
    }

    private static String envelope(String command, String data) throws Exception {
        return new JSONObject()
                .put("version", "1.0").put("type", "control").put("id", "m").put("timestamp", 1L)
                .put("payload", new JSONObject().put("command", command).put("data", new JSONObject(data)))
                .toString();
    }
}
