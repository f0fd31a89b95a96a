/*
 * Shows a screen with a pager and two tabs, each a text label plus an icon, and looks up all five
 * views from its layout on creation.
 */
package com.tencent.gallerymanager.ui.main.classification;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.GalleryBaseActivity;

public class RelationActivity extends GalleryBaseActivity {

    private ViewPager viewPager;
    private TextView allRelationTabText;
    private TextView relationshipTabText;
    private View allRelationTabIcon;
    private View relationshipTabIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches the content view
        // and would return null otherwise.
        setContentView(R.layout.activity_relation);
        initViews();
    }

    private void initViews() {
        // These casts assume the layout declares the ids as TextView and ViewPager; any other type
        // throws ClassCastException.
        relationshipTabText = (TextView) findViewById(R.id.tab_relationship_tv);
        allRelationTabText = (TextView) findViewById(R.id.tab_all_relation_tv);
        relationshipTabIcon = findViewById(R.id.tab_relationship_iv);
        allRelationTabIcon = findViewById(R.id.tab_all_relation_iv);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }
}
