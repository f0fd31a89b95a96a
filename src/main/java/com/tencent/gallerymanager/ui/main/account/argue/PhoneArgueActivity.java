/*
 * Activity built on the tint-bar fragment activity base that adds nothing beyond the base class's
 * own creation step.
 */
package com.tencent.gallerymanager.ui.main.account.argue;

import android.os.Bundle;

import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

public final class PhoneArgueActivity extends BaseFragmentTintBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
