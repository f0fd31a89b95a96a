// Stand-in for the feedback-assistant library's attachment button: opens the system file picker, the row id as request code.
package com.tencent.ailenhu.feedbackassist.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class UploadClickListener implements View.OnClickListener {
    private final Activity activity;
    private int id;

    public UploadClickListener(Activity activity) {
        this.activity = activity;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), id);
    }
}
