package com.tencent.gallerymanager.service.classification.obj;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;

public class ClassifySectionTest {

    @Test
    public void aSectionIsFoundUnderANameInOtherLetterCase() {
        ClassifySection stored = new ClassifySection();
        stored.key = "k1";
        stored.name = "Travel";
        ClassifySection asked = new ClassifySection();
        asked.key = "k1";
        asked.name = "travel";
        HashSet<ClassifySection> sections = new HashSet<>();
        sections.add(stored);

        assertTrue(sections.contains(asked));
    }
}
