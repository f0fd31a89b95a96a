package com.tencent.gallerymanager.minigroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

/**
 * Asks for one line of text (e.g. a new album's name) under the given title. Confirming returns
 * the text as the result extra "text".
 */
public class TextActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";

    public static void start(Context context, String title, String text) {
        Intent intent = new Intent(context, TextActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TEXT, text);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);
        TextView title = findViewById(R.id.tv_text_title);
        final EditText input = findViewById(R.id.et_text);
        String titleText = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        if (text != null) {
            input.setText(text);
            input.setSelection(text.length());
        }
        findViewById(R.id.btn_text_confirm).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(EXTRA_TEXT, input.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
