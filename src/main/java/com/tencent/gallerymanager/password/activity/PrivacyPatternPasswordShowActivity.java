/*
 * Displays a previously confirmed unlock pattern for viewing, with a single finish button. The
 * pattern comes from the static savedPattern, which another screen fills through setShowPattern.
 * initPattern turns each stored cell index into a grid cell and hands the list to the view, once
 * on create and again on every resume. Finish reports a null result to PasswordManager, while the
 * hardware back key and the bar's back button report a cancel.
 */
package com.tencent.gallerymanager.password.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.password.manager.PasswordManager;
import com.tencent.gallerymanager.password.view.LockPatternView;
import com.tencent.gallerymanager.service.StatisticsReporter;
import com.tencent.qqpimsecure.uilib.components.QOperationBar;
import com.tencent.qqpimsecure.uilib.components.QTextView;
import com.tencent.qqpimsecure.uilib.components.model.ButtonModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PrivacyPatternPasswordShowActivity extends Activity{
    private LayoutInflater layoutInflater;
    private QOperationBar operationBar;
    private ButtonModel finishButton;
    private List<ButtonModel> buttonList;

    private ImageButton backButton;
    private QTextView tipText;
    private QTextView titleText;
    private LockPatternView patternView;

    private Intent intent;

    private PasswordManager passwordManager;

    /**
     * Static, so all instances share it and it outlives them; it keeps its value until
     * setShowPattern is called again.
     */
    private static LinkedList<Integer> savedPattern;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.psw_privacy_pattern_show);
        StatisticsReporter.report(80029);

        intent = getIntent();
        passwordManager = PasswordManager.getInstance(getActivity());
        initView();
        initPattern();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing and then rebuilding on resume redraws the pattern each time the screen comes
        // back.
        patternView.clearPattern();
        initPattern();
    }

    private Activity getActivity(){
        return this;
    }

    public static void setShowPattern(LinkedList<Integer> pattern){
        savedPattern = pattern;
    }

    private void initPattern(){
        ArrayList<LockPatternView.PatternCell> paths = new ArrayList<LockPatternView.PatternCell>();
        // When no pattern is stored, an empty list is shown.
        if(null != savedPattern){
            Iterator<Integer> iterator = savedPattern.iterator();
            while(iterator.hasNext()){
                int i = iterator.next();
                // Indices map row by row onto a three-column grid. For example, index 5 gives row
                // 5/3 = 1 and column 5%3 = 2.
                paths.add(LockPatternView.PatternCell.of(i / 3, i % 3));
            }
        }
        patternView.showPattern(paths);
    }

    private void initView(){
        layoutInflater = LayoutInflater.from(getActivity());

        View barView = layoutInflater.inflate(R.layout.psw_layout_bar, null);
        View headerView = layoutInflater.inflate(R.layout.psw_privacy_pattern_header, null);

        buttonList = new LinkedList<ButtonModel>();
        finishButton = new ButtonModel(getResources().getString(R.string.psw_show_finish),
                 Gravity.CENTER,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finishing passes a null bundle, unlike the setting screen, which passes
                        // the path and the sync flag.
                        passwordManager.notifyResult(null);
                        finish();
                    }
                });
        buttonList.add(finishButton);
        operationBar = (QOperationBar) findViewById(R.id.qbtFinish);
        operationBar.setDataModel(buttonList);

        patternView = (LockPatternView) findViewById(R.id.patternOutputView);
        patternView.setBarView(barView);
        patternView.setHeaderView(headerView);

        tipText = (QTextView) headerView.findViewById(R.id.qtvHeaderTip);
        tipText.setText(R.string.psw_show_header_tip);

        titleText = (QTextView) barView.findViewById(R.id.qtvBarTitle);
        backButton = (ImageButton) barView.findViewById(R.id.ibBarBack);

        titleText.setText(R.string.psw_enter_bar_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    private void goBack(){
        passwordManager.notifyCancel();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that it goes through goBack and reports a cancel.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
