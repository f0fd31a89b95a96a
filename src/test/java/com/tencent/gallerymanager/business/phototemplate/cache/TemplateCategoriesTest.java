package com.tencent.gallerymanager.business.phototemplate.cache;

import static org.junit.Assert.assertEquals;

import com.tencent.gallerymanager.AppManager;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateCategoriesTest {

    @Before
    public void setUp() {
        AppManager.getInstance().application = RuntimeEnvironment.getApplication();
        TemplateCategories.saveCategories("");
    }

    @After
    public void tearDown() {
        TemplateCategories.saveCategories("");
    }

    /** Built-in ids and names apply until a list is saved; unknown ids read "更多". */
    @Test
    public void builtInCategoriesApplyBeforeAnyList() {
        assertEquals(10, TemplateCategories.getCategoryIds().size());
        assertEquals(Integer.valueOf(33333), TemplateCategories.getCategoryIds().get(0));
        assertEquals("推荐", TemplateCategories.getCategoryName(33333));
        assertEquals("季节", TemplateCategories.getCategoryName(33342));
        assertEquals("更多", TemplateCategories.getCategoryName(1));
    }

    /** A saved list replaces the built-in ids, keeps entries before a malformed one; a new list drops the old. */
    @Test
    public void savedListReplacesBuiltIns() {
        TemplateCategories.saveCategories("[{\"categoryID\":7,\"categoryName\":\"A\"},"
                + "{\"categoryID\":33333,\"categoryName\":\"B\"},{\"categoryName\":\"bad\"},"
                + "{\"categoryID\":9,\"categoryName\":\"C\"}]");
        assertEquals(new HashSet<>(Arrays.asList(7, 33333)), new HashSet<>(TemplateCategories.getCategoryIds()));
        assertEquals("B", TemplateCategories.getCategoryName(33333));
        assertEquals("自拍", TemplateCategories.getCategoryName(33334));
        assertEquals("更多", TemplateCategories.getCategoryName(9));

        TemplateCategories.saveCategories("[{\"categoryID\":8,\"categoryName\":\"D\"}]");
        assertEquals("更多", TemplateCategories.getCategoryName(7));
        assertEquals(Arrays.asList(8), TemplateCategories.getCategoryIds());
    }
}
