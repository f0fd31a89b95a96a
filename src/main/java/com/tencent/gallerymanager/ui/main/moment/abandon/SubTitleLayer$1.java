/*
 * A view element whose constructor passes only the context, rectangle and time to its parent,
 * ignoring the placeholder and JSON arguments.
 */
package com.tencent.gallerymanager.ui.main.moment.abandon;

import android.content.Context;
import android.graphics.RectF;

import com.tencent.gallerymanager.ui.main.moment.drawable.ViewElement;

import org.json.JSONObject;

class SubTitleLayer$1 extends ViewElement {
    SubTitleLayer$1(AbandonPlaceholder playerConfig, Context context, RectF eleRect, int time, JSONObject cfg) {
        super(context, eleRect, time);
    }
}
