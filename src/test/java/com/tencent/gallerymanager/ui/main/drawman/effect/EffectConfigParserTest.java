package com.tencent.gallerymanager.ui.main.drawman.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.gallerymanager.cloudconfig.configfile.drawman.DrawmanConfig;
import com.tencent.gallerymanager.ui.main.drawman.font.FontConfig;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EffectConfigParserTest {

    /** Fonts are keyed by type (later wins), too-new effects are dropped at any level, packages keep their children. */
    @Test
    public void parsesFontsEffectsAndPackages() {
        DrawmanConfig config = new DrawmanConfig();
        EffectConfigParser.parseConfig(config, "{\"effect_version\":7,"
                + "\"effect_font_urls\":[{\"font_id\":1,\"font_url\":\"a\"},{\"font_id\":1,\"font_url\":\"b\"},{\"font_id\":9}],"
                + "\"effects\":["
                + "{\"effect_id\":10,\"type\":\"gif\",\"effect_extend\":[{\"effect_id\":11},{\"effect_id\":12,\"effect_analyst_version\":3}]},"
                + "{\"effect_id\":20,\"effect_analyst_version\":3},"
                + "{\"effect_id\":30,\"type\":\"png\"}]}");
        assertEquals(7, config.count);
        assertEquals(2, config.styleMap.size());
        assertEquals("b", config.styleMap.get(FontConfig.FontType.HUAKANG_WAWATI).srcUrl);
        assertTrue(config.styleMap.containsKey(FontConfig.FontType.NONE));

        List<EffectInfo> list = config.drawmanList;
        assertEquals(2, list.size());
        EffectInfo pkg = list.get(0);
        assertTrue(pkg.isPackage);
        assertTrue(pkg.isGif());
        assertEquals(-1, pkg.parentId);
        assertEquals(1, pkg.children.size());
        assertEquals(10, pkg.children.get(0).parentId);
        assertFalse(list.get(1).isPackage);
        assertFalse(list.get(1).isGif());

        EffectConfigParser.parseConfig(config, "{\"effect_version\":8}");
        assertEquals(8, config.count);
        assertSame(list, config.drawmanList);
    }
}
