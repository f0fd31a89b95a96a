/*
 * Lets the user edit one piece of text and return it to the caller. The starting text arrives in
 * the "result" extra, and the ok button sends the edited text back under that same key with
 * RESULT_OK. The close button returns RESULT_CANCELED with no data.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseActivity;

public class MomentEndingTextActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_ending_text);

        closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        okButton = (ImageButton) findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        textEdit = (EditText) findViewById(R.id.edit_text1);

        String text = getIntent().getStringExtra("result");
        if (!TextUtils.isEmpty(text)) {
            textEdit.setText(text);
            // Places the cursor after the last character so typing continues the prefilled text;
            // skipped when the extra is null or empty.
            textEdit.setSelection(text.length());
        }

        getWindow().setStatusBarColor(getResources().getColor(R.color.pure_black));
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference, so only the two buttons registered above trigger a
        // result.
        if (v == closeButton) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v == okButton) {
            Intent intent = new Intent();
            // The text is returned even when empty, under the same key the caller used for the
            // starting text.
            intent.putExtra("result", textEdit.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private EditText textEdit;
    private ImageButton closeButton;
    private ImageButton okButton;
}
