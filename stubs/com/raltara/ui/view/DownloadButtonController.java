// Stand-in for the Wi-Fi SDK UI module's download button (com.raltara.ui.view.DownloadButtonController): the maker's app it downloads is not served here, so the button only shows its label.
package com.raltara.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadButtonController {
    private final TextView button;
    private final ProgressBar progress;
    private final TextView progressText;
    public int scene;
    public boolean autoStart;

    public DownloadButtonController(Activity activity, TextView button, ProgressBar progress, TextView progressText) {
        this.button = button;
        this.progress = progress;
        this.progressText = progressText;
    }

    /** scene: 8 download guide, 9 booster; nothing is downloaded here, whatever autoStart says. */
    public void setup(int scene, boolean autoStart) {
        this.scene = scene;
        this.autoStart = autoStart;
        button.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
    }
}
