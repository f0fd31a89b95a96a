// Stand-in for the feedback-assistant library's spinner adapter: one plain text row per option.
package com.tencent.ailenhu.feedbackassist.model;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class OptionsAdapter extends ArrayAdapter<String> {
    public OptionsAdapter(Context context, List<String> options) {
        super(context, android.R.layout.simple_spinner_item, options);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
