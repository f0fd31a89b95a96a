package com.tencent.gallerymanager.ui.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutViewTypesTest {
    /** No code inflates these, and they name view classes the sources lack (FixTextView, ShinePlumbTextView). */
    private static final List<String> NOT_INFLATED = Arrays.asList("moment_ending_logo", "moment_ending_sign",
            "moment_japanese2_view");

    @Test
    public void everyLayoutOutsideTheActivitiesInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            if (field.getName().startsWith("activity_") || NOT_INFLATED.contains(field.getName())
                    || !new File("001_com/src/main/res/layout/" + field.getName() + ".xml").exists()) {
                continue;
            }
            try {
                int id = field.getInt(null);
                boolean merge = "merge".equals(activity.getResources().getLayout(id).getName())
                        || firstTag(activity, id).equals("merge");
                inflater.inflate(id, new FrameLayout(activity), merge);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(field.getName() + ": " + cause + " at " + cause.getStackTrace()[0] + " " + cause.getStackTrace()[1] + " " + cause.getStackTrace()[2]);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    private static String firstTag(Activity activity, int id) throws Exception {
        android.content.res.XmlResourceParser parser = activity.getResources().getLayout(id);
        while (parser.next() != org.xmlpull.v1.XmlPullParser.START_TAG) {
        }
        return parser.getName();
    }
}
