package com.qq.taf.jce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import DrabeLor.PhotoItem;
import DrabeLor.StoryItem;
import Protocol.GodWill.Value;
import Protocol.GodWill.Value_Bin;
import Protocol.URCMD.CSGetExternalRecommend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class JceCodecTest {

    /** Encodes as KVProfileManager does and decodes as the pullers do (JceInputStream on bytes). */
    private static CSGetExternalRecommend roundTrip(CSGetExternalRecommend req) {
        byte[] bytes = req.toByteArray("UTF-8");
        JceInputStream in = new JceInputStream(bytes);
        in.setServerEncoding("UTF-8");
        CSGetExternalRecommend back = new CSGetExternalRecommend();
        back.readFrom(in);
        return back;
    }

    @Test
    public void requestWithMapOfStructListsReadsBackEqual() {
        Value number = new Value();
        number.int_ = -42;
        Value text = new Value();
        text.str_ = "推送 ctx";
        text.bin = new Value_Bin();
        text.bin.base64 = "AAEC";
        CSGetExternalRecommend req = new CSGetExternalRecommend();
        req.triggerId = 300;
        req.clientContext = new HashMap<>();
        req.clientContext.put(1, new ArrayList<>(Arrays.asList(number, text)));
        req.clientContext.put(2, new ArrayList<Value>());
        req.sessionId = "session-1";

        CSGetExternalRecommend back = roundTrip(req);

        assertEquals(300, back.triggerId);
        assertEquals("session-1", back.sessionId);
        assertEquals(req.clientContext.keySet(), back.clientContext.keySet());
        assertTrue(back.clientContext.get(2).isEmpty());
        ArrayList<Value> values = back.clientContext.get(1);
        assertEquals(-42, values.get(0).int_);
        assertNull(values.get(0).bin);
        assertEquals("推送 ctx", values.get(1).str_);
        assertEquals("AAEC", values.get(1).bin.base64);

        // An optional field left out reads back as null; the required ones are still there.
        req.clientContext = null;
        back = roundTrip(req);
        assertNull(back.clientContext);
        assertEquals(300, back.triggerId);
    }

    @Test
    public void missingRequiredFieldFailsTheDecode() {
        CSGetExternalRecommend req = new CSGetExternalRecommend();
        req.sessionId = null; // writeTo leaves out tag 2, which readFrom requires
        byte[] bytes = req.toByteArray();

        assertNull(JceUtil.decode(bytes, new CSGetExternalRecommend()));
        try {
            new CSGetExternalRecommend().readFrom(new JceInputStream(bytes));
            throw new AssertionError("decoded without its required tag");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("tag 2"));
        }
    }

    @Test
    public void displayShowsFieldsAndNestedLists() {
        StoryItem story = new StoryItem();
        story.storyId = "s1";
        PhotoItem photo = new PhotoItem();
        photo.url = "http://a/1.jpg";
        story.photoList = new ArrayList<>(Arrays.asList(photo));
        story.likeNum = 3;

        StringBuilder full = new StringBuilder();
        story.display(full, 0);
        assertTrue(full.toString(), full.toString().startsWith("storyId: s1\nuser: null\n"));
        assertTrue(full.toString(), full.toString().contains("photoList: 1 [\n  {\n    url: http://a/1.jpg\n  }\n]\n"));
        assertTrue(full.toString(), full.toString().contains("likeNum: 3\nisUserLike: true\n"));

        StringBuilder simple = new StringBuilder();
        story.displaySimple(simple, 0);
        assertEquals("s1|null||null||[{http://a/1.jpg}]|null|3|true|0", simple.toString());
    }
}
